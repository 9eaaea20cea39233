/*
 * Declares the GWT-RPC interface for CxsServiceInfo objects, served at the relative path
 * ".cxsService", with no methods beyond the inherited generic contract.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsServiceInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(".cxsService")
public interface CxsServiceService extends CxfGenericGwtRpcService<CxsServiceInfo> {
}
