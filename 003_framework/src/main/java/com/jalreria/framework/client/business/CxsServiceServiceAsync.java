/*
 * Asynchronous counterpart of CxsServiceService, typed on CxsServiceInfo, with no methods beyond
 * the generic async interface.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsServiceInfo;

public interface CxsServiceServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsServiceInfo> {
}
