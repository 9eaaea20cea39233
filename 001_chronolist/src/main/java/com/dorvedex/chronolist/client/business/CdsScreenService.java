/*
 * Synchronous RPC interface for CdsScreenInfo, served at the relative path ".cdsScreen".
 * CdsScreenDS creates its async proxy with GWT.create.
 */
package com.dorvedex.chronolist.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;

@RemoteServiceRelativePath(".cdsScreen")
public interface CdsScreenService extends CxfGenericGwtRpcService<CdsScreenInfo> {}
