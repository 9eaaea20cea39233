/*
 * The asynchronous counterpart of CxsApplicationVersionService, with only the inherited generic
 * callback methods.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsApplicationVersionInfo;

public interface CxsApplicationVersionServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsApplicationVersionInfo> {

}
