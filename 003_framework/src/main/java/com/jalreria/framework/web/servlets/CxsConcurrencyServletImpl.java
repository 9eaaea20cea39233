/*
 * Serves CxsConcurrencyInfo records through the generic CxfBaseServletInfo base and the
 * CxsConcurrencyService interface. It adds no operations of its own.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsConcurrencyService;
import com.jalreria.framework.shared.info.CxsConcurrencyInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsConcurrencyServletImpl extends CxfBaseServletInfo<CxsConcurrencyInfo>
						implements CxsConcurrencyService {
	
	// Logger
	protected static Logger logger = Logger.getLogger(CxsConcurrencyServletImpl.class);


	/**
	 * Looks up the business object for the current session through CxfBusinessFacade each time it
	 * is asked.
	 */
	@Override
	protected CxfBaseDAO<CxsConcurrencyInfo> getBusiness() {
		return CxfBusinessFacade.getCxsConcurrencyBusiness(getSession());
	}


}
