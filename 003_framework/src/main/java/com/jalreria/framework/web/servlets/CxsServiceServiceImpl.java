/*
 * Serves service records through the inherited generic operations, contributing only the choice of
 * business object.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsServiceService;
import com.jalreria.framework.shared.info.CxsServiceInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsServiceServiceImpl extends CxfBaseServletInfo<CxsServiceInfo> implements CxsServiceService {
    protected static Logger logger = org.apache.log4j.Logger.getLogger(CxsServiceServiceImpl.class);

    @Override
    protected CxfBaseDAO<CxsServiceInfo> getBusiness() {
        return CxfBusinessFacade.getCxsServiceBusiness(getSession());
    }

}
