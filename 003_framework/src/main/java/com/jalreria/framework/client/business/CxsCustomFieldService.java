/*
 * GWT RPC service for custom field info, mapped to the relative path ".cxsCustomField". It
 * declares no methods beyond the generic service.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsCustomFieldInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(".cxsCustomField")
public interface CxsCustomFieldService extends CxfGenericGwtRpcService<CxsCustomFieldInfo> {

}
