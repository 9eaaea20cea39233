/*
 * Sets up the client side of the application. init registers list-view, extension-view,
 * specific-view and data-source factories under string keys, then adds an about-box module entry
 * and help pages. initDynamicAllViewsFactory adds further factories from user-defined screens: it
 * fetches all menus, and in that callback fetches the table-type screens and all tables. Each
 * screen goes through loadScreenInfo, which picks factories by screen type and recursively loads
 * the screens of a child table. Every fetch is asynchronous, so dynamic factories appear only as
 * their callbacks return.
 */
package com.dorvedex.chronolist.client;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.data.CxfHelpSystem;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.portlet.BaseChartPortletProperties;
import com.jalreria.framework.client.portlet.CrossTabPortletProperties;
import com.jalreria.framework.client.portlet.GeoPortletProperties;
import com.jalreria.framework.client.portlet.ListPortletProperties;
import com.jalreria.framework.client.portlet.PiePortletProperties;
import com.jalreria.framework.client.portlet.TimeCrossTabPortletProperties;
import com.jalreria.framework.client.views.ExtensionViewFactory;
import com.jalreria.framework.client.windows.WinAbout;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.dorvedex.chronolist.client.business.CdsDBChangesDS;
import com.dorvedex.chronolist.client.business.CdsMenuDS;
import com.dorvedex.chronolist.client.business.CdsScreenDS;
import com.dorvedex.chronolist.client.business.CdsTableDS;
import com.dorvedex.chronolist.client.business.CdsTableFieldDS;
import com.dorvedex.chronolist.client.business.DynamicTableDS;
import com.dorvedex.chronolist.client.business.tabViews.CdsExportView;
import com.dorvedex.chronolist.client.business.tabViews.CdsImportView;
import com.dorvedex.chronolist.client.business.tabViews.CdsMenuView;
import com.dorvedex.chronolist.client.business.tabViews.CdsRAZView;
import com.dorvedex.chronolist.client.business.tabViews.ExtensionViewBaseChartPortletProperties;
import com.dorvedex.chronolist.client.business.tabViews.ExtensionViewCrossTabPortletProperties;
import com.dorvedex.chronolist.client.business.tabViews.ExtensionViewCxsAlertGenerator;
import com.dorvedex.chronolist.client.business.tabViews.ExtensionViewCxsApplicationLicense;
import com.dorvedex.chronolist.client.business.tabViews.ExtensionViewCxsMailType;
import com.dorvedex.chronolist.client.business.tabViews.ExtensionViewCxsProfil;
import com.dorvedex.chronolist.client.business.tabViews.ExtensionViewCxsRole;
import com.dorvedex.chronolist.client.business.tabViews.ExtensionViewCxsUnivers;
import com.dorvedex.chronolist.client.business.tabViews.ExtensionViewGeoPortletProperties;
import com.dorvedex.chronolist.client.business.tabViews.ExtensionViewListPortletProperties;
import com.dorvedex.chronolist.client.business.tabViews.ExtensionViewPiePortletProperties;
import com.dorvedex.chronolist.client.business.tabViews.ExtensionViewTimeCrossTabPortletProperties;
import com.dorvedex.chronolist.client.business.tabViews.TabViewCdsScreen;
import com.dorvedex.chronolist.client.business.tabViews.TabViewCdsTable;
import com.dorvedex.chronolist.client.business.tabViews.TabViewCdsTableField;
import com.dorvedex.chronolist.shared.AppSharedUtils;
import com.dorvedex.chronolist.shared.info.CdsMenuInfo;
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;

public class AppClientInit {
	/**
	 * Keys shared with other client code: three event names and a setting key for the personnel
	 * table.
	 */
	public static final String	EVENT_ALERT_UPDATE_TABLES = "eventAlertTables";
	public static final String	EVENT_UPDATE_TABLES_DONE = "eventTablesUpdated";
	public static final String	EVENT_RELOAD_DYNAMIC_MENU = "eventReloadDynamicMenu";
	public static final String	PERSONNEL_TABLE_ID_KEY = "cl.personnelTableId";

	/**
	 * Initialise les fabriques de la version standard (cxs*) et spécifique
	 */
	static public void init() {
		AppSharedUtils.init();
		initAllViewsFactory();
		initSpecifiqueViewFactory();
		initDSFactory();
		WinAbout.modules.put("Chronolist", "V1.4.8");
		// Ties the three cds keys registered by the factories below to the same tutorial PDF, each
		// with its own number argument.
		CxfHelpSystem.addPage("cdsTable", "tutorial_1.pdf", 6);
		CxfHelpSystem.addPage("cdsScreen", "tutorial_1.pdf", 15);
		CxfHelpSystem.addPage("cdsMenu", "tutorial_1.pdf", 19);
	}

	/***
	 * Fabriques des vues de liste et des vues d'extension
	 */
	private static void initAllViewsFactory() {
		// Surcharge de la vue par defaut
		CxfDSUtils.addAllViewFactory("cdsScreen", TabViewCdsScreen.getAllViewFactory());
		// These three keys match those passed to addDSFactory in initDSFactory, so each list view
		// pairs with the data source registered under the same name.
		CxfDSUtils.addAllViewFactory("cdsTableField", TabViewCdsTableField.getAllViewFactory());
		CxfDSUtils.addAllViewFactory("cdsTable", TabViewCdsTable.getAllViewFactory());
		// Vues d'extension
		ExtensionViewFactory.set("cxsProfil", new ExtensionViewCxsProfil());
		ExtensionViewFactory.set("cxsRole", new ExtensionViewCxsRole());
		ExtensionViewFactory.set("cxsUnivers", new ExtensionViewCxsUnivers());
		ExtensionViewFactory.set("cxsApplicationLicense", new ExtensionViewCxsApplicationLicense());
		ExtensionViewFactory.set("cxsMailType", new ExtensionViewCxsMailType());
		ExtensionViewFactory.set("cxsAlertGenerator", new ExtensionViewCxsAlertGenerator());
		// Vues d'extension des portlets
		ExtensionViewFactory.set(PiePortletProperties.class.getName(), new ExtensionViewPiePortletProperties());
		// Portlet extension views are keyed by the fully qualified class name of each portlet
		// properties type, so moving or renaming a properties class changes its key.
		ExtensionViewFactory.set(BaseChartPortletProperties.class.getName(), new ExtensionViewBaseChartPortletProperties());
		ExtensionViewFactory.set(ListPortletProperties.class.getName(), new ExtensionViewListPortletProperties());
		ExtensionViewFactory.set(TimeCrossTabPortletProperties.class.getName(), new ExtensionViewTimeCrossTabPortletProperties());
		ExtensionViewFactory.set(CrossTabPortletProperties.class.getName(), new ExtensionViewCrossTabPortletProperties());
		ExtensionViewFactory.set(GeoPortletProperties.class.getName(), new ExtensionViewGeoPortletProperties());
	}

	/***
	 * Fabriques des vues spécifiques
	 */
	private static void initSpecifiqueViewFactory() {
		// cdsMenu and cdsDBChanges also get data-source factories in initDSFactory, while cdsRAZ,
		// cdsImport and cdsExport get none here.
		CxfDSUtils.addSpecifiqueViewFactory("cdsDBChanges", new CdsDBChangesView.Factory());
		CxfDSUtils.addSpecifiqueViewFactory("cdsMenu", new CdsMenuView.Factory());
		CxfDSUtils.addSpecifiqueViewFactory("cdsRAZ", new CdsRAZView.Factory());
		CxfDSUtils.addSpecifiqueViewFactory("cdsImport", new CdsImportView.Factory());
		CxfDSUtils.addSpecifiqueViewFactory("cdsExport", new CdsExportView.Factory());
	}

	/**
	 * Fabriques des DataSources
	 */
	private static void initDSFactory() {
		CxfDSUtils.addDSFactory("cdsMenu", new CdsMenuDS.Factory());
		CxfDSUtils.addDSFactory("cdsScreen", new CdsScreenDS.Factory());
		CxfDSUtils.addDSFactory("cdsDBChanges", new CdsDBChangesDS.Factory());
		CxfDSUtils.addDSFactory("cdsTableField", new CdsTableFieldDS.Factory());
		CxfDSUtils.addDSFactory("cdsTable", new CdsTableDS.Factory());
	}

	/***
	 * Initialisation des fabriques dynamiques
	 */
	public static void initDynamicAllViewsFactory() {
		// Returns at once when CxfClientUtils.mustReorg() is true, leaving only the static
		// factories from init registered.
		if ( CxfClientUtils.mustReorg() )
			return;

		// On charge le menu complet
		final CdsMenuDS	cdsMenuDS = CdsMenuDS.getInstance();
		// A null criteria fetches every menu. The screen and table fetches below start only inside
		// this success callback, after the menu list has arrived.
		cdsMenuDS.fetchData(null, new CxfDSCallback() {

			@Override
			protected void doOnSuccess(DSResponse response) {
				// Menu records without a screen are harmless: loadScreenInfo returns on a null
				// screen.
				if ( response.getData() != null ) {
					for (Record record : response.getData()) {
						CdsMenuInfo	cdsMenuInfo = new CdsMenuInfo();
						cdsMenuDS.copyValues(record, cdsMenuInfo);
						CdsScreenInfo	screenInfo = cdsMenuInfo.getScreen();
						loadScreenInfo(screenInfo);
					}
				}
				// Recherche des ecran orphelin
				final CdsScreenDS	cdsScreenDS = CdsScreenDS.getInstance();
				// Loads every screen with scr_type 0, the table type tested in loadScreenInfo,
				// whether or not a menu points to it.
				cdsScreenDS.fetchData(new AdvancedCriteria("scr_type", OperatorId.EQUALS, Integer.valueOf(0)), new CxfDSCallback() {

					@Override
					protected void doOnReturnData(Record[] data) {
						for (Record record : data) {
							CdsScreenInfo	screenInfo = new CdsScreenInfo();
							cdsScreenDS.copyValues(record, screenInfo);
							loadScreenInfo(screenInfo);
						}
					}
				});
				// On charge les table
				CdsTableDS	cdsTableDS = CdsTableDS.getInstance();
				// Calls DynamicTableDS.getInstance for each tab_id and discards the result, so
				// only the call's effect matters; this fetch and the screen fetch above run with
				// no order between them.
				cdsTableDS.fetchData(null, new CxfDSCallback() {

					@Override
					protected void doOnReturnData(Record[] data) {
						for (Record tableRecord : data) {
							DynamicTableDS.getInstance(tableRecord.getAttributeAsInt("tab_id"));
						}
					}

				});
			}
		});
	}

	/**
	 * Chargement d'un Ecran
	 * 
	 * @param screenInfo
	 */
	public static void loadScreenInfo(CdsScreenInfo screenInfo) {
		// A menu may carry no screen, so null is accepted and ignored; getType() is unboxed, so
		// any other screen must carry a type.
		if ( screenInfo == null )
			return;
		
		// Type 0 : table, 1 : HTML, 2 : calendrier
		if ( screenInfo.getType().intValue() == 0 ) {
			// For a table screen, the action name from AppSharedUtils.getAction is the single key
			// for the name prefix, the all-view factory and the data-source factory.
			CxfSharedUtils.addPrefixToObjectName(AppSharedUtils.getAction(screenInfo), 
											AppSharedUtils.getAction(screenInfo));
			CxfDSUtils.addAllViewFactory(AppSharedUtils.getAction(screenInfo), DynamicAllViewsFactory.createInstance(screenInfo));
			// The data-source factory is looked up by screen id right after createInstance was
			// called for the same screen on the line above.
			CxfDSUtils.addDSFactory(AppSharedUtils.getAction(screenInfo), DynamicAllViewsFactory.getInstance(screenInfo.getId()));
			// A type 0 screen must also have a non-null cdsTable, since its id and child table id
			// are read here.
			DynamicTableDS.getInstance(screenInfo.getCdsTable().getId());
			
			// On recherche les enfants
			if ( screenInfo.getCdsTable().getChildTableId() != null ) {
				final CdsScreenDS	cdsScreenDS = CdsScreenDS.getInstance();
				cdsScreenDS.fetchData(new AdvancedCriteria(OperatorId.AND, new AdvancedCriteria[] {new AdvancedCriteria("tab_id", OperatorId.EQUALS, screenInfo.getCdsTable().getChildTableId()),new AdvancedCriteria("scr_type", OperatorId.EQUALS, Integer.valueOf(0))}), new CxfDSCallback() {

					@Override
					protected void doOnReturnData(Record[] data) {
						for (Record record : data) {
							CdsScreenInfo	screenInfo = new CdsScreenInfo();
							cdsScreenDS.copyValues(record, screenInfo);
							loadScreenInfo(screenInfo);
						}
					}
				});
			}			
		} else if ( screenInfo.getType().intValue() == 1 ) {
			// Types 1 and 2 get only a specific view factory keyed by the action, with no
			// data-source factory; a type 3 screen, for example, registers nothing.
			CxfDSUtils.addSpecifiqueViewFactory(AppSharedUtils.getAction(screenInfo), DynamicHTMLView.getViewFactory(screenInfo));
		} else if ( screenInfo.getType().intValue() == 2 ) {
			CxfDSUtils.addSpecifiqueViewFactory(AppSharedUtils.getAction(screenInfo), DynamicCalendarView.getViewFactory(screenInfo));
		}
		
		
	}
}
