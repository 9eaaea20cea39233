/*
 * Asynchronous counterpart of CxsLocalTypeService, which CxsLocalTypeDS obtains through
 * GWT.create.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsLocalTypeInfo;

public interface CxsLocalTypeServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsLocalTypeInfo> {

}
