/*
 * Serves CxsCustomDBChangesInfo records through the generic CxfBaseServletInfo base and the
 * CxsCustomDBChangesService interface. It adds no operations of its own.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsCustomDBChangesService;
import com.jalreria.framework.shared.info.CxsCustomDBChangesInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsCustomDBChangesServletImpl extends CxfBaseServletInfo<CxsCustomDBChangesInfo>
						implements CxsCustomDBChangesService {
	
	// Logger
	protected static Logger logger = Logger.getLogger(CxsCustomDBChangesServletImpl.class);


	/**
	 * Looks up the business object for the current session through CxfBusinessFacade each time it
	 * is asked. No field caches it.
	 */
	@Override
	protected CxfBaseDAO<CxsCustomDBChangesInfo> getBusiness() {
		return CxfBusinessFacade.getCxsCustomDBChangesBusiness(getSession());
	}


}
