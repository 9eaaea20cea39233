/*
 * Synchronous GWT RPC interface for CxsConcurrencyInfo, bound to the relative path
 * ".cxsConcurrency" by its annotation.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsConcurrencyInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(".cxsConcurrency")
public interface CxsConcurrencyService extends CxfGenericGwtRpcService<CxsConcurrencyInfo>{
}
