package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsUpdateGroupDetailInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The client side stub for the RPC service that fetches data for the
 * .cxsUpdateGroupDetail datasource.
 */
@RemoteServiceRelativePath(".cxsUpdateGroupDetail")
public interface CxsUpdateGroupDetailService extends CxfGenericGwtRpcService<CxsUpdateGroupDetailInfo> {

}
