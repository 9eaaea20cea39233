/*
 * RPC service for alert objects, served at the .cxsAlert relative path, adding one operation to
 * the generic typed service.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsAlertInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 *
 * End method signatures with "throws CxfException"
 *
 **/
@RemoteServiceRelativePath(".cxsAlert")
public interface CxsAlertService extends CxfGenericGwtRpcService<CxsAlertInfo> {

	/**
	 * Takes a reference string; a failure surfaces as CxfException.
	 */
	public void relaunch(String reference) throws CxfException;

}
