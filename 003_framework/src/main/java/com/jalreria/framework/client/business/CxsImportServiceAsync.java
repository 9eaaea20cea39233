/*
 * Asynchronous counterpart of CxsImportService that GWT RPC requires, inheriting the generic async
 * calls.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsImportInfo;

public interface CxsImportServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsImportInfo> {


}
