package com.jalreria.framework.web.servlets;

import com.jalreria.framework.business.dao.CxfBaseDAO;
import com.jalreria.framework.business.dao.CxsApplicationLicenseDAO;
import com.jalreria.framework.client.business.CxsApplicationLicenseService;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;
import com.jalreria.framework.web.CxfBusinessFacade;
import com.jalreria.framework.web.CxfWebUtils;

import org.apache.log4j.Logger;

/**
 * Adds license handling to the generic service for CxsApplicationLicenseInfo. getCurrentLicense
 * refreshes the license details through the business object and then reads them from the session
 * context, so the two steps must run in that order. Renewing a license or submitting a license
 * file each ends with testLicenseFile on the same business instance.
 */
public class CxsApplicationLicenseServiceImpl extends CxfBaseServletInfo<CxsApplicationLicenseInfo> implements CxsApplicationLicenseService {
	protected static Logger logger = Logger.getLogger(CxsApplicationLicenseServiceImpl.class);

	@Override
	protected CxfBaseDAO<CxsApplicationLicenseInfo> getBusiness() {
		return CxfBusinessFacade.getCxsApplicationLicenseBusiness(getSession());
	}

	/**
	 * loadCurrentLicenseDetails runs first, so the session context read afterwards holds the
	 * details just loaded rather than whatever it held before the call.
	 */
	@Override
	public CxsApplicationLicenseInfo getCurrentLicense() throws CxfException {
        logger.info("[getCurrentLicense]");
        CxfBusinessFacade.getCxsApplicationLicenseBusiness(getSession()).loadCurrentLicenseDetails();
        return CxfWebUtils.getSessionContext(getSession()).getApplicationLicenseInfo();
	}

	@Override
	public Boolean activateLicense() throws CxfException {
        logger.debug("[activateLicense]");
		return CxfBusinessFacade.getCxsApplicationLicenseBusiness(getSession()).activateLicense();
	}

	/**
	 * testLicenseFile runs only if renewLicense returns without throwing, and it uses the same
	 * business instance that received the key.
	 */
	@Override
	public void renewLicense(String licenseKey) throws CxfException {
        logger.debug("[renewLicense]");
        
        CxsApplicationLicenseDAO cxsApplicationLicenseBusiness = CxfBusinessFacade.getCxsApplicationLicenseBusiness(getSession());
        cxsApplicationLicenseBusiness.renewLicense(licenseKey);
        cxsApplicationLicenseBusiness.testLicenseFile();
	}

	/**
	 * Same sequence as renewLicense: submit the named file, then test it on the same business
	 * instance.
	 */
	@Override
	public void submitLicenseFile(String fileName) throws CxfException {
        logger.debug("[submitLicenseFile]");
        
        CxsApplicationLicenseDAO cxsApplicationLicenseBusiness = CxfBusinessFacade.getCxsApplicationLicenseBusiness(getSession());
        cxsApplicationLicenseBusiness.submitLicenseFile(fileName);
        cxsApplicationLicenseBusiness.testLicenseFile();
	}
}
