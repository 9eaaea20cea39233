/*
 * Declares the synchronous GWT-RPC contract for profile preferences, served at the relative path
 * ".cxsProfilPreference" on top of the generic service for CxsProfilPreferenceInfo. Methods fall
 * into three groups: per-profile preferences read, saved or deleted by key or by mask, object-id
 * lists kept per table name, and application-wide preferences. Every method declares CxfException,
 * which reaches client code through the failure branch of the matching async callback.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsProfilPreferenceInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;
import java.util.Map;

@RemoteServiceRelativePath(".cxsProfilPreference")
public interface CxsProfilPreferenceService extends CxfGenericGwtRpcService<CxsProfilPreferenceInfo> {

  String getPref(Integer proID, String prefKey) throws CxfException;
  String getPrefDefault(Integer proID, String prefKey) throws CxfException;
  
  Map<String,String> getPrefValues(Integer proID) throws CxfException;
  Map<String,String> getPrefValues(Integer proID, String prefMask) throws CxfException;
  
  int savePref(Integer prgID, String prefKey, String prefValue) throws CxfException;
  void deletePrefId(Integer prefID) throws CxfException;
  void deletePref(Integer proID, String prefKey) throws CxfException;
  void deletePrefs(Integer proID, String prefMask) throws CxfException;
  
  List<Integer> getPanierObjIDs(String table) throws CxfException;
  Integer countPanierObjIDs(String table) throws CxfException;
  void savePanierObjIDs(String table, List<String> objIDs) throws CxfException;
  void deletePanierObjIDs(String table, List<String> objIDs) throws CxfException;
  
  String getAppPref(String prefKey) throws CxfException;
  int saveAppPref(String prefKey, String prefValue) throws CxfException;
}
