/*
 * Serves CxsDocumentTypeInfo records through the generic CxfBaseServletInfo base and the
 * CxsDocumentTypeService interface. It adds no operations of its own.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsDocumentTypeService;
import com.jalreria.framework.shared.info.CxsDocumentTypeInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsDocumentTypeServiceImpl extends CxfBaseServletInfo<CxsDocumentTypeInfo>
						implements CxsDocumentTypeService {
	
	// Logger
	protected static Logger logger = Logger.getLogger(CxsDocumentTypeServiceImpl.class);


	/**
	 * Looks up the business object for the current session through CxfBusinessFacade each time it
	 * is asked.
	 */
	@Override
	protected CxfBaseDAO<CxsDocumentTypeInfo> getBusiness() {
		return CxfBusinessFacade.getCxsDocumentTypeBusiness(getSession());
	}


}
