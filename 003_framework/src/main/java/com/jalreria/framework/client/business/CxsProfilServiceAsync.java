/*
 * Async twin of CxsProfilService: the same methods, each with an AsyncCallback in place of the
 * return value. CxsProfilDS uses this interface as its service type.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.info.CxsProfilInfo;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Map;

public interface CxsProfilServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsProfilInfo> {
	void clearPassword(Integer proID, AsyncCallback<Void> callback);
  void newPassword(Integer proID, String mot1, String mot2, AsyncCallback<Void> callback);
  void getStatistiques(AsyncCallback<Map<String, String>> callback);
  void createLOT(CxsProfilInfo model, List<CxfCriteriaInfo> filtres, Map<String, String> champs, AsyncCallback<Map<String, Integer>> callback);
}
