/*
 * Declares the GWT-RPC service contract for CxsBatimentInfo, served at .cxsBatiment relative to
 * the module base URL, with every operation inherited.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsBatimentInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(".cxsBatiment")
public interface CxsBatimentService extends CxfGenericGwtRpcService<CxsBatimentInfo> {

}
