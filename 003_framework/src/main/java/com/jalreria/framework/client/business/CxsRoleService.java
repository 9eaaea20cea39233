package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.CxfRoleConfigurationInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsRoleFonctionInfo;
import com.jalreria.framework.shared.info.CxsRoleInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;
import java.util.Map;

/**
 * Interface du Web Service Smart GWT-RPC pour l'objet CxsRole
 * 
 */
@RemoteServiceRelativePath(".cxsRole")
public interface CxsRoleService extends CxfGenericGwtRpcService<CxsRoleInfo>{
    
    /** MAJ des containes internes a partir du role administrateur */
	void majRoleADMIN() throws CxfException;
    
	/** Retourne une map contant le nom de la config et cxsRcf_id
     * 
     * @param cxsRcf_id
     */
    Map<String, CxfRoleConfigurationInfo> getConfigValues(Integer cxsRcf_id) throws CxfException;
    
    /** Retourne une map contant le nom de la config et cxsRcf_id
     * 
     * @param cxsRcf_id
     */
    Map<String, CxfRoleConfigurationInfo> getHiddenFields(Integer cxsRcf_id) throws CxfException;
    
    /**
     * The synchronous interface is the contract the GWT-generated proxy implements; every method
     * here needs a matching method in CxsRoleServiceAsync with an AsyncCallback in place of the
     * return value.
     */
    List<CxsRoleFonctionInfo> getObjectRightsFromMenu(int cxsUti_id, Map<String, String> requestParametersMap) throws CxfException;		
}
