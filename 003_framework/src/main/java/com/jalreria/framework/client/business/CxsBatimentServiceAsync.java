/*
 * Async GWT RPC interface for CxsBatimentInfo objects that adds nothing to the generic async
 * contract it extends.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsBatimentInfo;

public interface CxsBatimentServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsBatimentInfo>{
}
