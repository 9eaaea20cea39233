/*
 * Serves region records through the inherited generic operations; its only own code chooses the
 * business object.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsRegionService;
import com.jalreria.framework.shared.info.CxsRegionInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsRegionServiceImpl extends CxfBaseServletInfo<CxsRegionInfo> implements CxsRegionService {

    protected static Logger logger = org.apache.log4j.Logger.getLogger(CxsRegionServiceImpl.class);
    
    @Override
    protected CxfBaseDAO<CxsRegionInfo> getBusiness() {
        return CxfBusinessFacade.getRegionBusiness(getSession());
    }

}
