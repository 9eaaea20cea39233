/*
 * Serves CxsCustomAttributeValueInfo records through the generic CxfBaseServletInfo base and the
 * CxsCustomAttributeValueService interface. It adds no operations of its own.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsCustomAttributeValueService;
import com.jalreria.framework.shared.info.CxsCustomAttributeValueInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsCustomAttributeValueServletImpl extends CxfBaseServletInfo<CxsCustomAttributeValueInfo>
						implements CxsCustomAttributeValueService {
	
	// Logger
	protected static Logger logger = Logger.getLogger(CxsCustomAttributeValueServletImpl.class);


	/**
	 * Looks up the business object for the current session through CxfBusinessFacade each time it
	 * is asked. No field caches it.
	 */
	@Override
	protected CxfBaseDAO<CxsCustomAttributeValueInfo> getBusiness() {
		return CxfBusinessFacade.getCxsCustomAttributeValueBusiness(getSession());
	}


}
