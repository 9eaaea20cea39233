/*
 * Serves CxsCustomAttributeInfo records through the generic CxfBaseServletInfo base and the
 * CxsCustomAttributeService interface. It adds no operations of its own.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsCustomAttributeService;
import com.jalreria.framework.shared.info.CxsCustomAttributeInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsCustomAttributeServletImpl extends CxfBaseServletInfo<CxsCustomAttributeInfo>
						implements CxsCustomAttributeService {
	
	// Logger
	protected static Logger logger = Logger.getLogger(CxsCustomAttributeServletImpl.class);


	/**
	 * Looks up the business object for the current session through CxfBusinessFacade each time it
	 * is asked. No field caches it.
	 */
	@Override
	protected CxfBaseDAO<CxsCustomAttributeInfo> getBusiness() {
		return CxfBusinessFacade.getCxsCustomAttributeBusiness(getSession());
	}


}
