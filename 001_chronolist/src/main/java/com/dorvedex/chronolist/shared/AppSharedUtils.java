/*
 * Holds the application's identity constants, admin object names, action names, configuration keys
 * and screen prefixes, and registers them with the framework's shared utilities. init maps
 * three-letter prefixes to admin object names, marks those objects as admin, declares two
 * application configurations, and then sets the name, ID, version, build, package, owner, website,
 * navigation XML and module short name. getAction derives a screen's action name from its type,
 * using the prefix constants declared here.
 */
package com.dorvedex.chronolist.shared;

import com.jalreria.framework.shared.CxfApplicationConfigurationInfo;
import com.jalreria.framework.shared.CxfApplicationConfigurations;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;

import java.util.Calendar;
import java.util.Date;

public class AppSharedUtils {
	// Application properties + release specifiques
	public static final String		APP_NAME						= "Chronolist";
	public static final String		APP_ID							= "Chronolist";

	public static final String		APP_VERSION						= "V1.4.8";
	public static final String		APP_BUILD_ID					= "V1.4.8-r04";
	public static final Date		APP_BUILD_DATE					= CxfSharedUtils.createDate(2015, Calendar.OCTOBER, 15, 12, 00);

	// Objets admin
	public static final String		CdsMenuOBJECT					= "cdsMenu";
	public static final String		CdsScreenOBJECT					= "cdsScreen";
	public static final String		CdsDBChangesOBJECT				= "cdsDBChanges";
	public static final String		CdsTableFieldOBJECT				= "cdsTableField";
	public static final String		CdsTableOBJECT					= "cdsTable";
	public static final String		CdsDynamicTableOBJECT			= "cdsDynamicTable";

	// Actions
	public static final String		ActionCdsRAZ					= "cdsRAZ";
	public static final String		ActionCdsImport					= "cdsImport";
	public static final String		ActionCdsExport					= "cdsExport";

	// Nom des AppConfig de l'appli serveur expose cote Client
	public static final String		ApplicationConfig_APP_NAME		= "cds.appConfig.name";
	public static final String		ApplicationConfig_APP_VERSION	= "cds.appConfig.version";

	// Req Parameters
	public static final String		ReqParam_UpdateSectionTitles	= "cds.req.screen.updateSectionTitles";

	// Menu users
	public static final String		CDS_MENU						= "cdsMenu.";
	public static final String		CDS_SCREEN						= "cdsScreen.";

	// Prefix menu wrapper screen
	public static final String		PREFIX_DYN_HTML					= "dynHtml";
	public static final String		PREFIX_DYN_CALENDAR				= "dynCalendar";

	/**
	 * Called from AppServerInit.init during server start.
	 */
	public static void init() {

		initPrefixToObjectName();
		initAdminObjectName();
		initAppConfigValues();

		CxfSharedUtils.setApplicationName(APP_NAME);
		CxfSharedUtils.setApplicationID(APP_ID);

		CxfSharedUtils.setApplicationVersion(APP_VERSION);
		CxfSharedUtils.setApplicationBuildID(APP_BUILD_ID);
		CxfSharedUtils.setApplicationBuildDate(APP_BUILD_DATE);
		CxfSharedUtils.setApplicationPackage("com.dorvedex.chronolist");

		CxfSharedUtils.setApplicationOwner("Sample Software");
		CxfSharedUtils.setApplicationWebSite("http://www.app-site.example");

		CxfSharedUtils.setNavigationXML("/com/dorvedex/chronolist/server/menus/navigation.xml");

		// Declaration du shortname module, pour afficher le bon title de l'ecran
		CxfSharedUtils.addModule("chronolist", APP_NAME);
	}

	/**
	 * Registers five object names as admin; CdsDynamicTableOBJECT is not among them.
	 */
	public static void initAdminObjectName() {
		CxfSharedUtils.addAdminObjectName(CdsTableOBJECT);
		CxfSharedUtils.addAdminObjectName(CdsTableFieldOBJECT);
		CxfSharedUtils.addAdminObjectName(CdsDBChangesOBJECT);
		CxfSharedUtils.addAdminObjectName(CdsMenuOBJECT);
		CxfSharedUtils.addAdminObjectName(CdsScreenOBJECT);
	}

	/**
	 * Maps each short prefix to an object name, for example "scr" to "cdsScreen".
	 */
	public static void initPrefixToObjectName() {
		CxfSharedUtils.addPrefixToObjectName("mnu", CdsMenuOBJECT);
		CxfSharedUtils.addPrefixToObjectName("scr", CdsScreenOBJECT);
		CxfSharedUtils.addPrefixToObjectName("dbc", CdsDBChangesOBJECT);
		CxfSharedUtils.addPrefixToObjectName("taf", CdsTableFieldOBJECT);
		CxfSharedUtils.addPrefixToObjectName("tab", CdsTableOBJECT);
	}

	/**
	 * Each configuration is declared with only its key; no value is set here.
	 */
	private static void initAppConfigValues() {

		CxfApplicationConfigurations.addConfiguration(new CxfApplicationConfigurationInfo(ApplicationConfig_APP_NAME) // "cds.appConfig.name"
		);

		CxfApplicationConfigurations.addConfiguration(new CxfApplicationConfigurationInfo(ApplicationConfig_APP_VERSION) // "cds.appConfig.version"
		);
	}

	/**
	 * For type 0, gives "dyn" plus the linked table's id (table 12 gives "dyn12"), or null when no
	 * table is linked. Type 1 gives "dynHtml" plus the screen id, so screen 7 gives "dynHtml7".
	 * Any other type gives "dynCalendar" plus the screen id. A null type throws a
	 * NullPointerException.
	 */
	public static String getAction(CdsScreenInfo screenInfo) {

		if (screenInfo.getType().intValue() == 0)
			return screenInfo.getCdsTable() != null ? "dyn" + screenInfo.getCdsTable().getId() : null;

		else if (screenInfo.getType().intValue() == 1)
			return PREFIX_DYN_HTML + screenInfo.getId();

		else
			return PREFIX_DYN_CALENDAR + screenInfo.getId();
	}

}
