/*
 * Serves rule records, counts the data for one rule and runs one rule. Both extra methods fetch
 * the session's rule business object from the facade and forward the rule ID unchanged.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsRegleService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsRegleInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsRegleServletImpl extends CxfBaseServletInfo<CxsRegleInfo> implements CxsRegleService {
    protected static Logger logger = org.apache.log4j.Logger.getLogger(CxsRegleServletImpl.class);

    @Override
    protected CxfBaseDAO<CxsRegleInfo> getBusiness() {
        return CxfBusinessFacade.getCxsRegleBusiness(getSession());
    }

    @Override
    public Integer countRegle(Integer regleId) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[countRegle]");
        // The count comes from the business layer as an Integer and is returned as is.
        return CxfBusinessFacade.getCxsRegleBusiness(getSession()).countRegle(regleId);
    }
    
    @Override
    public void executeRegle(Integer regleId) throws CxfException{
        if (logger.isDebugEnabled()) logger.debug("[executeRegle]");
        // Returns nothing; failures the business layer reports as CxfException pass straight to
        // the caller.
        CxfBusinessFacade.getCxsRegleBusiness(getSession()).executeRegle(regleId);
    }

}
