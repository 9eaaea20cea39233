/*
 * Serves CxsFonctionUtiInfo records through the generic CxfBaseServletInfo base and the
 * CxsFonctionUtiService interface. It adds no operations of its own.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsFonctionUtiService;
import com.jalreria.framework.shared.info.CxsFonctionUtiInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsFonctionUtiServiceImpl extends CxfBaseServletInfo<CxsFonctionUtiInfo>
						implements CxsFonctionUtiService {
	
	// Logger
	protected static Logger logger = Logger.getLogger(CxsFonctionUtiServiceImpl.class);


	/**
	 * Looks up the business object for the current session through CxfBusinessFacade each time it
	 * is asked.
	 */
	@Override
	protected CxfBaseDAO<CxsFonctionUtiInfo> getBusiness() {
		return CxfBusinessFacade.getCxsFonctionUtiBusiness(getSession());
	}


}
