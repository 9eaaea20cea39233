/*
 * Declares the GWT-RPC service contract for application version info at path
 * .cxsApplicationVersion, with every operation inherited from the generic service.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsApplicationVersionInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(".cxsApplicationVersion")
public interface CxsApplicationVersionService extends CxfGenericGwtRpcService<CxsApplicationVersionInfo> {

}
