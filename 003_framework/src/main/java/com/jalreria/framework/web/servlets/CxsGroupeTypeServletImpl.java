/*
 * Serves CxsGroupeTypeInfo records through the generic CxfBaseServletInfo base and the
 * CxsGroupeTypeService interface. It adds no operations of its own.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsGroupeTypeService;
import com.jalreria.framework.shared.info.CxsGroupeTypeInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsGroupeTypeServletImpl extends CxfBaseServletInfo<CxsGroupeTypeInfo>
						implements CxsGroupeTypeService {
	
	// Logger
	protected static Logger logger = Logger.getLogger(CxsGroupeTypeServletImpl.class);


	/**
	 * Looks up the business object for the current session through CxfBusinessFacade each time it
	 * is asked.
	 */
	@Override
	protected CxfBaseDAO<CxsGroupeTypeInfo> getBusiness() {
		return CxfBusinessFacade.getCxsGroupeTypeBusiness(getSession());
	}


}
