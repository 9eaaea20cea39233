/*
 * Async counterpart of CxsExportService, returned by CxsExportDS.getServiceAsync for remote calls.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsExportInfo;

public interface CxsExportServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsExportInfo> {
}
