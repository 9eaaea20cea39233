/*
 * Empty interface that relies on the generic service methods for CxsRegionInfo, served at
 * ".cxsRegion". CxsRegionDS passes it to GWT.create.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsRegionInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(".cxsRegion")
public interface CxsRegionService extends CxfGenericGwtRpcService<CxsRegionInfo> {
	
}
