/*
 * Async GWT RPC counterpart for CxsBatimentTypeInfo that only fixes the generic type.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsBatimentTypeInfo;

public interface CxsBatimentTypeServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsBatimentTypeInfo>{
}
