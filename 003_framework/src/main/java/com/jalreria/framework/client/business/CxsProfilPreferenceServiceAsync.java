/*
 * Async twin of CxsProfilPreferenceService, as GWT-RPC requires. Each method keeps the name and
 * parameters of its synchronous counterpart and adds an AsyncCallback of the boxed result type, so
 * int becomes Integer and void becomes Void. Client code gets an implementation of this interface
 * by passing the synchronous interface to GWT.create, and results arrive later in the callback
 * instead of as return values.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsProfilPreferenceInfo;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Map;

public interface CxsProfilPreferenceServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsProfilPreferenceInfo> {

  void getPref(Integer proID, String prefKey, AsyncCallback<String> callback);
  void getPrefDefault(Integer proID, String prefKey, AsyncCallback<String> callback);
  
  void getPrefValues(Integer proID, AsyncCallback<Map<String, String>> callback);
  void getPrefValues(Integer proID, String prefMask, AsyncCallback<Map<String, String>> callback);
  
  void savePref(Integer prgID, String prefKey, String prefValue, AsyncCallback<Integer> callback);
  void deletePrefId(Integer prefID, AsyncCallback<Void> callback);
  void deletePref(Integer proID, String prefKey, AsyncCallback<Void> callback);
  void deletePrefs(Integer proID, String prefMask, AsyncCallback<Void> callback);
  
  void getPanierObjIDs(String table, AsyncCallback<List<Integer>> callback);
  void countPanierObjIDs(String table, AsyncCallback<Integer> callback);
  void savePanierObjIDs(String table, List<String> objIDs, AsyncCallback<Void> callback);
  void deletePanierObjIDs(String table, List<String> objIDs, AsyncCallback<Void> callback);
  
  void getAppPref(String prefKey, AsyncCallback<String> callback);
  void saveAppPref(String prefKey, String prefValue, AsyncCallback<Integer> callback);
}
