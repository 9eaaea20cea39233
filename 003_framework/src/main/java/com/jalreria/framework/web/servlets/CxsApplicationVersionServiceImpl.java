/*
 * Exposes application version records to clients by extending the generic CxfBaseServletInfo base
 * for CxsApplicationVersionInfo and declaring the CxsApplicationVersionService interface. It adds
 * no operations of its own.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsApplicationVersionService;
import com.jalreria.framework.shared.info.CxsApplicationVersionInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsApplicationVersionServiceImpl extends CxfBaseServletInfo<CxsApplicationVersionInfo>
						implements CxsApplicationVersionService {
	
	// Logger
	protected static Logger logger = Logger.getLogger(CxsApplicationVersionServiceImpl.class);


	/**
	 * Builds the business object from the current session on each call instead of holding it in a
	 * field.
	 */
	@Override
	protected CxfBaseDAO<CxsApplicationVersionInfo> getBusiness() {
		return CxfBusinessFacade.getCxsApplicationVersionBusiness(getSession());
	}


}
