/*
 * Serves CdsScreenService by extending the generic servlet base and supplying only the session's
 * screen business object.
 */
package com.dorvedex.chronolist.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.web.servlets.CxfBaseServletInfo;
import com.dorvedex.chronolist.client.business.CdsScreenService;
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;
import com.dorvedex.chronolist.web.AppBusinessFacade;

import org.apache.log4j.Logger;

public class CdsScreenServletImpl extends CxfBaseServletInfo<CdsScreenInfo> implements CdsScreenService {

	
	protected static Logger logger = Logger.getLogger(CdsScreenServletImpl.class);
	
	/**
	 * Resolved from the facade with the current session on each call rather than cached.
	 */
	@Override
	protected CxfBaseDAO<CdsScreenInfo> getBusiness() {
		return AppBusinessFacade.getCdsScreenBusiness(getSession());
	}



}
