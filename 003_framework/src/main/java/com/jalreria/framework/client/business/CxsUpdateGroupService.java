package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsUpdateGroupInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The client side stub for the RPC service that fetches data for the .cxsUpdateGroup datasource.
 */
@RemoteServiceRelativePath(".cxsUpdateGroup")
public interface CxsUpdateGroupService extends CxfGenericGwtRpcService<CxsUpdateGroupInfo> {

}
