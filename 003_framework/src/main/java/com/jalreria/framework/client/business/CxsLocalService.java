package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsLocalInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * This interface is the remote service for business object CxsLocalInfo
 * This interface inherits from CxfGenericGwtRpcService (generic methods)
 *
 */
@RemoteServiceRelativePath(".cxsLocal")
public interface CxsLocalService extends CxfGenericGwtRpcService<CxsLocalInfo> {
}
