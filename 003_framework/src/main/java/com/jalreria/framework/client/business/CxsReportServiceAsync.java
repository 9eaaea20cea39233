/*
 * Async form of CxsReportService: markAsDefault keeps its arguments, returns void and reports
 * completion or failure to the callback.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsReportInfo;
import com.google.gwt.user.client.rpc.AsyncCallback;

public interface CxsReportServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsReportInfo> {
	public void markAsDefault(String objectName, Integer id, AsyncCallback<Void> callback);
}
