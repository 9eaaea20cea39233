/*
 * Synchronous GWT-RPC interface for export detail lines, served at the relative path
 * .cxsExportDetail under the module base URL.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsExportDetailInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(".cxsExportDetail")
public interface CxsExportDetailService extends CxfGenericGwtRpcService<CxsExportDetailInfo> {
}
