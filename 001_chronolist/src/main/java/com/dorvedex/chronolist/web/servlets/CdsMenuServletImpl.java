/*
 * Serves menu requests on top of the generic servlet base, adding a dynamic-menu build and a
 * per-screen title lookup, each delegated to a new CdsMenuBusiness.
 */
package com.dorvedex.chronolist.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.jalreria.framework.web.servlets.CxfBaseServletInfo;
import com.dorvedex.chronolist.business.CdsMenuBusiness;
import com.dorvedex.chronolist.client.business.CdsMenuService;
import com.dorvedex.chronolist.shared.info.CdsMenuInfo;
import com.dorvedex.chronolist.web.AppBusinessFacade;

import org.apache.log4j.Logger;

public class CdsMenuServletImpl extends CxfBaseServletInfo<CdsMenuInfo> implements CdsMenuService {

	
	protected static Logger logger = Logger.getLogger(CdsMenuServletImpl.class);
	
	/**
	 * Fetched from the facade with the current session on every call.
	 */
	@Override
	protected CxfBaseDAO<CdsMenuInfo> getBusiness() {
		return AppBusinessFacade.getCdsMenuBusiness(getSession());
	}

	@Override
	public XMLMenuDesc getDynamicMenu() throws CxfException {
		if(logger.isDebugEnabled()) {logger.debug("[getDynamicMenu]");}
		// A new CdsMenuBusiness over a fresh business context is created per call, unlike
		// getBusiness, which goes through the facade.
		return new CdsMenuBusiness(getNewBusinessContext()).getDynamicMenu();
	}

	@Override
	public String getMenuTitleForScreen(Integer screenId) throws CxfException {
		if(logger.isDebugEnabled()) {logger.debug("[getMenuTitleForScreen]");}
		// screenId is passed on unchecked; how null or an unknown id is handled is left to
		// CdsMenuBusiness.
		return new CdsMenuBusiness(getNewBusinessContext()).getMenuTitleForScreen(screenId);
	}



}
