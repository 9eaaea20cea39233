package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsLangueInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * This interface is the remote service for business object CxsLangueInfo
 * This interface inherits from CxfGenericGwtRpcService (generic methods)
 */
@RemoteServiceRelativePath(".cxsLangue")
public interface CxsLangueService extends CxfGenericGwtRpcService<CxsLangueInfo> {
}
