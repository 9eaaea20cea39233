/*
 * Synchronous GWT RPC interface for CxsBatimentTypeInfo whose calls go to the relative path
 * ".cxsBatimentType" set by its annotation.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsBatimentTypeInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(".cxsBatimentType")
public interface CxsBatimentTypeService extends CxfGenericGwtRpcService<CxsBatimentTypeInfo>{
}
