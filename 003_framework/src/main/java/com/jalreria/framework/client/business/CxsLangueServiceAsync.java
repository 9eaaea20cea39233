package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsLangueInfo;

/**
 * This interface is the asynchronous remote service for business object cxsLangueInfo
 * This interface inherits from CxfGenericGwtRpcServiceAsync (generic methods)
 *
 */
public interface  CxsLangueServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsLangueInfo> {
}
