/*
 * Serves CxsCustomFieldInfo records through the generic CxfBaseServletInfo base and the
 * CxsCustomFieldService interface. It adds nothing beyond the business lookup.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsCustomFieldService;
import com.jalreria.framework.shared.info.CxsCustomFieldInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsCustomFieldServletImpl extends CxfBaseServletInfo<CxsCustomFieldInfo>
						implements CxsCustomFieldService {
	
	// Logger
	protected static Logger logger = Logger.getLogger(CxsCustomFieldServletImpl.class);


	/**
	 * Looks up the business object for the current session through CxfBusinessFacade each time it
	 * is asked.
	 */
	@Override
	protected CxfBaseDAO<CxsCustomFieldInfo> getBusiness() {
		return CxfBusinessFacade.getCxsCustomFieldBusiness(getSession());
	}


}
