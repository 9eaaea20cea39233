/*
 * Async interface that GWT RPC pairs with CxsGroupeUtilisateurService. Each method mirrors its
 * synchronous form with an AsyncCallback added as the last parameter.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsGroupeUtilisateurInfo;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Map;

public interface CxsGroupeUtilisateurServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsGroupeUtilisateurInfo> {
	
	/**
	 * The callback is typed Void because the synchronous methods return nothing, and failures such
	 * as CxfException arrive in onFailure.
	 */
	public void addUserToGroupe(Integer utilisateurId, Integer groupeId, AsyncCallback<Void> callback);
	
	public void updateUserInGroupe(Integer utilisateurId, Integer groupeId, Integer nouveauUtilisateurId, Integer nouveauGroupeId, AsyncCallback<Void> callback);
	
	/**
	 * Same map shape as the synchronous method.
	 */
	public void deleteUsersFromGroupes(Map<Integer, List<Integer>> utilisateursParGroupe, AsyncCallback<Void> callback);
}
