/*
 * Asynchronous GWT RPC counterpart for region records, adding no methods beyond the generic ones.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsRegionInfo;

public interface CxsRegionServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsRegionInfo> {
}
