/*
 * Async GWT RPC counterpart for CxsCountryInfo that only fixes the generic type.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsCountryInfo;

public interface CxsCountryServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsCountryInfo>{
}
