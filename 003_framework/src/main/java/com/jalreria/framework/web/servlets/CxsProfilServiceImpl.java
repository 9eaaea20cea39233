/*
 * Serves user profile records plus password handling, statistics and batch creation. The two
 * password methods cast getBusiness() to CxsProfilBusiness, so they depend on the facade returning
 * that type. getStatistiques and createLOT call the facade result directly, without a cast.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.CxsProfilBusiness;
import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsProfilService;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsProfilInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CxsProfilServiceImpl extends CxfBaseServletInfo<CxsProfilInfo> implements CxsProfilService{
    protected static Logger logger = org.apache.log4j.Logger.getLogger(CxsProfilServiceImpl.class);
    

    @Override
    protected CxfBaseDAO<CxsProfilInfo> getBusiness() {
        return CxfBusinessFacade.getCxsProfilBusiness(getSession());
    }
    
    @Override
    public void clearPassword(Integer id) throws CxfException {
        // Logged at info level without a debug guard, so each password reset appears in the log
        // whatever the debug setting.
        logger.info("[clearPassword]");
        ((CxsProfilBusiness)getBusiness()).clearPassword(id);
    }
    
    @Override
    public void newPassword(Integer id, String oldPassword, String newPassword) throws CxfException {
        // Both the old and the new password are passed on; checking the old one is left to the
        // business layer.
        logger.info("[newPassword]");
        ((CxsProfilBusiness)getBusiness()).newPassword(id, oldPassword, newPassword);
    }

    @Override
    public Map<String, String> getStatistiques() throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[getStatistiques]");
        return CxfBusinessFacade.getCxsProfilBusiness(getSession()).getStatistiques();
    }
    
    @Override
    public Map<String, Integer> createLOT(CxsProfilInfo initialValues, List<CxfCriteriaInfo> utiFilter, Map<String,String> params) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[createLOT]");
        // Takes initial values for the new records, a criteria filter and extra parameters, and
        // returns the string-to-integer map built by the business layer.
        return CxfBusinessFacade.getCxsProfilBusiness(getSession()).createLOT(initialValues, utiFilter, params);
    }
}
