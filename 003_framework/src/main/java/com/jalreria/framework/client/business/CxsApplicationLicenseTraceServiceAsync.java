/*
 * The asynchronous counterpart of CxsApplicationLicenseTraceService, adding nothing beyond the
 * inherited generic callback methods.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsApplicationLicenseTraceInfo;

public interface CxsApplicationLicenseTraceServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsApplicationLicenseTraceInfo> {

}
