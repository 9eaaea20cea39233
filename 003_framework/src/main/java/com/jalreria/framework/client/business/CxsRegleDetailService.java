/*
 * Synchronous GWT RPC interface for rule lines, served at the module-relative path
 * ".cxsRegleDetail" and offering only the generic operations.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsRegleDetailInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(".cxsRegleDetail")
public interface CxsRegleDetailService extends CxfGenericGwtRpcService<CxsRegleDetailInfo> {
	
}
