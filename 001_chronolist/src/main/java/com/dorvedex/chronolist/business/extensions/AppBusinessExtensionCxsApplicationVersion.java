/*
 * Re-registers every dynamic table after an application upgrade. For each table from
 * CdsTableBusiness it prefixes the table's action name and maps that action to the translated
 * application name in the context's translations. It then builds a DynamicTableBusiness for the
 * table. Failures are only logged, so this step never makes the upgrade fail.
 */
package com.dorvedex.chronolist.business.extensions;

import com.jalreria.framework.business.extensions.IBusinessExtensionCxsApplicationVersion;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.dorvedex.chronolist.business.CdsTableBusiness;
import com.dorvedex.chronolist.business.DynamicTableBusiness;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;

import java.util.List;

import org.apache.log4j.Logger;

public class AppBusinessExtensionCxsApplicationVersion implements IBusinessExtensionCxsApplicationVersion {
	// reference pour les log
	private static Logger logger = Logger.getLogger(AppBusinessExtensionCxsApplicationVersion.class);
	/**
	 * --------------------------------------------------------------
	 * Effectue des operations apres une mise a jour de version d'appli
	 * -----------------------------------------------------------
	 */
	public void doAfterUpgrade(CxfBusinessContext bc) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doAfterUpgrade]");
		try {
			CdsTableBusiness tablesBusiness=new CdsTableBusiness(bc);
	       	List<CdsTableInfo> tableList=tablesBusiness.getList();
	       	if (tableList!=null) {
	       		for (CdsTableInfo dynamicTableInfo:tableList) {
	       			CxfSharedUtils.addPrefixToObjectName(CxfSharedUtils.getAction(dynamicTableInfo), CxfSharedUtils.getAction(dynamicTableInfo));
	   				bc.getTraduct().put(CxfSharedUtils.getAction(dynamicTableInfo), bc.getTraduct().getString(dynamicTableInfo.getNomAPP()));
					try {
						// The instance is built only for what its constructor does; if it fails,
						// the error is logged and the loop goes on with the next table.
						new DynamicTableBusiness(tablesBusiness.getBusinessContext(), dynamicTableInfo.getId());
					} catch(Exception e) {
						logger.warn("[doAfterUpgrade] Register error "+e.getMessage());
					}
	       		}
		   	}
		} catch(Exception e) {
			// Any other error, including one from the prefix or translation steps, stops the loop
			// and is only logged, so the caller still sees success.
			logger.warn("[doAfterUpgrade] "+e.getMessage());
		}
	}
}
