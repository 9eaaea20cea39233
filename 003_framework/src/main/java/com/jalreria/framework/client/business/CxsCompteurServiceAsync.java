/*
 * Async GWT RPC counterpart for CxsCompteurInfo that only fixes the generic type.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsCompteurInfo;

public interface CxsCompteurServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsCompteurInfo>{
}
