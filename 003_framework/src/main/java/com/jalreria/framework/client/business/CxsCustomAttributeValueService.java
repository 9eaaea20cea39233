/*
 * Synchronous GWT RPC interface for custom attribute values, bound to the servlet path
 * .cxsCustomAttributeValue, with every method inherited from the generic service.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsCustomAttributeValueInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(".cxsCustomAttributeValue")
public interface CxsCustomAttributeValueService extends CxfGenericGwtRpcService<CxsCustomAttributeValueInfo>{

}
