/*
 * Asynchronous counterpart of CxsCustomDBChangesService, which the data source obtains through
 * GWT.create.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsCustomDBChangesInfo;

public interface CxsCustomDBChangesServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsCustomDBChangesInfo> { }
