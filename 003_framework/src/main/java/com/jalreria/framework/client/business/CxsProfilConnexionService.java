/*
 * Synchronous RPC interface for connection-profile records, served at relative path
 * ".cxsProfilConnexion", adding nothing to the generic service.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsProfilConnexionInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(".cxsProfilConnexion")
public interface CxsProfilConnexionService extends CxfGenericGwtRpcService<CxsProfilConnexionInfo> 
{
}
