/*
 * Exposes application license trace records to clients by extending the generic CxfBaseServletInfo
 * base for CxsApplicationLicenseTraceInfo and declaring the CxsApplicationLicenseTraceService
 * interface. It adds no operations of its own.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsApplicationLicenseTraceService;
import com.jalreria.framework.shared.info.CxsApplicationLicenseTraceInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsApplicationLicenseTraceServletImpl extends CxfBaseServletInfo<CxsApplicationLicenseTraceInfo>
						implements CxsApplicationLicenseTraceService {
	
	// Logger
	protected static Logger logger = Logger.getLogger(CxsApplicationLicenseTraceServletImpl.class);


	/**
	 * Asks CxfBusinessFacade for the business object with the current session on every call. No
	 * field keeps the result.
	 */
	@Override
	protected CxfBaseDAO<CxsApplicationLicenseTraceInfo> getBusiness() {
		return CxfBusinessFacade.getCxsApplicationLicenseTraceBusiness(getSession());
	}


}
