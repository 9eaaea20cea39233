/*
 * GWT RPC service for user groups at relative path .cxsGroupeUtilisateur. It adds three membership
 * operations, addressed by Integer ids, to the generic service.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsGroupeUtilisateurInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;
import java.util.Map;

@RemoteServiceRelativePath(".cxsGroupeUtilisateur")
public interface CxsGroupeUtilisateurService extends CxfGenericGwtRpcService<CxsGroupeUtilisateurInfo> {
	
	/**
	 * Each operation declares CxfException, which GWT RPC sends back to the client as a failure.
	 */
	public void addUserToGroupe(Integer utilisateurId, Integer groupeId) throws CxfException;
	
	/**
	 * Takes the current user and group ids and the new pair to replace them with.
	 */
	public void updateUserInGroupe(Integer utilisateurId, Integer groupeId, Integer nouveauUtilisateurId, Integer nouveauGroupeId) throws CxfException;
	
	/**
	 * A map from Integer to lists of Integers, so many memberships can be removed in one call.
	 */
	public void deleteUsersFromGroupes(Map<Integer, List<Integer>> utilisateursParGroupe) throws CxfException;
	
}
