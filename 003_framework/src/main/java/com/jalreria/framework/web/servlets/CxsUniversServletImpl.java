/*
 * Serves univers list records through the generic servlet base, which runs its operations against
 * the univers business that getBusiness obtains from the facade for the current session.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsUniversService;
import com.jalreria.framework.shared.info.CxsUniversInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

/**
 * Classe Servlet pour les listes Univers
 */
public class CxsUniversServletImpl extends CxfBaseServletInfo<CxsUniversInfo>
		implements CxsUniversService {

	
	protected static Logger logger=Logger.getLogger(CxsUniversServletImpl.class);
	
	public CxsUniversServletImpl(){
		super();
	}

	@Override
	protected CxfBaseDAO<CxsUniversInfo> getBusiness() {
		return CxfBusinessFacade.getCxsUniversBusiness(getSession());
	}



}
