/*
 * GWT RPC interface for report definitions, served at the path ".cxsReport", that adds one
 * operation taking an object name and a report id.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsReportInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath(".cxsReport")
public interface CxsReportService extends CxfGenericGwtRpcService<CxsReportInfo> {
	public void markAsDefault(String objectName, Integer id) throws CxfException;
}
