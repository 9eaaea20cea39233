/*
 * Asynchronous counterpart of CxsSiteService, typed on CxsSiteInfo, with no methods of its own.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsSiteInfo;

public interface CxsSiteServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsSiteInfo> {
}
