/*
 * Async GWT RPC counterpart for CxsConcurrencyInfo that only fixes the generic type.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsConcurrencyInfo;

public interface CxsConcurrencyServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsConcurrencyInfo>{
}
