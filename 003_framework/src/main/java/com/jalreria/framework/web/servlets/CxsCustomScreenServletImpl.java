/*
 * Serves CxsCustomScreenInfo records through the generic CxfBaseServletInfo base and the
 * CxsCustomScreenService interface. It adds no operations of its own.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsCustomScreenService;
import com.jalreria.framework.shared.info.CxsCustomScreenInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsCustomScreenServletImpl extends CxfBaseServletInfo<CxsCustomScreenInfo>
						implements CxsCustomScreenService {
	
	// Logger
	protected static Logger logger = Logger.getLogger(CxsCustomScreenServletImpl.class);


	/**
	 * Looks up the business object for the current session through CxfBusinessFacade each time it
	 * is asked.
	 */
	@Override
	protected CxfBaseDAO<CxsCustomScreenInfo> getBusiness() {
		return CxfBusinessFacade.getCxsCustomScreenBusiness(getSession());
	}


}
