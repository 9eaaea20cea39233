/*
 * Serves language records through the inherited generic operations; its only own code names the
 * business object those operations work on.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsLangueService;
import com.jalreria.framework.shared.info.CxsLangueInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsLangueServiceImpl extends CxfBaseServletInfo<CxsLangueInfo> implements CxsLangueService {
    protected static Logger logger = org.apache.log4j.Logger.getLogger(CxsLangueServiceImpl.class);

    @Override
    protected CxfBaseDAO<CxsLangueInfo> getBusiness() {
        return CxfBusinessFacade.getCxsLangueBusiness(getSession());
    }

}
