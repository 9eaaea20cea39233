package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsLocalInfo;

/**
 * This interface is the asynchronous remote service for business object CxsLocalInfo
 * This interface inherits from CxfGenericGwtRpcServiceAsync (generic methods)
 *
 */
public interface  CxsLocalServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsLocalInfo> {
}
