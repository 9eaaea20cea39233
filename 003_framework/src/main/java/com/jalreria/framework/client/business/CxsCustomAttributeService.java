/*
 * Synchronous GWT RPC interface for custom attributes, bound to the servlet path
 * .cxsCustomAttribute, with every method inherited from the generic service.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsCustomAttributeInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(".cxsCustomAttribute")
public interface CxsCustomAttributeService extends CxfGenericGwtRpcService<CxsCustomAttributeInfo>{

}
