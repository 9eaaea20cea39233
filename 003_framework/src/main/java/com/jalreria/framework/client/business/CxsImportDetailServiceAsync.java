/*
 * Asynchronous counterpart of CxsImportDetailService that GWT RPC requires, inheriting the generic
 * async calls.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsImportDetailInfo;

public interface CxsImportDetailServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsImportDetailInfo> {

}
