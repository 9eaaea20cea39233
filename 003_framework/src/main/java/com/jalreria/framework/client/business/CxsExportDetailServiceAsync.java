/*
 * Async counterpart of CxsExportDetailService, returned by CxsExportDetailDS.getServiceAsync for
 * remote calls.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsExportDetailInfo;

public interface CxsExportDetailServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsExportDetailInfo> {
}
