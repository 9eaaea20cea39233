/*
 * Serves group membership records and adds three calls to add, move and remove links between
 * groups and users. Each call looks up the membership business object for the current session
 * through CxfBusinessFacade and passes its arguments on unchanged.
 */
package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.client.business.CxsGroupeUtilisateurService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsGroupeUtilisateurInfo;
import com.jalreria.framework.web.CxfBusinessFacade;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CxsGroupeUtilisateurServiceImpl extends CxfBaseServletInfo<CxsGroupeUtilisateurInfo> implements 
		CxsGroupeUtilisateurService {

	// Logger
	protected static Logger logger = Logger.getLogger(CxsGroupeUtilisateurServiceImpl.class);


	/**
	 * Looks up the business object with the current session on each call. The methods below repeat
	 * this lookup themselves.
	 */
	@Override
	protected CxfBaseDAO<CxsGroupeUtilisateurInfo> getBusiness() {
		return CxfBusinessFacade.getCxsGroupeUtilisateurBusiness(getSession());
	}


	/**
	 * Links user utiId to group groupeId through the business object. The debug message is written
	 * only when debug logging is enabled.
	 */
	@Override
	public void addUserToGroupe(Integer groupeId, Integer utiId) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[addUserToGroupe]");
		CxfBusinessFacade.getCxsGroupeUtilisateurBusiness(getSession()).addUserToGroupe(groupeId, utiId);
	}


	/**
	 * The old group and user pair names the existing link, and the new pair gives its replacement.
	 * All four IDs are passed on as given.
	 */
	@Override
	public void updateUserInGroupe(Integer oldGroupeId, Integer oldUtiId, Integer groupeId, Integer utiId) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[updateUserInGroupe]");
		CxfBusinessFacade.getCxsGroupeUtilisateurBusiness(getSession()).updateUserInGroupe(oldGroupeId, oldUtiId, groupeId, utiId);
	}


	/**
	 * Each map key is a group ID mapped to the list of user IDs to remove from it. For example,
	 * {3: [7, 9]} names users 7 and 9 in group 3. The whole map goes to the business object in one
	 * call.
	 */
	@Override
	public void deleteUsersFromGroupes(Map<Integer, List<Integer>> mapGroupeUti) throws CxfException {
		if (logger.isDebugEnabled())
			logger.debug("[deleteUsersFromGroupes]");
		CxfBusinessFacade.getCxsGroupeUtilisateurBusiness(getSession()).deleteUsersFromGroupes(mapGroupeUti);
	}



}
