/*
 * Serves CdsDBChangesService by extending the generic servlet base and supplying only the
 * session's DB-changes business object.
 */
package com.dorvedex.chronolist.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.web.servlets.CxfBaseServletInfo;
import com.dorvedex.chronolist.client.business.CdsDBChangesService;
import com.dorvedex.chronolist.shared.info.CdsDBChangesInfo;
import com.dorvedex.chronolist.web.AppBusinessFacade;

import org.apache.log4j.Logger;

public class CdsDBChangesServletImpl extends CxfBaseServletInfo<CdsDBChangesInfo> implements CdsDBChangesService {

	
	protected static Logger logger = Logger.getLogger(CdsDBChangesServletImpl.class);
	
	/**
	 * Fetched from the facade with the current session on every call; no instance is kept in a
	 * field.
	 */
	@Override
	protected CxfBaseDAO<CdsDBChangesInfo> getBusiness() {
		return AppBusinessFacade.getCdsDBChangesBusiness(getSession());
	}



}
