/*
 * Declares the GWT RPC service for table-field records, served at the relative path
 * ".cdsTableField", with its operations inherited from CxfGenericGwtRpcService.
 */
package com.dorvedex.chronolist.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.dorvedex.chronolist.shared.info.CdsTableFieldInfo;

@RemoteServiceRelativePath(".cdsTableField")
public interface CdsTableFieldService extends CxfGenericGwtRpcService<CdsTableFieldInfo> {

 
}
