/*
 * Serves CxsCompteurInfo records through CxfBaseServletInfo and the CxsCompteurService interface.
 * Its only member of substance is the business lookup.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsCompteurService;
import com.jalreria.framework.shared.info.CxsCompteurInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

public class CxsCompteurServletImpl extends CxfBaseServletInfo<CxsCompteurInfo>
						implements CxsCompteurService {
	
	// Logger
	protected static Logger logger = Logger.getLogger(CxsCompteurServletImpl.class);


	/**
	 * Returns the business object that CxfBusinessFacade gives for the current session. The lookup
	 * runs again on each call.
	 */
	@Override
	protected CxfBaseDAO<CxsCompteurInfo> getBusiness() {
		return CxfBusinessFacade.getCxsCompteurBusiness(getSession());
	}


}
