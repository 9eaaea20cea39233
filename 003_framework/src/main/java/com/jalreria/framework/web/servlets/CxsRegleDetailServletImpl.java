/*
 * Serves rule-detail records through the inherited generic operations; its only own code names the
 * business object they use.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsRegleDetailService;
import com.jalreria.framework.shared.info.CxsRegleDetailInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsRegleDetailServletImpl extends CxfBaseServletInfo<CxsRegleDetailInfo> implements CxsRegleDetailService {

    protected static Logger logger = org.apache.log4j.Logger.getLogger(CxsRegleDetailServletImpl.class);

    @Override
    protected CxfBaseDAO<CxsRegleDetailInfo> getBusiness() {
        return CxfBusinessFacade.getCxsRegleDetailBusiness(getSession());
    }

}
