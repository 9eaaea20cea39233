package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsGroupeTypeInfo;

/**
 * Async counterpart of CxsGroupeTypeService, adding no methods of its own.
 */
public interface CxsGroupeTypeServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsGroupeTypeInfo> {

}
