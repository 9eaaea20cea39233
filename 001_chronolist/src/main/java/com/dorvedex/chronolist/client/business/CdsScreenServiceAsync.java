/*
 * Asynchronous view of the cdsScreen RPC service, adding nothing to the generic operations for
 * CdsScreenInfo.
 */
package com.dorvedex.chronolist.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;

public interface CdsScreenServiceAsync extends CxfGenericGwtRpcServiceAsync<CdsScreenInfo> {}
