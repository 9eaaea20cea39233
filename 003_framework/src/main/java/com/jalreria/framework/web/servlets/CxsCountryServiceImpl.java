/*
 * Serves CxsCountryInfo records through CxfBaseServletInfo and the CxsCountryService interface.
 * Its only member of substance is the business lookup.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsCountryService;
import com.jalreria.framework.shared.info.CxsCountryInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsCountryServiceImpl extends CxfBaseServletInfo<CxsCountryInfo>
		implements CxsCountryService {

	// Logger
	protected static Logger logger = Logger.getLogger(CxsCountryServiceImpl.class);

	/**
	 * Uses getCountryBusiness on CxfBusinessFacade with the current session, and repeats the
	 * lookup on each call.
	 */
	@Override
	protected CxfBaseDAO<CxsCountryInfo> getBusiness() {
		return CxfBusinessFacade.getCountryBusiness(getSession());
	}

}
