/*
 * Serves user records through the generic servlet base; getBusiness gives the base a user business
 * obtained from the facade for the current session, and the class adds no operations of its own.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsUtilisateurService;
import com.jalreria.framework.shared.info.CxsUtilisateurInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import org.apache.log4j.Logger;

/**
 * Classe Servlet pour les utilisateurs
 */
public class CxsUtilisateurServiceImpl extends CxfBaseServletInfo<CxsUtilisateurInfo>
		implements CxsUtilisateurService {

	protected static Logger logger=Logger.getLogger(CxsUtilisateurServiceImpl.class);
	
	public CxsUtilisateurServiceImpl(){
		super();
	}

	@Override
	protected CxfBaseDAO<CxsUtilisateurInfo> getBusiness() {
		return CxfBusinessFacade.getCxsUtilisateurBusiness(getSession());
	}

}
