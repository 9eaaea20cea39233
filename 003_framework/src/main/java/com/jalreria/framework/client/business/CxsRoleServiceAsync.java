package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.CxfRoleConfigurationInfo;
import com.jalreria.framework.shared.info.CxsRoleFonctionInfo;
import com.jalreria.framework.shared.info.CxsRoleInfo;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Map;

/**
 * Interface du Web Service Smart GWT-RPC pour l'objet CxsRole
 * 
 */
public interface CxsRoleServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsRoleInfo>{
    
    /** MAJ des containes internes a partir du role administrateur */
    void majRoleADMIN(AsyncCallback<Void> callback);
    
    /** Retourne une map contant le nom de la config et cxsRcf_id
     * 
     * @param cxsRcf_id
     */
    void getConfigValues(Integer cxsRcf_id, AsyncCallback<Map<String, CxfRoleConfigurationInfo>> callback);

    /** Retourne une map contant le nom de la config et cxsRcf_id
     * 
     * @param cxsRcf_id
     */
    void getHiddenFields(Integer cxsRcf_id, AsyncCallback<Map<String, CxfRoleConfigurationInfo>> callback);
    
    /**
     * Async counterpart of the synchronous method: the List result arrives through the callback,
     * and a CxfException thrown on the server reaches onFailure.
     */
    void getObjectRightsFromMenu(int cxsUti_id, Map<String, String> requestParametersMap, AsyncCallback<List<CxsRoleFonctionInfo>> callback);
}
