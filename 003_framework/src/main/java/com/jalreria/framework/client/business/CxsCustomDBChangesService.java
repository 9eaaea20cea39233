/*
 * Declares the GWT-RPC service for CxsCustomDBChangesInfo, served at ".cxsCustomDBChanges"
 * relative to the module base URL.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsCustomDBChangesInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(".cxsCustomDBChanges")
public interface CxsCustomDBChangesService extends CxfGenericGwtRpcService<CxsCustomDBChangesInfo> { }
