package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsUtilisateurInfo;

/**
 * The async counterpart of <code>CxsUtilisateurService</code>.
 */
public interface CxsUtilisateurServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsUtilisateurInfo> {

}
