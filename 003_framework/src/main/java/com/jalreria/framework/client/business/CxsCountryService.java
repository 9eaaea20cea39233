/*
 * Synchronous GWT RPC interface for CxsCountryInfo, bound to the relative path ".cxsCountry" by
 * its annotation.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.info.CxsCountryInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(".cxsCountry")
public interface CxsCountryService extends CxfGenericGwtRpcService<CxsCountryInfo>{
}
