/*
 * Serves local records through the inherited generic operations, adding nothing but the choice of
 * business object they use.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsLocalService;
import com.jalreria.framework.shared.info.CxsLocalInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsLocalServiceImpl extends CxfBaseServletInfo<CxsLocalInfo> implements CxsLocalService {
    protected static Logger logger = org.apache.log4j.Logger.getLogger(CxsLocalServiceImpl.class);

    @Override
    protected CxfBaseDAO<CxsLocalInfo> getBusiness() {
        return CxfBusinessFacade.getCxsLocalBusiness(getSession());
    }

    
}
