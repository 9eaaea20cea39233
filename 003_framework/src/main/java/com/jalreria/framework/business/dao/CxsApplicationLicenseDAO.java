/*
 * CxfBaseDAO for CxsApplicationLicenseInfo with license operations: lookup by key, file test and
 * submission, loading details, activation, renewal, and two checks that return Integer results.
 */
package com.jalreria.framework.business.dao;

import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;

public interface CxsApplicationLicenseDAO extends CxfBaseDAO<CxsApplicationLicenseInfo> {
	
	CxsApplicationLicenseInfo findByLicenseKey(String licenseKey) throws CxfException; 
	CxsApplicationLicenseInfo testLicenseFile() throws CxfException;
	void loadCurrentLicenseDetails() throws CxfException;
	Boolean activateLicense() throws CxfException;
	Integer checkLicenseActivation() throws CxfException;
	Integer checkLicenseExpiration() throws CxfException;
	Boolean renewLicense(String licenseKey) throws CxfException;
	void submitLicenseFile(String licenseFile) throws CxfException;
}
