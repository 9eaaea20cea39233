/*
 * GWT-RPC service for addresses, reached at relative path ".cxsAdresse", with every operation
 * inherited from the generic service.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsAdresseInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(".cxsAdresse")
public interface CxsAdresseService extends CxfGenericGwtRpcService<CxsAdresseInfo>
{

}
