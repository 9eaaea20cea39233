/*
 * Serves local-type records through the inherited generic operations; its only own code picks the
 * business object they run against.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsLocalTypeService;
import com.jalreria.framework.shared.info.CxsLocalTypeInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsLocalTypeServletImpl extends CxfBaseServletInfo<CxsLocalTypeInfo> implements CxsLocalTypeService {
    protected static Logger logger = org.apache.log4j.Logger.getLogger(CxsLocalTypeServletImpl.class);

    @Override
    protected CxfBaseDAO<CxsLocalTypeInfo> getBusiness() {
        return CxfBusinessFacade.getCxsLocalTypeBusiness(getSession());
    }

     
}
