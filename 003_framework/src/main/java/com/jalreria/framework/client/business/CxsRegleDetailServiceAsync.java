/*
 * Asynchronous GWT RPC counterpart of CxsRegleDetailService, adding nothing beyond the generic
 * operations.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsRegleDetailInfo;

public interface CxsRegleDetailServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsRegleDetailInfo> {
	
}
