package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsUniversInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The client side stub for the RPC service that fetches data for the
 * .cxsUnivers datasource.
 */
@RemoteServiceRelativePath(".cxsUnivers")
public interface CxsUniversService extends CxfGenericGwtRpcService<CxsUniversInfo> {

}
