package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The path is relative to the module base URL and must match the server servlet mapping.
 */
@RemoteServiceRelativePath(".cxsApplicationLicense")
public interface CxsApplicationLicenseService extends CxfGenericGwtRpcService<CxsApplicationLicenseInfo> {
	
	/**
	 * Get the current license of the application
	 * @return AppLicense
	 */
	public CxsApplicationLicenseInfo getCurrentLicense() throws CxfException;
	
	/**
	 * Activate the license.
	 */
	public Boolean activateLicense() throws CxfException;
	
	/**
	 * Renew software license using a renewal key
	 * @param renewalKey
	 */
	public void renewLicense(String renewalKey) throws CxfException;
	
	/**
	 * Submit a file containing the license
	 * @param licenseFileB64
	 */
	public void submitLicenseFile(String licenseFileB64) throws CxfException;

}
