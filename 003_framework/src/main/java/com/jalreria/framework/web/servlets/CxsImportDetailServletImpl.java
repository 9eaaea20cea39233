/*
 * Serves CxsImportDetailInfo records through the generic CxfBaseServletInfo base and the
 * CxsImportDetailService interface. It adds no operations of its own.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsImportDetailService;
import com.jalreria.framework.shared.info.CxsImportDetailInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsImportDetailServletImpl extends CxfBaseServletInfo<CxsImportDetailInfo>
                                    implements CxsImportDetailService {

    // Logger
	protected static Logger logger = Logger.getLogger(CxsImportDetailServletImpl.class);


	/**
	 * Looks up the business object for the current session through CxfBusinessFacade each time it
	 * is asked. No field caches it.
	 */
	@Override
	protected CxfBaseDAO<CxsImportDetailInfo> getBusiness() {
		return CxfBusinessFacade.getCxsImportDetailBusiness(getSession());
	}

}
