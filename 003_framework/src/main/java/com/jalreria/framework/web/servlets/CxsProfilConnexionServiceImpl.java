/*
 * Serves connection-profile records through the inherited generic operations; the class only names
 * the business object to use.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsProfilConnexionService;
import com.jalreria.framework.shared.info.CxsProfilConnexionInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsProfilConnexionServiceImpl extends CxfBaseServletInfo<CxsProfilConnexionInfo> implements CxsProfilConnexionService {
    protected static Logger logger = org.apache.log4j.Logger.getLogger(CxsProfilConnexionServiceImpl.class);

    @Override
    protected CxfBaseDAO<CxsProfilConnexionInfo> getBusiness() {
        return CxfBusinessFacade.getCxsProfilConnexionBusiness(getSession());
    }
}
