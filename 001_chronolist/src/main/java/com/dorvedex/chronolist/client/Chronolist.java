/*
 * Client entry point that wires up event-bus listeners and then builds the layout around a menu
 * the server generates. At startup it subscribes to three topics for config changes, table upgrade
 * alerts and menu reloads. A layout reload first asks the server to initialise a table and stores
 * the returned id. It then applies the configured name and version, and loads the dynamic menu,
 * either into the tablet menu pages or into section 0 of the navigation tile. Action ids starting
 * with "dyn" are resolved to a screen record, which is loaded and then published as a main action
 * with its menu title.
 */
package com.dorvedex.chronolist.client;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.CxfEntryPoint;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.eventbus.Subscription;
import com.jalreria.framework.client.eventbus.TopicSubscriber;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSRequest;
import com.jalreria.framework.client.menus.CXMainAction;
import com.jalreria.framework.client.menus.CXNavigationClickHandler;
import com.jalreria.framework.client.menus.CxfMenuRecord;
import com.jalreria.framework.client.menus.iphone.AbstractMenuPage;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.MenusTile;
import com.jalreria.framework.client.widgets.NavigationStackSection;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.Scheduler;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.dorvedex.chronolist.client.business.CdsMenuDS;
import com.dorvedex.chronolist.client.business.CdsScreenDS;
import com.dorvedex.chronolist.client.business.CdsTableDS;
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;

/**
 * Point d'entrée du client Chronolist.
 */
public class Chronolist extends CxfEntryPoint implements EntryPoint {

	/**
	 * Tag put on navigation section 0 so that a later reload recognises the old dynamic menu and
	 * removes it before inserting the new one.
	 */
	private static final String DYNAMIC_MENU_ID = "DYNAMIC_MENU_ID";

	protected void doAppInitialisations() {
		AppClientInit.init();

		CxfEventBus.subscribe("appConfig", new TopicSubscriber<Void>() {
			@Override
			public void onEvent(Subscription subscription, Void event) {
				appConfigChanged();
			}
		});

		CxfEventBus.subscribe("eventAlertTables", new TopicSubscriber<Void>() {
			@Override
			public void onEvent(Subscription subscription, Void event) {
				alertUpdateTables();
			}
		});

		CxfEventBus.subscribe("eventReloadDynamicMenu", new TopicSubscriber<Void>() {
			@Override
			public void onEvent(Subscription subscription, Void event) {
				// Passing false means a menu reload requested through the bus skips the table
				// upgrade check.
				reloadDynamicMenu(false);
			}
		});
	}

	@Override
	protected void reloadLayout() {
		// When mustReorg is true, the table initialisation, the name and version settings and the
		// dynamic menu are all skipped, and only the base layout is reloaded.
		if (CxfClientUtils.mustReorg()) {
			super.reloadLayout();
			return;
		}

		CdsTableDS.getInstance().getServiceAsync().initPersonnelTable(new CxfAsyncCallback<Integer>() {
			@Override
			protected void doOnSuccess(Integer tableDescId) {
				// The id is stored before reloadMonLayout runs; that method is reached only from
				// this success handler.
				CxfClientUtils.setAttribute("cl.personnelTableId", tableDescId);
				reloadMonLayout();
			}
		});
	}

	private void reloadMonLayout() {
		String appName = CxfClientUtils.getAppConfig("cds.appConfig.name");
		// An empty value or "0" leaves the current name untouched, whereas appConfigChanged
		// replaces such values with defaults.
		if (appName != null && appName.length() > 0 && !"0".equals(appName))
			CxfSharedUtils.setApplicationName(appName);

		String appVersion = CxfClientUtils.getAppConfig("cds.appConfig.version");
		if (appVersion != null && appVersion.length() > 0 && !"0".equals(appVersion))
			CxfSharedUtils.setApplicationVersion(appVersion);

		AppClientInit.initDynamicAllViewsFactory();
		super.reloadLayout();
		// True makes the first menu load end with the table upgrade check.
		reloadDynamicMenu(true);
	}

	protected void reloadDynamicMenu(final boolean isFirstTimeLoadded) {
		CdsMenuDS.getInstance().getServiceAsync().getDynamicMenu(new CxfAsyncCallback<XMLMenuDesc>() {
			@Override
			protected void doOnSuccess(final XMLMenuDesc result) {
				final CXNavigationClickHandler navigationClickHandler = new CXNavigationClickHandler();
				final CxfMenuRecord mainMenuRecord = MenusTile.toMenuRecord(result);
				boolean isAdmin = (CxfClientUtils.getConnectedUser() != null && CxfClientUtils.getConnectedUser().isAdmin());

				if (isAdmin) {
					// Every menu name gets the right "1", so enableRecords below enables every
					// entry for an admin.
					addRightsToAllMenus(mainMenuRecord);
				}

				// On tablets the menu goes to the menu pages only, so no navigation section is
				// built and no upgrade check runs, even on the first load.
				if (CxfClientUtils.isTablet()) {
					AbstractMenuPage.addMainMenu(result);
					AbstractMenuPage.setStartMenu(result.getId());
					AbstractMenuPage.setRootIcon(result.getIcon());
				} else {
					// Deferred to run after the current event handling; if navigationTile is still
					// null, the user sees a message and the menu is not shown.
					Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
						public void execute() {
							if (navigationTile == null) {
								CxfClientUtils.say("Navigation not ready !");
								return;
							}
							// Dropping the previous dynamic section keeps repeated reloads from
							// stacking copies of the menu.
							if ((DYNAMIC_MENU_ID.equalsIgnoreCase(navigationTile.getSectionId(0))))
								navigationTile.removeSection(0);

							// The section is titled with the current application name;
							// appConfigChanged renames it later if the config changes.
							NavigationStackSection menuDynamique = navigationTile.insert(0, CxfSharedUtils.getApplicationName(), mainMenuRecord,
									navigationClickHandler, false, false);
							menuDynamique.openFirst();
							navigationTile.expandNavSection(0);
							navigationTile.setSectionId(0, DYNAMIC_MENU_ID);

							navigationTile.enableRecords(CxfClientUtils.getConnectedUser().getRights());

							if (isFirstTimeLoadded)
								alertUpdateTables();
						}
					});
				}
			}
		});
	}

	/**
	 * Depth-first recursion that changes the connected user's rights map; children that are not
	 * CxfMenuRecord, and their subtrees, are skipped.
	 */
	private void addRightsToAllMenus(CxfMenuRecord mainMenuRecord) {
		CxfClientUtils.getConnectedUser().getRights().put(mainMenuRecord.getName(), "1");

		if (mainMenuRecord.getChildren() != null) {
			for (Record sousMenuRecord : mainMenuRecord.getChildren()) {
				if (sousMenuRecord instanceof CxfMenuRecord)
					addRightsToAllMenus((CxfMenuRecord) sousMenuRecord);
			}
		}
	}

	@Override
	protected boolean doCanDisplayMenu(boolean isAdmin, String menuId) {
		if (!isAdmin) {
			if ("n.chronolist".equals(menuId) || "m.chronolist".equals(menuId))
				return false;
		}

		return super.doCanDisplayMenu(isAdmin, menuId);
	}

	/**
	 * Falls back to "Chronolist" and "V1.4.8" when a value is missing, empty or "0". It sets both
	 * values before publishing "appNameVersion", then renames section 0 only if it holds the
	 * dynamic menu.
	 */
	private void appConfigChanged() {
		String appName = CxfClientUtils.getAppConfig("cds.appConfig.name");
		if (appName == null || appName.length() == 0 || "0".equals(appName))
			appName = "Chronolist";

		String appVersion = CxfClientUtils.getAppConfig("cds.appConfig.version");
		if (appVersion == null || appVersion.length() == 0 || "0".equals(appVersion))
			appVersion = "V1.4.8";

		CxfSharedUtils.setApplicationName(appName);
		CxfSharedUtils.setApplicationVersion(appVersion);
		CxfEventBus.publish("appNameVersion");

		if (navigationTile != null && DYNAMIC_MENU_ID.equals(navigationTile.getSectionId(0)))
			navigationTile.setSectionTitle(0, appName);
	}

	protected void alertUpdateTables() {
		CdsTableDS.getInstance().getServiceAsync().mustUpgrade(new CxfAsyncCallback<Boolean>() {
			@Override
			protected void doOnSuccess(Boolean result) {
				// A translated warning is shown only when the server answers true.
				if (result)
					CxfClientUtils.say(CxfTraductClient.getString("cdsTable.tableMustUpgrade"));
			}
		});
	}

	/**
	 * The longer prefixes must be tested before plain "dyn", which they also start with. For
	 * example, "dynHtml12" looks up screen "12", "dynCalendar7" looks up screen "7", and "dyn5"
	 * looks for a screen with scr_type 0 on table "5".
	 */
	protected void doLoadActionById(final String actionId) {
		AdvancedCriteria fetchScreen = null;
		if (actionId.startsWith("dynHtml")) {
			String screenId = actionId.substring("dynHtml".length());
			fetchScreen = CdsScreenDS.getInstance().getFindByIdCriteria(screenId);
		} else if (actionId.startsWith("dynCalendar")) {
			String screenId = actionId.substring("dynCalendar".length());
			fetchScreen = CdsScreenDS.getInstance().getFindByIdCriteria(screenId);
		} else {
			String tableId = actionId.substring("dyn".length());
			fetchScreen = new AdvancedCriteria(OperatorId.AND, new AdvancedCriteria[] {
					new AdvancedCriteria("scr_type", OperatorId.EQUALS, Integer.valueOf(0)),
					new AdvancedCriteria("tab_id", OperatorId.EQUALS, tableId) });
		}

		CdsScreenDS.getInstance().fetchData(fetchScreen, new CxfDSCallback() {
			protected void doOnReturnData(final Record[] result) {
				final CdsScreenInfo screenInfo = new CdsScreenInfo();
				// Only the first returned record is used.
				CdsScreenDS.getInstance().copyValues(result[0], screenInfo);
				AppClientInit.loadScreenInfo(screenInfo);
				CdsMenuDS.getInstance().getServiceAsync().getMenuTitleForScreen(screenInfo.getId(), new CxfAsyncCallback<String>() {
					@Override
					protected void doOnSuccess(String title) {
						// The original actionId is published together with the title the server
						// returned for the loaded screen.
						CxfEventBus.publish("doMainAction", new CXMainAction(actionId, title));
					}
				});
			}
		}, new CxfDSRequest(false));
	}
}
