package com.jalreria.framework.test;

import com.jalreria.framework.business.CxsLangueBusiness;
import com.jalreria.framework.business.dao.mapping.DatabaseConfig;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.context.CxfPoolConfig;
import com.jalreria.framework.server.context.CxfSchemaContext;
import com.jalreria.framework.server.context.CxfServerConfig;
import com.jalreria.framework.server.context.CxfSessionContext;
import com.jalreria.framework.server.traduct.TraductServer;
import com.jalreria.framework.server.utils.CxfLogonUtils;
import com.jalreria.framework.server.utils.LiquibaseUtils;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;
import com.jalreria.framework.shared.info.CxsLangueInfo;
import com.jalreria.framework.shared.info.CxsRoleFonctionInfo;
import com.jalreria.framework.shared.info.CxuProfilInfo;

import java.io.File;
import java.util.Date;

/**
 * The schema context of the tests, behind the licence check: a licence info object built here is
 * handed to CxfSchemaContext.getInstance with a pool on the MariaDB database of the project
 * (cxdev; the system properties cx.test.db.url, cx.test.db.user, cx.test.db.password point it
 * elsewhere), then the shipped Liquibase changelogs bring the schema up to date.
 */
public final class CxfTestSchema {

	public static final String FRAMEWORK_MAPPING = "/com/jalreria/framework/business/dao/mapping/database.xml";

	private static CxfSchemaContext schemaContext;

	private CxfTestSchema() {
	}

	/** the schema context with the table mapping of the framework alone */
	public static CxfSchemaContext start() throws CxfException {
		return start(FRAMEWORK_MAPPING);
	}

	/**
	 * The schema context, created on the first call with the table mapping of the application
	 * (the changelogs and extensions of the application are registered by the caller before).
	 */
	public static synchronized CxfSchemaContext start(String appDatabaseMapping) throws CxfException {
		// Created once per JVM: later calls return the same context, whatever mapping they pass.
		if (schemaContext != null) {
			return schemaContext;
		}
		// A home directory already set is kept; target/cxhome is relative to the working
		// directory.
		if (CxfServerConfig.getInstance().getHomeDirectory() == null) {
			File home = new File("target/cxhome");
			home.mkdirs();
			CxfServerConfig.getInstance().setHomeDirectory(home.getAbsolutePath());
		}
		// The mapping is set before the schema context is created.
		DatabaseConfig.setAppConfig(appDatabaseMapping);

		// The system properties, when set, replace these database defaults.
		CxfPoolConfig poolConfig = new CxfPoolConfig(3, "com.mysql.cj.jdbc.Driver",
				System.getProperty("cx.test.db.url", "jdbc:mysql://127.0.0.1:3306/cxdev?useUnicode=true&characterEncoding=UTF-8&serverTimezone=UTC"),
				System.getProperty("cx.test.db.user", "cxdev"), System.getProperty("cx.test.db.password", "cxdev"));
		poolConfig.setPoolName("cxdev");

		CxsApplicationLicenseInfo licenseInfo = new CxsApplicationLicenseInfo();
		licenseInfo.setId(1);
		licenseInfo.setOwner("tests");
		licenseInfo.setLicenseKey("tests");
		licenseInfo.setCreatedDate(new Date());

		CxfSchemaContext context = CxfSchemaContext.getInstance(poolConfig, licenseInfo);
		// The context is kept in the static field only after the upgrade, so callers never get a
		// schema not yet upgraded; if the upgrade throws, the next call starts over.
		LiquibaseUtils.doUpgrade(context);
		context.refresh();
		schemaContext = context;
		return schemaContext;
	}

	/**
	 * A new session on the test schema, in French, for the profile the schema context uses for
	 * its own work (scheduler), with the language fr.
	 */
	public static CxfSessionContext newSessionContext() throws CxfException {
		// Each call gives a new session on the one shared schema context.
		CxfSessionContext sessionContext = new CxfSessionContext(new TraductServer("fr"), start());
		CxuProfilInfo profil = CxfLogonUtils.createSchedulerProfil();
		profil.setLangueAbrev("fr");
		sessionContext.setUser(profil);
		return sessionContext;
	}

	/** a new business context of a new session (newSessionContext) */
	public static CxfBusinessContext newBusinessContext() throws CxfException {
		return new CxfBusinessContext(newSessionContext());
	}

	/** the language fr of the test schema, added (as the default language) when missing */
	public static CxsLangueInfo french(CxfBusinessContext context) throws CxfException {
		CxsLangueBusiness langues = new CxsLangueBusiness(context);
		CxsLangueInfo french = langues.getFirst(new CxfCriteriaInfo("abreviation", "fr"));
		if (french == null) {
			french = new CxsLangueInfo();
			french.setAbreviation("fr");
			french.setDescription("Français");
			// Only a missing fr is created as the default; an existing fr keeps its flag.
			french.setTemDefault(1);
			langues.add(french);
		}
		return french;
	}

	/** a function of a role: a menu ("1"), an object ("CUDV" rights) or a setting */
	public static CxsRoleFonctionInfo fonction(String nom, String access) {
		CxsRoleFonctionInfo fonction = new CxsRoleFonctionInfo();
		fonction.setNom(nom);
		fonction.setAccess(access);
		return fonction;
	}
}
