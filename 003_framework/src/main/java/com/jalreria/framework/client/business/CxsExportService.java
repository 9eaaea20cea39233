/*
 * Synchronous GWT-RPC interface for export definitions, served at the relative path .cxsExport
 * under the module base URL.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsExportInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(".cxsExport")
public interface CxsExportService extends CxfGenericGwtRpcService<CxsExportInfo> {
}
