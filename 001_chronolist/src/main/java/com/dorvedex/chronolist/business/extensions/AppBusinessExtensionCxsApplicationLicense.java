/*
 * Reports how many records the application's dynamic tables hold, for license checks, and refuses
 * free licenses. loadLicenseDetails gets the table list from CdsTableBusiness and runs a native
 * row count on each table through the context's JPA entity manager. It stores the result under the
 * same "cdsDynamicTable" key whose presence in the max-record map starts the count.
 */
package com.dorvedex.chronolist.business.extensions;

import com.jalreria.framework.business.CxfCustomTableUtils;
import com.jalreria.framework.business.extensions.IBusinessExtensionCxsApplicationLicense;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;
import com.dorvedex.chronolist.business.CdsTableBusiness;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;

import java.util.List;

import javax.persistence.Query;

import org.apache.log4j.Logger;

public class AppBusinessExtensionCxsApplicationLicense implements IBusinessExtensionCxsApplicationLicense   {
	// reference pour les log
	private static Logger logger = Logger.getLogger(AppBusinessExtensionCxsApplicationLicense.class);
	/**
	 * ------------------------------------------------------------------
	 * Permet d'obtenir une licence gratuite
	 * ------------------------------------------------------------------
	 */
	public CxsApplicationLicenseInfo getFreeLicense(String email,String appURL,CxfBusinessContext bc) throws CxfException {
		// A free license is never granted; every call fails with this exception.
		throw new CxfException("There is no free license for this application");
	}
    /**
     * ------------------------------------------------------------------
     * Charge les details d'une licence
     * ------------------------------------------------------------------
     */
    public void loadLicenseDetails(CxsApplicationLicenseInfo license,CxfBusinessContext bc) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[loadLicenseDetails]");
    	// The count runs only when a dynamic-table limit is set; otherwise the current-record map
    	// is left untouched.
    	if (license.getMaxRecords().get("cdsDynamicTable")!=null) {
			// on compte le nombre de records dans chaque table dynamique
			List<CdsTableInfo> dynamicTables=new CdsTableBusiness(bc).getList();
			// Holds the largest single table count, not a sum: tables of 12, 40 and 7 rows store
			// 40, and no tables store 0.
			int nbRecords=0;
			for (CdsTableInfo dynamicTable:dynamicTables) {
				if (dynamicTable.getNomDB()!=null) {
					try {
						// The table name is built from the application name, while the check above
						// is on the database name.
						Query query = bc.getJPA().getEM().createNativeQuery("Select count(1) from "+CxfCustomTableUtils.CHRONOLIST.getTableName(dynamicTable.getNomAPP()));
						int tableRecords=((Number)query.getSingleResult()).intValue();
						if (tableRecords>nbRecords) nbRecords=tableRecords;
					} catch(Exception ex) {
						// A table whose count fails is logged and skipped, so it never raises the
						// maximum.
						logger.warn("[loadCurrentLicenseDetails] "+ex.getMessage());
					}
				}
			}
			license.getCurrentRecords().put("cdsDynamicTable", nbRecords);
    	}
    }
}
