/*
 * Declares the GWT-RPC service contract for license-trace info, bound by RemoteServiceRelativePath
 * to .cxsApplicationLicenseTrace under the module base URL, with every operation inherited.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsApplicationLicenseTraceInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(".cxsApplicationLicenseTrace")
public interface CxsApplicationLicenseTraceService extends CxfGenericGwtRpcService<CxsApplicationLicenseTraceInfo> {

}
