/*
 * Synchronous GWT-RPC interface for cxsDocumentType objects, served at the relative path
 * .cxsDocumentType under the module base URL.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsDocumentTypeInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(".cxsDocumentType")
public interface CxsDocumentTypeService extends CxfGenericGwtRpcService<CxsDocumentTypeInfo> {
}
