/*
 * Serves CxsImportInfo records through the generic CxfBaseServletInfo base and the
 * CxsImportService interface. It adds no operations of its own.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsImportService;
import com.jalreria.framework.shared.info.CxsImportInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsImportServletImpl extends CxfBaseServletInfo<CxsImportInfo>
                                    implements CxsImportService {

    // Logger
	protected static Logger logger = Logger.getLogger(CxsImportServletImpl.class);


	/**
	 * Looks up the business object for the current session through CxfBusinessFacade each time it
	 * is asked.
	 */
	@Override
	protected CxfBaseDAO<CxsImportInfo> getBusiness() {
		return CxfBusinessFacade.getCxsImportBusiness(getSession());
	}

}
