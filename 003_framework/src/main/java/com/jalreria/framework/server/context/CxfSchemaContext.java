/*
 * Builds and caches one server-side context per database pool, holding the entity manager factory,
 * database and report configuration, mail settings, the Quartz scheduler and the logon session
 * manager. getInstance creates a context the first time a pool name is seen. The private
 * constructor then runs a fixed startup sequence: directories, persistence, license, default
 * gallery resources, database configuration with its overrides and custom tables, reports, mail,
 * stored menus and dynamic tables, and last the scheduler and an optional extension hook. Most of
 * these steps go through a temporary business context, and refresh and doAfterUpgrade repeat parts
 * of the sequence later. removeInstance stops the scheduler and closes the factory.
 */
package com.jalreria.framework.server.context;

import com.jalreria.framework.business.CxsApplicationLicenseBusiness;
import com.jalreria.framework.business.CxsCustomMenuBusiness;
import com.jalreria.framework.business.CxsCustomTableBusiness;
import com.jalreria.framework.business.CxsOverridesBusiness;
import com.jalreria.framework.business.CxsProfilPreferenceBusiness;
import com.jalreria.framework.business.CxsReportBusiness;
import com.jalreria.framework.business.dao.mapping.DatabaseConfig;
import com.jalreria.framework.business.dao.utils.CxfEMF;
import com.jalreria.framework.business.extensions.CxfBusinessExtensionFactory;
import com.jalreria.framework.business.extensions.IBusinessExtensionSchemaContext;
import com.jalreria.framework.server.reporting.ReportsConfig;
import com.jalreria.framework.server.smtp.CxfMailConfig;
import com.jalreria.framework.server.traduct.TraductServer;
import com.jalreria.framework.server.utils.CxfGalleryUtils;
import com.jalreria.framework.server.utils.CxfLogonHTTPSession;
import com.jalreria.framework.server.utils.CxfLogonUtils;
import com.jalreria.framework.server.utils.CxfQuartz;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfAuthenticationException;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;
import com.jalreria.framework.shared.info.CxuProfilInfo;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Contexte d'un schéma, stocke les informations globales pour le serveur
 * de l'application.
 *
 */
public class CxfSchemaContext {

	private static Logger logger = Logger.getLogger(CxfSchemaContext.class);

	// Stockage des instances
	private static Map<String, CxfSchemaContext> instances = new HashMap<String, CxfSchemaContext>();
	private final CxfEMF emf;

	// Configuration du serveur
	private final DatabaseConfig databaseConfig;
private CxsApplicationLicenseInfo applicationLicenseInfo = null;

	// Configuration
	private CxfQuartz quartz;
	private ReportsConfig reportsConfig;
	private CxfMailConfig mailConfig;

	// Session on going
	private CxfLogonHTTPSession sessionsManager;


	// Directories

	private CxfSchemaDirectories directories;

	/**
	 * Retourne le contexte du pool, en le créant s'il n'existe pas encore.
	 *
	 * @throws CxfException
	 */
	public static CxfSchemaContext getInstance(CxfPoolConfig poolConfig, CxsApplicationLicenseInfo licenseInfo) throws CxfException {

		// A null pool config is cached under the null key, which HashMap accepts.
		String key = poolConfig != null ? poolConfig.getPoolName() :	null;
		CxfSchemaContext schemaContext = instances.get(key);
		// The license argument is used only when the context is created; a cached context keeps
		// the license it was built with.
		if (schemaContext == null) {
			schemaContext = new CxfSchemaContext(poolConfig, licenseInfo);
			instances.put(key, schemaContext);
		}

		return schemaContext;
	}

	public static CxfSchemaContext getInstance(String poolConfigName) {

		// Check empty string
		if (poolConfigName != null && poolConfigName.isEmpty()) {
 poolConfigName = null;
		}

		// Get server Context
		return instances.get(poolConfigName);
	}

	public static void removeInstance(String poolName) {
		// Only a registered context is closed; an unknown name does nothing.
		CxfSchemaContext schemaContext = instances.remove(poolName);
		if (schemaContext != null) {
 schemaContext.close();
		}
	}

	/**
	 * Private constructor
	 * @throws CxfException
	 */
	private CxfSchemaContext(CxfPoolConfig poolConfig, CxsApplicationLicenseInfo licenseInfo) throws CxfException {

		logger.info("[CxfSchemaContext] loading persistence.xml...");
		// Initialisation des chemins du contexte
		directories = new CxfSchemaDirectories(poolConfig != null ? poolConfig.getPoolName() : null);

		// Create db1 emf
		emf = new CxfEMF(poolConfig);
		// The factory is obtained with the directories, which is why they must be set first; the
		// entity manager created here is not kept.
		emf.get(directories).createEntityManager();
		logger.info("[CxfSchemaContext] Schema URL : " + getPoolConfig().getUrl());

		// Load Application License
		if (licenseInfo == null) {
			// Reads the license file only when the caller passes no license.
			licenseInfo = CxsApplicationLicenseBusiness.readLicenseFile();
		}
		setApplicationLicenseInfo(licenseInfo);

		// Chargement des ressources par défaut (images...)
		CxfGalleryUtils.loadDefault(directories);

		// Create business context
		CxfBusinessContext businessContext = getBusinessContext();

		// Database & Reports
		databaseConfig = new DatabaseConfig();
		// Overrides and custom-table settings are loaded after this base load; refresh later
		// repeats those two steps but not this one.
		databaseConfig.loadConfig();
		loadDBConfigOverrides(businessContext);
		loadDBCustomTables(businessContext);
		reportsConfig = new ReportsConfig().loadConfig(directories);

		// Mail server
		mailConfig = CxfServerConfig.getInstance().getMailConfig();
		// The server-wide mail settings are the default, replaced only when the profile
		// preferences return a non-null application mail config.
		loadMailConfig(businessContext);

		// Load database
		verifyInternalReports(businessContext);
		loadMenuXml2Db(businessContext);
		initDynamicTables(businessContext);

		// Scheduler Quartz
		try {
			// A scheduler failure is logged and does not stop construction, so the context can
			// exist without a running scheduler; quartz stays null if the CxfQuartz constructor
			// itself throws.
			quartz = new CxfQuartz(this);
			getQuartz().startScheduler();
		} catch (Exception e) {
			logger.error("[CxfSchemaContext] Start Quartz Scheduler");
		}

		// Business extension hook
		IBusinessExtensionSchemaContext extension = CxfBusinessExtensionFactory.get(IBusinessExtensionSchemaContext.class);
		if (extension != null) {
			try {
				// Runs last, after every other startup step; an exception here is logged as a
				// warning and does not fail creation.
				extension.doAfterNew(this);
			} catch (Exception e) {
				logger.warn("[CxfSchemaContext]", e);
			}
		}
	}

	public CxfEMF getEmf() {
		return emf;
	}

	public String getSchemaName() {
		return getPoolConfig().getPoolName();
	}

	public CxfPoolConfig getPoolConfig() {
		return emf.getPoolConfig();
	}

	public DatabaseConfig getDatabaseConfig() {
		return this.databaseConfig;
	}

	public CxfMailConfig getAppMailConfig() {
		return this.mailConfig;
	}

	public CxsApplicationLicenseInfo getApplicationLicenseInfo() {
		return applicationLicenseInfo;
	}

	public void setApplicationLicenseInfo(CxsApplicationLicenseInfo applicationLicenseInfo) {
		this.applicationLicenseInfo = applicationLicenseInfo;
	}

	public CxfSchemaDirectories getDirectories() {
		return this.directories;
	}

	public CxfQuartz getQuartz() {
		return this.quartz;
	}

	public ReportsConfig getReportsConfig() {
		return this.reportsConfig;
	}

	private CxfBusinessContext getBusinessContext() {
		// Each call builds a fresh context whose user is the scheduler profile and whose
		// translations are French; the constructor and refresh use it so their database work runs
		// as that profile.
		CxuProfilInfo profilInfo = CxfLogonUtils.createSchedulerProfil();
		CxfSessionContext tempContext =  new CxfSessionContext(this);
		tempContext.setTraduct(new TraductServer("fr"));
		tempContext.setUser(profilInfo);
		return new CxfBusinessContext(tempContext);
	}

	/**
	 * Ajoute les rapports par défaut.
	 * @param pBusinessContext
	 */
	private void verifyInternalReports(CxfBusinessContext pBusinessContext) {
		if (logger.isDebugEnabled()) {
 logger.debug("[verifyInternalReports]");
		}
		// Like the other load helpers, this swallows every exception and logs the message, at warn
		// level, only when debug logging is on, so at other levels a failed step goes unreported
		// and startup continues.
		try {
			CxsReportBusiness cxsReportBusiness = new CxsReportBusiness(pBusinessContext);
			cxsReportBusiness.verifyInternalReports();
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
 logger.warn("[verifyInternalReports]" + e.getMessage());
			}
		}
	}

	/**
	 * Création des tables dynamiques source
	 *
	 * @param pBusinessContext
	 */
	private void initDynamicTables(CxfBusinessContext pBusinessContext) {
		if (logger.isDebugEnabled()) {
 logger.debug("[initDynamicTables]");
		}
		try {
			CxsCustomTableBusiness daoDynamicTablesTableLevel2 = new CxsCustomTableBusiness(pBusinessContext);
			daoDynamicTablesTableLevel2.initDynamicTables();
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
 logger.warn("[initDynamicTables]" + e.getMessage());
			}
		}
	}

	/**
	 * Recharge les menus depuis le XML file
	 *
	 * @param pBusinessContext
	 */
	private void loadMenuXml2Db(CxfBusinessContext pBusinessContext) {
		if (logger.isDebugEnabled()) {
 logger.debug("[loadMenuXml2Db]");
		}
		try {
			CxsCustomMenuBusiness menuBusiness = new CxsCustomMenuBusiness(pBusinessContext);
			menuBusiness.updateFromXML("app.menus.default", CxfSharedUtils.getMenuXML());
			menuBusiness.updateFromXML("app.navigation.default", CxfSharedUtils.getNavigationXML());
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
 logger.warn("[loadMenuXml2Db]" + e.getMessage());
			}
		}
	}

	/**
	 * Charge les overides DB.
	 *
	 * @param pBusinessContext
	 */
	private void loadDBConfigOverrides(CxfBusinessContext pBusinessContext) {
		if (logger.isDebugEnabled()) {
 logger.debug("[loadDBConfigOverrides]");
		}
		try {
			CxsOverridesBusiness daoDatabaseOverrides = new CxsOverridesBusiness(pBusinessContext);
			daoDatabaseOverrides.loadOverrides();
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
 logger.warn("[loadDBConfigOverrides]" + e.getMessage());
			}
		}
	}

	/**
	 * Charge la configuration des tables personnalisées.
	 *
	 * @param pBusinessContext
	 */
	private void loadDBCustomTables(CxfBusinessContext pBusinessContext) {
		if (logger.isDebugEnabled()) {
 logger.debug("[loadDBCustomTables]");
		}
		try {
			CxsCustomTableBusiness daoDynamicTables = new CxsCustomTableBusiness(pBusinessContext);
			daoDynamicTables.loadConfig();
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
 logger.warn("[loadDBCustomTables]" + e.getMessage());
			}
		}
	}


	/** Load the application mail config, if one is defined */
	private void loadMailConfig(CxfBusinessContext pBusinessContext) {
		if (logger.isDebugEnabled()) {
 logger.debug("[loadMailConfig]");
		}
		try {
			CxsProfilPreferenceBusiness daoProfilPreferenceBusiness = new CxsProfilPreferenceBusiness(pBusinessContext);
			CxfMailConfig appMailConfig = daoProfilPreferenceBusiness.getAppMailConfig();
			if (appMailConfig != null) {
 mailConfig = appMailConfig;
			}
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
 logger.warn("[loadMailConfig]" + e.getMessage());
			}
		}
	}

	/** Close the serversession. Stop the scheduler & close EM */
	private void close() {
		try {
			// Any failure here, including a scheduler that was never created, is caught and
			// logged, so the factory below is still closed.
			getQuartz().stopScheduler();
		} catch (Exception e) {
			logger.error("[destroy] Stop Quartz Scheduler : " + e.getMessage());
		}
		getEmf().close();
	}


	/** refresh Database config */
	public void refresh() {
		// Reapplies overrides and custom-table settings to the existing DatabaseConfig; reports,
		// menus and mail are not reloaded.
		CxfBusinessContext pBusinessContext = getBusinessContext();
		loadDBConfigOverrides(pBusinessContext);
		loadDBCustomTables(pBusinessContext);
	}

	/** After an upgrade, if some configuration must be modified */
	public void doAfterUpgrade(CxfBusinessContext pBusinessContext) {
		// Repeats the last three database steps of startup, using the caller's business context
		// instead of the scheduler one.
		verifyInternalReports(pBusinessContext);
		loadMenuXml2Db(pBusinessContext);
		initDynamicTables(pBusinessContext);
	}


	public synchronized void registerLogon(CxfSessionContext pSessionContext, HttpSession session) throws CxfAuthenticationException {
		// The session manager is created on the first logon; both this method and registerLogout
		// lock this context, so creating and using the manager never overlap.
		if (sessionsManager == null) {
			sessionsManager = new CxfLogonHTTPSession();
		}
		sessionsManager.validateLogon(pSessionContext, session);
	}


	public synchronized void registerLogout(HttpSession session) {
		// A logout before any logon has nothing to undo.
		if (sessionsManager == null) {
 return ;
		}
		sessionsManager.logout(session);
	}
}
