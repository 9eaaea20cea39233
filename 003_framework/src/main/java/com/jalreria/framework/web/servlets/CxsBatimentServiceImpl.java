/*
 * Serves CxsBatimentInfo records through CxfBaseServletInfo and the CxsBatimentService interface.
 * Its only member of substance is the business lookup below.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsBatimentService;
import com.jalreria.framework.shared.info.CxsBatimentInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsBatimentServiceImpl extends CxfBaseServletInfo<CxsBatimentInfo>
						implements CxsBatimentService {
	
	// Logger
	protected static Logger logger = Logger.getLogger(CxsBatimentServiceImpl.class);


	/**
	 * Returns the business object that CxfBusinessFacade gives for the current session. It is
	 * looked up again on each call.
	 */
	@Override
	protected CxfBaseDAO<CxsBatimentInfo> getBusiness() {
		return CxfBusinessFacade.getCxsBatimentBusiness(getSession());
	}


}
