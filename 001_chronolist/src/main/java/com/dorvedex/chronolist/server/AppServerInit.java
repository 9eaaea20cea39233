/*
 * Registers this application's configuration with the framework when the server starts: the DAO
 * mapping file, the Liquibase change log, the report definitions, the server and client
 * translation bundles, the shared application identity set by AppSharedUtils.init, and then the
 * application's own business extensions, each keyed by its framework interface. All steps share
 * one try block, so a failure in any step skips every step after it. The exception is only logged,
 * and init still logs "done" and returns normally.
 */
package com.dorvedex.chronolist.server;

import com.jalreria.framework.business.dao.mapping.DatabaseConfig;
import com.jalreria.framework.business.extensions.CxfBusinessExtensionFactory;
import com.jalreria.framework.business.extensions.IBusinessExtensionCxsApplicationLicense;
import com.jalreria.framework.business.extensions.IBusinessExtensionCxsApplicationVersion;
import com.jalreria.framework.business.extensions.IBusinessExtensionCxsMailType;
import com.jalreria.framework.business.extensions.IBusinessExtensionCxsProfil;
import com.jalreria.framework.business.extensions.IBusinessExtensionCxsRole;
import com.jalreria.framework.business.extensions.IBusinessExtensionLogonLogout;
import com.jalreria.framework.business.extensions.IBusinessExtensionSchemaContext;
import com.jalreria.framework.server.reporting.ReportsConfig;
import com.jalreria.framework.server.traduct.TraductServer;
import com.jalreria.framework.server.utils.LiquibaseUtils;
import com.dorvedex.chronolist.business.extensions.AppBusinessExtensionCxsApplicationLicense;
import com.dorvedex.chronolist.business.extensions.AppBusinessExtensionCxsApplicationVersion;
import com.dorvedex.chronolist.business.extensions.AppBusinessExtensionCxsMailType;
import com.dorvedex.chronolist.business.extensions.AppBusinessExtensionCxsProfil;
import com.dorvedex.chronolist.business.extensions.AppBusinessExtensionCxsRole;
import com.dorvedex.chronolist.business.extensions.AppBusinessExtensionLogonLogout;
import com.dorvedex.chronolist.business.extensions.AppBusinessExtensionSchemaContext;
import com.dorvedex.chronolist.shared.AppSharedUtils;

import org.apache.log4j.Logger;

/**
 * Holds no state apart from its logger, and its only method is static.
 */
public class AppServerInit {
	protected static Logger logger = Logger.getLogger(AppServerInit.class);

	public static void init() {

		logger.info("[init]");

		// Caller code gets no signal of a failure: a missing resource or a failing registration
		// stops the remaining steps silently, apart from the error log line.
		try {

			// Definir les mappings DAO utilises par l'application
			DatabaseConfig.setAppConfig("/com/dorvedex/chronolist/business/dao/mapping/database.xml");

			// Update synchro Base de donnees, avec Liquibase
			LiquibaseUtils.addAppDBChangeLog("com/dorvedex/chronolist/business/dao/mapping/chronolistDBChangeLog.xml");

			// Definir les reports utilises par l'application
			ReportsConfig.addAppReportFile("/com/dorvedex/chronolist/server/reporting/reports.xml");

			// Definir les bundle de traduction
			TraductServer.addServerBundle("com.dorvedex.chronolist.server.traduct.AppServer");
			TraductServer.addClientBundle("com.dorvedex.chronolist.client.traduct.AppConstants");

			// Sets the application name, IDs, version, admin object names, prefixes and
			// configuration keys. It runs after the translation bundles are declared and before
			// the extensions are bound.
			AppSharedUtils.init();

			// Definition de extensions customisees
			CxfBusinessExtensionFactory.set(IBusinessExtensionLogonLogout.class, new AppBusinessExtensionLogonLogout());
			// Each call pairs a framework extension interface with a new instance of this
			// application's implementation of it.
			CxfBusinessExtensionFactory.set(IBusinessExtensionCxsProfil.class, new AppBusinessExtensionCxsProfil());
			CxfBusinessExtensionFactory.set(IBusinessExtensionCxsApplicationLicense.class, new AppBusinessExtensionCxsApplicationLicense());
			CxfBusinessExtensionFactory.set(IBusinessExtensionCxsApplicationVersion.class, new AppBusinessExtensionCxsApplicationVersion());
			CxfBusinessExtensionFactory.set(IBusinessExtensionCxsRole.class, new AppBusinessExtensionCxsRole());
			CxfBusinessExtensionFactory.set(IBusinessExtensionSchemaContext.class, new AppBusinessExtensionSchemaContext());
			CxfBusinessExtensionFactory.set(IBusinessExtensionCxsMailType.class, new AppBusinessExtensionCxsMailType());

		}

		catch (Exception e) {
			// Only the message is logged, without the stack trace; an exception with no message
			// logs "null".
			logger.error("[init] Exception : " + e.getMessage());
		}

		logger.info("[init] done.");
	}

}
