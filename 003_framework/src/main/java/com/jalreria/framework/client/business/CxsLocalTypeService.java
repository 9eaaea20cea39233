/*
 * Synchronous GWT RPC contract for local-type data, served at the relative path .cxsLocalType and
 * offering only the inherited generic operations.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsLocalTypeInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(".cxsLocalType")
public interface CxsLocalTypeService extends CxfGenericGwtRpcService<CxsLocalTypeInfo> {
	
}
