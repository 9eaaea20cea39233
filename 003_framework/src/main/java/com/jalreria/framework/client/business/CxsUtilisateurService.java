package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsUtilisateurInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The client side stub for the RPC service.
 */
@RemoteServiceRelativePath(".cxsUtilisateur")
public interface CxsUtilisateurService extends CxfGenericGwtRpcService<CxsUtilisateurInfo> {
}
