/*
 * Serves CxsBatimentTypeInfo records through the generic CxfBaseServletInfo base and the
 * CxsBatimentTypeService interface. It adds nothing beyond the business lookup.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsBatimentTypeService;
import com.jalreria.framework.shared.info.CxsBatimentTypeInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsBatimentTypeServletImpl extends CxfBaseServletInfo<CxsBatimentTypeInfo>
						implements CxsBatimentTypeService {
	
	// Logger
	protected static Logger logger = Logger.getLogger(CxsBatimentTypeServletImpl.class);


	/**
	 * Looks up the business object for the current session through CxfBusinessFacade each time it
	 * is asked.
	 */
	@Override
	protected CxfBaseDAO<CxsBatimentTypeInfo> getBusiness() {
		return CxfBusinessFacade.getCxsBatimentTypeBusiness(getSession());
	}


}
