/*
 * GWT RPC interface for import definitions at the relative path .cxsImport, adding no calls to the
 * generic ones.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsImportInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(".cxsImport")
public interface CxsImportService extends CxfGenericGwtRpcService<CxsImportInfo> {

}
