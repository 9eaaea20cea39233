package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Async counterpart of CxsApplicationLicenseService; its methods must mirror that interface with a
 * trailing callback.
 */
public interface CxsApplicationLicenseServiceAsync extends CxfGenericGwtRpcServiceAsync<CxsApplicationLicenseInfo> {
	
	/**
	 * Get the current license of the application
	 */
	public void getCurrentLicense(AsyncCallback<CxsApplicationLicenseInfo> callback);
	
	/**
	 * Activate the license.
	 */
	public void activateLicense(AsyncCallback<Boolean> callback);
	
	/**
	 * Renew software license using a renewal key
	 * @param renewalKey
	 */
	public void renewLicense(String renewalKey, AsyncCallback<Void> callback);
	
	/**
	 * Submit a file containing the license
	 * @param licenseFileB64
	 */
	public void submitLicenseFile(String licenseFileB64, AsyncCallback<Void> callback);

}
