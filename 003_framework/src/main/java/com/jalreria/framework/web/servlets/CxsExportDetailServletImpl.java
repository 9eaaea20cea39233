/*
 * Serves CxsExportDetailInfo records through the generic CxfBaseServletInfo base and the
 * CxsExportDetailService interface. It adds no operations of its own.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsExportDetailService;
import com.jalreria.framework.shared.info.CxsExportDetailInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsExportDetailServletImpl extends CxfBaseServletInfo<CxsExportDetailInfo>
                                    implements CxsExportDetailService {

    // Logger
	protected static Logger logger = Logger.getLogger(CxsExportDetailServletImpl.class);


	/**
	 * Looks up the business object for the current session through CxfBusinessFacade each time it
	 * is asked. No field caches it.
	 */
	@Override
	protected CxfBaseDAO<CxsExportDetailInfo> getBusiness() {
		return CxfBusinessFacade.getCxsExportDetailBusiness(getSession());
	}

}
