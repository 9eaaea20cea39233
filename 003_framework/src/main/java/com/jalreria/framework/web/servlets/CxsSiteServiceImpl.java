/*
 * Serves site records through the inherited generic operations; its only own code names the
 * business object to use.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsSiteService;
import com.jalreria.framework.shared.info.CxsSiteInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsSiteServiceImpl extends CxfBaseServletInfo<CxsSiteInfo> implements CxsSiteService {
    protected static Logger logger = org.apache.log4j.Logger.getLogger(CxsSiteServiceImpl.class);

    @Override
    protected CxfBaseDAO<CxsSiteInfo> getBusiness() {
        return CxfBusinessFacade.getCxsSiteBusiness(getSession());
    }

}
