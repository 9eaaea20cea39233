package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsCustomScreenInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The client side stub interface of the cxsCustomScreen service.
 */
@RemoteServiceRelativePath(".cxsCustomScreen")
public interface CxsCustomScreenService extends CxfGenericGwtRpcService<CxsCustomScreenInfo> {}
