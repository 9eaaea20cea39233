/*
 * Serves CxsExportInfo records through the generic CxfBaseServletInfo base and the
 * CxsExportService interface. It adds no operations of its own.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsExportService;
import com.jalreria.framework.shared.info.CxsExportInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsExportServletImpl extends CxfBaseServletInfo<CxsExportInfo>
                                    implements CxsExportService {

    // Logger
	protected static Logger logger = Logger.getLogger(CxsExportServletImpl.class);


	/**
	 * Looks up the business object for the current session through CxfBusinessFacade each time it
	 * is asked.
	 */
	@Override
	protected CxfBaseDAO<CxsExportInfo> getBusiness() {
		return CxfBusinessFacade.getCxsExportBusiness(getSession());
	}

}
