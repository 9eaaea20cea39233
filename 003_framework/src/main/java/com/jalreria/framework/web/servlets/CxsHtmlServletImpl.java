/*
 * Serves CxsHtmlInfo records through CxfBaseServletInfo and the CxsHtmlService interface. Its only
 * member of substance is the business lookup.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsHtmlService;
import com.jalreria.framework.shared.info.CxsHtmlInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsHtmlServletImpl extends CxfBaseServletInfo<CxsHtmlInfo>
                                    implements CxsHtmlService {

    // Logger
	protected static Logger logger = Logger.getLogger(CxsHtmlServletImpl.class);


	/**
	 * Looks up the business object for the current session through CxfBusinessFacade each time it
	 * is asked.
	 */
	@Override
	protected CxfBaseDAO<CxsHtmlInfo> getBusiness() {
		return CxfBusinessFacade.getCxsHtmlBusiness(getSession());
	}

}
