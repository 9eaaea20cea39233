/*
 * Synchronous GWT-RPC contract for profiles at ".cxsProfil". On top of the generic service for
 * CxsProfilInfo, it adds calls for password clearing and setting, statistics and createLOT.
 * CxsProfilDS builds its proxy with GWT.create.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsProfilInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;
import java.util.Map;

@RemoteServiceRelativePath(".cxsProfil")
public interface CxsProfilService extends CxfGenericGwtRpcService<CxsProfilInfo> {
	void clearPassword(Integer proID) throws CxfException;
  void newPassword(Integer proID, String mot1, String mot2) throws CxfException;
  Map<String, String> getStatistiques() throws CxfException;  
  Map<String, Integer> createLOT(CxsProfilInfo model, List<CxfCriteriaInfo> filtres, Map<String, String> champs) throws CxfException;
}
