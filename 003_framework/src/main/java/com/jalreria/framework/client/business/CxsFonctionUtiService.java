/*
 * GWT RPC service interface for cxsFonctionUti objects, bound to the relative path
 * .cxsFonctionUti, adding nothing to the generic service methods.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsFonctionUtiInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(".cxsFonctionUti")
public interface CxsFonctionUtiService extends CxfGenericGwtRpcService<CxsFonctionUtiInfo> {

}
