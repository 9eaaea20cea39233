/*
 * Looks up license trace records: a business object tied to the CxsApplicationLicenseTraceInfo
 * type that answers lookups by license key through the inherited generic getFirst query.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsApplicationLicenseTraceDAO;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsApplicationLicenseTraceInfo;

import org.apache.log4j.Logger;

public class CxsApplicationLicenseTraceBusiness extends CxfBaseBusiness<CxsApplicationLicenseTraceInfo> implements CxsApplicationLicenseTraceDAO {

	protected static Logger logger = Logger.getLogger(CxsApplicationLicenseTraceBusiness.class);
	
	/**
	 * Constructeur
	 * @param context CxfBusinessContext
	 */
	public CxsApplicationLicenseTraceBusiness(CxfBusinessContext context) {
		// Passing the entity class binds the inherited generic queries, such as getFirst, to
		// license trace records.
		super(context, CxsApplicationLicenseTraceInfo.class);
	}
	
	/**
	 * Recherche la trace correspondant à la clé de licence
	 * @param licenseKey String
	 * @return CxsApplicationLicenseTraceInfo
	 * @throws CxfException
	 */
	public CxsApplicationLicenseTraceInfo findByLicenseKey(String licenseKey) throws CxfException {
		// Builds an equality criterion on the licenseKey field and returns the first record that
		// getFirst yields for it.
		return getFirst(CxfCriteriaInfo.createEqual("licenseKey", licenseKey));
	}
}
