/*
 * Builds and runs the GWT/SmartGWT client shell: it sets up global handlers once, then repeatedly
 * rebuilds the whole user interface from data fetched from the server. onModuleLoad installs the
 * exception handler, the development shortcuts, the event-bus subscriptions and the history
 * handler. It then draws an empty mainLayout and calls reloadApp. reloadApp clears caches and
 * sends browser details to the connection service; its success callback registers dynamic tables,
 * applies the profile and date formats, and may inject a messages script before calling
 * initLayoutForTablet. initLayoutForTablet sets SmartGWT widget defaults and calls reloadLayout,
 * which fills mainLayout and opens the first view. Later navigation flows through doMainAction
 * into setBodyView, which swaps the view held after the optional title in bodyLayout.
 */
package com.jalreria.framework.client;

import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxsApplicationConfigDS;
import com.jalreria.framework.client.business.CxuDynamicTableDS;
import com.jalreria.framework.client.business.tabViews.TabViewCxuDynamicTable;
import com.jalreria.framework.client.customScreen.CxfSkinMap;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.eventbus.Subscription;
import com.jalreria.framework.client.eventbus.TopicSubscriber;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.menus.CXMainAction;
import com.jalreria.framework.client.menus.CXMenuClickHandler;
import com.jalreria.framework.client.menus.CXNavigationClickHandler;
import com.jalreria.framework.client.menus.iphone.AbstractMenuPage;
import com.jalreria.framework.client.menus.iphone.CxfIPhoneMenuView;
import com.jalreria.framework.client.skin.CxfInitSkin;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.DynamicFormItemsManager;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.jalreria.framework.client.views.IViewInitialisationAdapter;
import com.jalreria.framework.client.widgets.BodyTitle;
import com.jalreria.framework.client.widgets.FavoriTile;
import com.jalreria.framework.client.widgets.HeaderTile;
import com.jalreria.framework.client.widgets.MenusTile;
import com.jalreria.framework.client.widgets.NavigationTile;
import com.jalreria.framework.client.windows.WinAbout;
import com.jalreria.framework.client.windows.WinDebug;
import com.jalreria.framework.client.windows.WinMaximize;
import com.jalreria.framework.client.windows.WinProgressBar;
import com.jalreria.framework.shared.CxfApplicationConfigurationInfo;
import com.jalreria.framework.shared.CxfHashMap;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.CxuBrowserInfo;
import com.jalreria.framework.shared.info.CxuOnLoadInfo;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.google.gwt.core.client.Callback;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.ScriptInjector;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.LocaleInfo;
import com.google.gwt.i18n.shared.DateTimeFormat;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.RootPanel;
import com.smartgwt.client.core.KeyIdentifier;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.rpc.RPCManager;
import com.smartgwt.client.types.PanelPlacement;
import com.smartgwt.client.util.DateUtil;
import com.smartgwt.client.util.Offline;
import com.smartgwt.client.util.Page;
import com.smartgwt.client.util.PageKeyHandler;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.fields.ComboBoxItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.tab.TabSet;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Entrypoint.
 */
public class CxfEntryPoint implements EntryPoint {

	/**
	 * Created by reloadLayout only when the menu bar is shown. Its presence shifts the favourites
	 * bar index used by the showFavorisBar handler from 1 to 2.
	 */
	protected MenusTile menusTile = null;
	/**
	 * Null whenever the favourites bar is hidden. The show and hide handlers destroy the old bar
	 * before building a new one, so at most one bar is in mainLayout.
	 */
	protected FavoriTile favorisTile = null;
	/**
	 * Created only on non-tablet devices when navigation XML exists; otherwise it stays null,
	 * which goToAccueil checks before deselecting.
	 */
	protected NavigationTile navigationTile = null;
	/**
	 * Holds the optional bodyTitle at index 0 followed by the current view. It is null until
	 * reloadLayout first runs, and getCurrentView checks for that.
	 */
	private VLayout bodyLayout = null;
	/**
	 * Null on tablets. Whether it is set decides if the current view sits at member index 1 (with
	 * a title) or 0 (without).
	 */
	private BodyTitle bodyTitle = null;
	/**
	 * Root layout, drawn once in onModuleLoad. Its children are marked for destruction and rebuilt
	 * on every reload, while the layout object itself is kept.
	 */
	protected VLayout mainLayout;
	
	/**
	 * Recomputed on each initLayoutForTablet call. It drives the tablet stylesheet, pick-list
	 * placement, the hidden menu bar, the navigation handling and the missing body title.
	 */
	protected boolean isTablet = false;

	/**
	 * Runs once per page load. The subscriptions and handlers set here outlive every later
	 * reloadApp, which rebuilds only the layout content.
	 */
	@SuppressWarnings("deprecation")
	public void onModuleLoad() {

		if (CxfClientLog.isLogEnabled()) CxfClientLog.logEvent("CxfEntryPoint", "start");

		// Gestion des exception de l'application
		GWT.setUncaughtExceptionHandler(new GWT.UncaughtExceptionHandler() {
			public void onUncaughtException(Throwable e) {
				// Builds an HTML message for CxfClientUtils.say from the application name, the
				// exception message if there is one, and a truncated stack trace.
				StringBuffer output = new StringBuffer(CxfSharedUtils.getApplicationName()).append(" Exception<br/>");
				if (e.getMessage() != null) {
					output.append(e.getMessage()).append("<br/>");
				}
				// The post-increment compares the old count. Frames 0 through 21 (22 lines) are
				// therefore written before the dotted marker and the break, and a trace of 21
				// frames or fewer is printed whole without the marker.
				int lineCount = 0;
				for (Object line : e.getStackTrace()) {
					// Frames from the application's own packages are bolded so they stand out
					// among library frames.
					if (line.toString().indexOf("com.jalreria") != -1)
						output.append("<b>").append(line).append("</b>");
					else
						output.append(line);
					output.append("<br/>");
					if (lineCount++ > 20) {
						output.append(".........................");
						break;
					}
				}
				CxfClientUtils.say(output.toString());
			}
		});

		// Tells SmartGWT to show its modal prompt while RPC requests are in progress.
		RPCManager.setShowPrompt(true);

		// Raccourcis clavier
		if (!GWT.isScript()) {
			// logique
			KeyIdentifier cxfDebugKey = new KeyIdentifier();
			// These three shortcuts are registered only when GWT.isScript() is false, that is,
			// when running in development mode rather than as compiled JavaScript.
			cxfDebugKey.setCtrlKey(true);
			cxfDebugKey.setShiftKey(true);
			cxfDebugKey.setKeyName("D");
			Page.registerKey(cxfDebugKey, new PageKeyHandler() {
				public void execute(String keyName) {
					WinDebug.showDebug();
				}
			});
			// smartgwt
			KeyIdentifier smartGWTdebugKey = new KeyIdentifier();
			smartGWTdebugKey.setCtrlKey(true);
			smartGWTdebugKey.setAltKey(true);
			smartGWTdebugKey.setKeyName("D");
			// Ctrl+Alt+D opens the SmartGWT developer console, while Ctrl+Shift+D above opens the
			// application's own debug window.
			Page.registerKey(smartGWTdebugKey, new PageKeyHandler() {
				public void execute(String keyName) {
					SC.showConsole();
				}
			});
			// recharger la DS
			KeyIdentifier cxfReloadKey = new KeyIdentifier();
			cxfReloadKey.setCtrlKey(true);
			cxfReloadKey.setAltKey(true);
			cxfReloadKey.setKeyName("R");
			// Ctrl+Alt+R goes through the "reload" topic, so it clears the history token exactly
			// as a menu-driven reload does.
			Page.registerKey(cxfReloadKey, new PageKeyHandler() {
				public void execute(String keyName) {
					CxfEventBus.publish("reload");
				}
			});

			// On vire force firebug à chaque fois...
			if (SC.hasFirebug()) SC.disableFirebug();
		}

		// Base skin initialisation runs before any widget exists. The tablet-dependent part waits
		// for initLayoutForTablet, once the device type is known.
		CxfInitSkin.init();

		// Page scrolling is disabled and the margin removed so the 100% sized mainLayout fills the
		// browser window exactly.
		Window.enableScrolling(false);
		Window.setMargin("0px");

		// Created empty here; content is added only by reloadLayout after the server answers
		// reloadApp's request.
		mainLayout = new VLayout();
		mainLayout.setWidth100();
		mainLayout.setHeight100();

		// retour à l'accueil
		CxfEventBus.subscribe("goToAccueil", new TopicSubscriber<Void>() {
			// Each subscription below is registered once, while the layout is rebuilt many times.
			// The handlers therefore read fields such as bodyLayout and favorisTile when the event
			// fires instead of capturing widgets.
			@Override
			public void onEvent(Subscription subscription, Void event) {
				goToAccueil();
			}
		});

		// afficher une vue
		CxfEventBus.subscribe("doMainAction", new TopicSubscriber<CXMainAction>() {
			@Override
			public void onEvent(Subscription subscription, CXMainAction event) {
				doMainAction(event);
			}
		});

		// afficher un objet par sa cle : la cle va dans le record sous l'attribut cle du datasource
		CxfEventBus.subscribe("doViewAction", new TopicSubscriber<CxfEventBus.ViewAction>() {
			@Override
			public void onEvent(Subscription subscription, CxfEventBus.ViewAction event) {
				Record viewRecord = new Record();
				// The object's DS factory supplies its primary-key attribute name. The ID is
				// stored under that name, and the record is republished as a view action for that
				// object.
				viewRecord.setAttribute(CxfDSUtils.getDSFactory(event.getObjectName()).getDS().getCxPKAttribute(), event.getObjectID());
				CxfEventBus.publishViewAction(event.getObjectName(), viewRecord);
			}
		});

		// réinitaliser totalement l'appli
		CxfEventBus.subscribe("reload", new TopicSubscriber<Void>() {
			@Override
			public void onEvent(Subscription subscription, Void event) {
				// Passing false clears the token without firing a ValueChangeEvent, so
				// onHistoryChanged does not replay an action while the app reloads.
				History.newItem("", false);
				reloadApp();
			}
		});

		// Maximise la fenetre
		CxfEventBus.subscribe("doMaxBody", new TopicSubscriber<Void>() {
			@Override
			public void onEvent(Subscription subscription, Void event) {
				// A current view exists only when bodyLayout has one member more than the title
				// slot. With a title this means 2 members and index 1; on tablets without a title
				// it means 1 member and index 0.
				if (bodyLayout.getMembers().length >= (1 + (bodyTitle != null ? 1 : 0))) {
					Canvas currentView = bodyLayout.getMember((bodyTitle != null ? 1 : 0));
					WinMaximize.showWindow(currentView);
				}
			}
		});

		// Se deconnecter
		CxfEventBus.subscribe("logout", new TopicSubscriber<Void>() {
			@Override
			public void onEvent(Subscription subscription, Void event) {
				// Logout is abandoned when the displayed tab view reports that it cannot be left
				// (canSelect is false).
				CxfTabViewObject currentView = getCurrentView();
				if (currentView != null && !currentView.canSelect()) {
					return;
				}
				CxfAccueilView.doLogout();
			}
		});

		// montrer la barre de favoris
		CxfEventBus.subscribe("showFavorisBar", new TopicSubscriber<Void>() {
			@Override
			public void onEvent(Subscription subscription, Void event) {
				// The user preference is recorded first. Any existing bar is then destroyed so
				// that publishing the topic twice never stacks two bars.
				CxfClientUtils.getConnectedUser().setShowFavoriBar();
				if (favorisTile != null) {
					mainLayout.removeMember(favorisTile);
					favorisTile.destroy();
					favorisTile = null;
				}
				// The header is member 0 and the menu bar, when present, is member 1. The
				// favourites bar therefore goes to index 2 with menus and to index 1 without them.
				int position = menusTile != null ? 2 : 1;
				favorisTile = new FavoriTile();
				mainLayout.addMember(favorisTile, position);
			}
		});

		// cacher la barre de favoris
		CxfEventBus.subscribe("hideFavorisBar", new TopicSubscriber<Void>() {
			@Override
			public void onEvent(Subscription subscription, Void event) {
				// Only the preference and the widget are removed; the layout is not rebuilt.
				CxfClientUtils.getConnectedUser().removeShowFavoriBar();
				if (favorisTile != null) {
					mainLayout.removeMember(favorisTile);
					favorisTile.destroy();
					favorisTile = null;
				}
			}
		});
		
		// L'historique du navigateur a été modifié
		History.addValueChangeHandler(new ValueChangeHandler<String>() {
			public void onValueChange(ValueChangeEvent<String> event) {
				// Every browser history change goes through onHistoryChanged, which ignores blank
				// tokens.
				onHistoryChanged(event.getValue());
			}
		});

		// Empty hook for subclasses. It runs after all subscriptions exist but before the loading
		// placeholder is removed and mainLayout is drawn.
		doAppInitialisations();

		// The host page must contain an element with id "loadingWrapper". It is removed here so
		// the drawn layout replaces it.
		RootPanel.getBodyElement().removeChild(RootPanel.get("loadingWrapper").getElement());

		// Drawn while still empty so the page shows the root layout before the server round trip
		// completes.
		mainLayout.draw();

		// First load. The same method runs again each time the "reload" topic is published.
		reloadApp();
	}

	protected void doAppInitialisations() {

	}

	/**
	 * Resets client caches and asks the server for startup data. Everything else, including
	 * rebuilding the layout, happens in the RPC callback, so the screen is rebuilt only after a
	 * successful answer.
	 */
	protected void reloadApp() {

		if (CxfClientLog.isLogEnabled()) CxfClientLog.logEvent("CxfEntryPoint", "reloadApp");

		// SmartGWT's offline mode is left before the request so the load call goes to the server.
		if (Offline.isOffline()) {
			Offline.goOnline();
		}

		// Vide les caches
		CxfSkinMap.clearCache();
		DynamicFormItemsManager.clearCache();
		// DS factories are reset so that only the dynamic-table factories registered in the
		// callback below, plus any registered elsewhere, are present afterwards.
		CxfDSUtils.resetDSFactories();

		// Ces paramètres nous sont nécessaires
		String localeName = LocaleInfo.getCurrentLocale().getLocaleName();
		// GWT reports the locale name "default" when no locale was selected; the server is then
		// told "fr".
		if ("default".equalsIgnoreCase(localeName)) localeName = "fr";
		CxuBrowserInfo browserInfo = new CxuBrowserInfo();
		browserInfo.setGwtLocale(localeName);
		// These GWT DateTimeFormat patterns format the current time as a zone offset, a zone ID
		// and a long zone name, giving the server the browser's time zone in three forms.
		browserInfo.setTimeZoneOffset(DateTimeFormat.getFormat("ZZZ").format(new Date()));
		browserInfo.setTimeZoneId(DateTimeFormat.getFormat("vvv").format(new Date()));
		browserInfo.setTimeZoneName(DateTimeFormat.getFormat("zzzz").format(new Date()));

		CXServicesUtils.getConnectionService().onLoadApp(browserInfo, CxfSharedUtils.getModule(), new CxfAsyncCallback<CxuOnLoadInfo>("Loading " + CxfSharedUtils.getApplicationName()) {
			@Override
			protected void doOnFailure(Throwable caught) {
				super.doOnFailure(caught);
				// After the default failure handling, a failed load publishes "logout", which
				// still passes through the canSelect guard in that handler.
				CxfEventBus.publish("logout");
			}

			@Override
			protected void doOnSuccess(final CxuOnLoadInfo result) {

				if (result.getOverrideKeys() != null) {
					// Server-supplied override keys are installed only when present, before any
					// label is translated below.
					CxfTraductClient.setMessages(result.getOverrideKeys());
				}

				// The full table-description map is handed to the RPC data source before per-table
				// factories are created from it.
				CxfGwtRpcDataSource.setDbTablesDesc(result.getDbConfigTables());

				for (String objName : result.getDbConfigTables().keySet()) {
					if (objName.startsWith("dyn")) {
						// Keys starting with "dyn" are dynamic tables whose number follows the
						// prefix. For example, "dyn12" gives tableId 12. A non-numeric remainder
						// makes Integer.parseInt throw NumberFormatException inside the callback.
						int tableId = Integer.parseInt(objName.substring("dyn".length()));

						// Ajout de la définition de la table dyn
						CxfTraductClient.addMessage(objName, CxfTraductClient.getString(result.getDbConfigTables().get(objName).getTableName()));
						CxfSharedUtils.addPrefixToObjectName(objName, objName);
						CxfDSUtils.addAllViewFactory(objName, TabViewCxuDynamicTable.getAllViewFactory(tableId));

						CxfDSUtils.addDSFactory(objName, new CxuDynamicTableDS.Factory(tableId));

						CxfSkinMap.addCustomizableScreens(objName);
					}
				}

				// Configuration applicative
				if (result.getCustomAttributes() != null) {
					CxfSkinMap.setCustomAttributes(result.getCustomAttributes());
				}

				// Affectation du profil (session opened)
				if (result.getProfil() != null) {
					// When the server returns no profile, none of the user, time-zone, date-format
					// or module settings below are applied.
					CxfClientUtils.setConnectedUser(result.getProfil());

					DateUtil.setDefaultDisplayTimezone(result.getProfil().getDateTimeTimeZone());
					DateUtil.setAdjustForDST(true); // adjust for different DST over different selected dates

					// Formatter code 0 selects DateUtil's European short formats with Monday
					// first, 1 the US formats with Sunday first, and 2 the Japanese formats with
					// Monday first. All three use padded 24-hour time, and any other code leaves
					// the current formatters unchanged.
					if (result.getProfil().getDateTimeFormatter() == 0) {
						DateUtil.setNormalDateDisplayFormatter(DateUtil.TOEUROPEANSHORTDATE);
						DateUtil.setShortDateDisplayFormatter(DateUtil.TOEUROPEANSHORTDATE);
						DateUtil.setNormalDatetimeDisplayFormatter(DateUtil.TOEUROPEANSHORTDATETIME);
						DateUtil.setShortDatetimeDisplayFormatter(DateUtil.TOEUROPEANSHORTDATETIME);
						DateUtil.setNormalTimeDisplayFormatter(DateUtil.TOSHORTPADDED24HOURTIME);
						DateUtil.setShortTimeDisplayFormatter(DateUtil.TOSHORTPADDED24HOURTIME);
						DateUtil.setFirstDayOfWeek(1); // monday
					} else if (result.getProfil().getDateTimeFormatter() == 1) {
						DateUtil.setNormalDateDisplayFormatter(DateUtil.TOUSSHORTDATE);
						DateUtil.setShortDateDisplayFormatter(DateUtil.TOUSSHORTDATE);
						DateUtil.setNormalDatetimeDisplayFormatter(DateUtil.TOUSSHORTDATETIME);
						DateUtil.setShortDatetimeDisplayFormatter(DateUtil.TOUSSHORTDATETIME);
						DateUtil.setNormalTimeDisplayFormatter(DateUtil.TOSHORTPADDED24HOURTIME);
						DateUtil.setShortTimeDisplayFormatter(DateUtil.TOSHORTPADDED24HOURTIME);
						DateUtil.setFirstDayOfWeek(0); // sunday
					} else if (result.getProfil().getDateTimeFormatter() == 2) {
						DateUtil.setNormalDateDisplayFormatter(DateUtil.TOJAPANSHORTDATE);
						DateUtil.setShortDateDisplayFormatter(DateUtil.TOJAPANSHORTDATE);
						DateUtil.setNormalDatetimeDisplayFormatter(DateUtil.TOJAPANSHORTDATETIME);
						DateUtil.setShortDatetimeDisplayFormatter(DateUtil.TOJAPANSHORTDATETIME);
						DateUtil.setNormalTimeDisplayFormatter(DateUtil.TOSHORTPADDED24HOURTIME);
						DateUtil.setShortTimeDisplayFormatter(DateUtil.TOSHORTPADDED24HOURTIME);
						DateUtil.setFirstDayOfWeek(1); // monday
					}

					// The "modules" right becomes the current module only when it names exactly
					// one module (non-blank, with no comma). For example, "sales" is applied, but
					// "sales,stock" keeps the existing module.
					String allModules = result.getProfil().getRights().get("modules");
					if (allModules != null && allModules.trim().length() > 0 && allModules.indexOf(',') == -1) {
						CxfSharedUtils.setModule(allModules);
					}
				}

				try {

					if (result.getProfil() != null && result.getProfil().getLangueAbrev() != null) {

						// The URL is the module base plus "locales/frameworkMessages", then "_"
						// and the language abbreviation unless the language is English, then
						// ".properties". For example, "fr" gives frameworkMessages_fr.properties,
						// and "en" gives frameworkMessages.properties.
						StringBuilder sbJsMessagesURL = new StringBuilder(GWT.getModuleBaseURL());
						sbJsMessagesURL.append("locales/frameworkMessages"); //$NON-NLS-1$
						if (!"en".equalsIgnoreCase(result.getProfil().getLangueAbrev())) {
							sbJsMessagesURL.append("_").append(result.getProfil().getLangueAbrev()); //$NON-NLS-1$
						}
						sbJsMessagesURL.append(".properties"); //$NON-NLS-1$

						// The script goes into the top window asynchronously. Both callbacks
						// continue with initLayoutForTablet, so a missing file costs only an alert
						// and layout building waits for the attempt to finish.
						ScriptInjector.fromUrl(sbJsMessagesURL.toString()).setWindow(ScriptInjector.TOP_WINDOW).setCallback(new Callback<Void, Exception>() {
							public void onFailure(Exception reason) {
								Window.alert("SmartGWT messages loading script failed."); //$NON-NLS-1$
								initLayoutForTablet();
							}

							public void onSuccess(Void result) {
								initLayoutForTablet();
							}
						}).inject();
						
					}
					else
					{
						// Par défaut
						initLayoutForTablet();
					}
				} catch (Exception e) {
					// Exceptions thrown synchronously in this block are reported here. That
					// includes those from initLayoutForTablet on the direct default path, and in
					// that case the layout is not built.
					CxfClientUtils.say(e.getMessage());
				}

			}
		});
	}
	
	/**
	 * Tears down the previous screen, detects the device type and sets class-wide SmartGWT
	 * defaults before reloadLayout builds any widget that uses them.
	 */
	protected void initLayoutForTablet()
	{
		if (CxfClientLog.isLogEnabled()) CxfClientLog.logEvent("CxfEntryPoint", "initLayoutForTablet");

		// Detroy les eventuels widgets présents !
		if (mainLayout.getMembers() != null) {
			// Children are marked for deferred destruction rather than destroyed at once, and the
			// layout is scheduled to redraw. reloadLayout then appends fresh members to the same
			// mainLayout.
			for (Canvas childCanvas : mainLayout.getMembers()) {
				childCanvas.markForDestroy();
			}
			mainLayout.markForRedraw();
		}
		
		// traitements initiaux
		isTablet = CxfClientUtils.isTablet();

		// Si besoin, charger le style tablette 
		if (isTablet) {
			try {
				// loadCss appends a stylesheet link to the document head. Any exception is ignored
				// so the layout continues without it.
				loadCss("style/tablet.css", "cssTablet");
			} catch (Exception e) {
			}
		}
		// A faire pour savoir si on doit charger les tablets
		CxfLookConstants.setTablet(isTablet);
		// The tablet flag reaches CxfLookConstants and the skin before the size constants below
		// are read.
		CxfInitSkin.initForTablet();
		
		//taille des cellules des grids
		ListGrid listGridProperties = new ListGrid();

		//tablettes
		listGridProperties.setHeaderHeight(CxfLookConstants.LISTGRID_CELL_HEIGHT);
		// One ListGrid properties object is used for every ListGrid and also as the pick-list
		// properties of selects and combo boxes. All of them therefore share row heights, icon
		// sizes and checkbox style.
		listGridProperties.setCellHeight(CxfLookConstants.LISTGRID_CELL_HEIGHT);
		listGridProperties.setNormalCellHeight(CxfLookConstants.LISTGRID_CELL_HEIGHT);
		listGridProperties.setSummaryRowHeight(CxfLookConstants.LISTGRID_CELL_HEIGHT);

		// icones plus lisibles
		listGridProperties.setValueIconHeight(CxfLookConstants.ICONS_WIDTH);
		listGridProperties.setValueIconWidth(CxfLookConstants.ICONS_WIDTH);

		// checkbox
		listGridProperties.setBooleanImageHeight(CxfLookConstants.LISTGRID_CHECKBOX_HEIGHT);
		listGridProperties.setBooleanImageWidth(CxfLookConstants.LISTGRID_CHECKBOX_HEIGHT);
		listGridProperties.setBooleanBaseStyle(isTablet ? "cxCheckbox" : "checkbox");

		// SmartGWT default properties apply to instances created afterwards, which is why this
		// must run before reloadLayout builds the views.
		ListGrid.setDefaultProperties(listGridProperties);
		
		// Pour tous les tab sets
		TabSet tabSetProperties = new TabSet();
		tabSetProperties.setTabBarThickness(CxfLookConstants.LISTGRID_CELL_HEIGHT);
		TabSet.setDefaultProperties(tabSetProperties);
		
		SelectItem selectItemProperties = new SelectItem();
		// On tablets, pick lists fill the screen; elsewhere they open next to the field.
		selectItemProperties.setPickListPlacement(isTablet ? PanelPlacement.FILLSCREEN : PanelPlacement.NEARORIGIN);
		selectItemProperties.setPickListProperties(listGridProperties);
		SelectItem.setDefaultProperties(selectItemProperties);
		
		ComboBoxItem comboBoxItemProperties = new ComboBoxItem();
		comboBoxItemProperties.setPickListPlacement(isTablet ? PanelPlacement.FILLSCREEN : PanelPlacement.NEARORIGIN);
		comboBoxItemProperties.setPickListProperties(listGridProperties);
		ComboBoxItem.setDefaultProperties(comboBoxItemProperties);
		
		CxfInitSkin.initLanguageDependent();
		
		if (isTablet) {
			// On tablets, reloadLayout runs once, 300 ms later, through this timer. On other
			// devices it runs immediately in the same call.
			Timer tt = new Timer()
			{

				@Override
				public void run() {
					reloadLayout();
					cancel();
				}
				
			};
			tt.schedule(300);
			
		}
		else
		{
		
			// Suite des traitements
			reloadLayout();
		}
	}

	/**
	 * Fills mainLayout from top to bottom: header, optional menu bar, optional favourites bar,
	 * then a horizontal layout with optional navigation and bodyLayout. It then picks the first
	 * view. Menu and navigation entries arrive asynchronously and fill tiles that are already in
	 * place.
	 */
	protected void reloadLayout() {

		if (CxfClientLog.isLogEnabled()) CxfClientLog.logEvent("CxfEntryPoint", "reloadLayout");

		// en-tête
		mainLayout.addMember(new HeaderTile());

		// les menus
		boolean hasMenu = (CxfSharedUtils.getMenuXML() != null && CxfSharedUtils.getMenuXML().length() > 0);
		// The bar is kept only when this role setting is null or "0" after trimming, the menu XML
		// is non-empty and no reorganisation is pending. Tablets force "1", which hides it.
		String hideMenuBar = CxfClientUtils.getConnectedUser().getRoleConfig("cxf.look.hideMenuBar");

		// Tablette, on cache cette barre
		if (isTablet) hideMenuBar = "1";

		if ((!CxfClientUtils.mustReorg() && hasMenu)
				&& (hideMenuBar == null || hideMenuBar.trim().equals("0"))) {
			// The tile is added at once. Its entries are filled when the rights-filtered menus
			// return, and the user's rights then enable or disable them.
			menusTile = new MenusTile();
			
			CXServicesUtils.getConnectionService().getMenusSelonRights("app.menus.default", CxfSharedUtils.getModule(), new CxfAsyncCallback<Collection<XMLMenuDesc>>() {
				@Override
				protected void doOnSuccess(Collection<XMLMenuDesc> result) {
					CXMenuClickHandler menuClickHandler = new CXMenuClickHandler();
					
					menusTile.setMenu(MenusTile.toMenuRecords(result), menuClickHandler);
					
					if (CxfClientUtils.getConnectedUser() != null) {
						menusTile.enableMenus(CxfClientUtils.getConnectedUser().getRights());
					}
				}
			});
			mainLayout.addMember(menusTile);
		}

		// les favoris
		if (CxfClientUtils.getConnectedUser().getShowFavoriBar()) {
			// Appended right after the header and menus, matching the index showFavorisBar
			// computes when it rebuilds the bar.
			favorisTile = new FavoriTile();
			mainLayout.addMember(favorisTile);
		}

		HLayout southLayout = new HLayout();
		
		// Navigation
		if ((!CxfClientUtils.mustReorg()) && CxfSharedUtils.getNavigationXML() != null && CxfSharedUtils.getNavigationXML().length() > 0) 
		{
			// Tablets get no navigation tile, but the navigation menus are still fetched and fed
			// into AbstractMenuPage's main menu instead.
			if (!isTablet)
			{
				navigationTile = new NavigationTile();
				southLayout.addMember(navigationTile, 0);
			}

			// Charger le xml de navigation via le service de connexion pour gérer les
			// droits
			CXServicesUtils.getConnectionService().getMenusSelonRights("app.navigation.default", CxfSharedUtils.getModule(),
					new CxfAsyncCallback<Collection<XMLMenuDesc>>() {
						@Override
						protected void doOnSuccess(Collection<XMLMenuDesc> result) {
							
							if (!isTablet)
							{
								CXNavigationClickHandler navigationClickHandler = new CXNavigationClickHandler();
			
								// doCanDisplayMenu filters the list, so non-admin users never
								// receive the admin entry.
								boolean isAdmin = CxfClientUtils.getConnectedUser() != null ? CxfClientUtils.getConnectedUser().isAdmin() : false;
								
								for (XMLMenuDesc unMenu : result) {
									if (doCanDisplayMenu(isAdmin, unMenu.getId())) {
										navigationTile.add(unMenu.getTitleKey(), MenusTile.toMenuRecord(unMenu), navigationClickHandler);
									}
								}
								if (CxfClientUtils.getConnectedUser() != null) {
									navigationTile.enableRecords(CxfClientUtils.getConnectedUser().getRights());
								}
								// Expand the default section
								if (navigationTile.countSections() > 0) {
									// The first section is expanded now. Opening its first menu is
									// deferred until the current event finishes, after the
									// expansion has been processed.
									navigationTile.expandNavSection(0);
									Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
										public void execute() {
											navigationTile.openFirstMenuForSection(0);
										}
									});
								}
							}
							else
							{
								boolean isAdmin = CxfClientUtils.getConnectedUser() != null ? CxfClientUtils.getConnectedUser().isAdmin() : false;
								
								// forcer le redisplay
								AbstractMenuPage.clearMenus();
								
								for (XMLMenuDesc unMenu : result) {
									if (doCanDisplayMenu(isAdmin, unMenu.getId())) {
										AbstractMenuPage.addMainMenu(unMenu);
									}
								}
								
							}
								
						}
					});
		}
		
		// A fresh body is built on each reload; the previous one goes with mainLayout's old
		// members.
		bodyLayout = new VLayout();
		
		bodyLayout.setBackgroundColor("white");

		if (!isTablet)
		{
			bodyTitle = new BodyTitle();
			// On desktop the title is member 0, so every view occupies index 1, the slot read by
			// getCurrentView and setBodyView.
			bodyLayout.setMembers(bodyTitle);
		}
		else
		{
			bodyTitle = null;
		}
		
		southLayout.addMember(bodyLayout);
		
		mainLayout.addMember(southLayout);

		// Test si la réorganisation est nécessaire
		if (CxfClientUtils.getConnectedUser() != null) CxfAccueilView.doTestReorg();

		// Test si la licence est valide
		if (!CxfClientUtils.mustReorg() && (CxfClientUtils.mustActivateLicense() >= 0) && (CxfClientUtils.mustRenewLicense() >= 0)) {

			// An initial view is opened only when no reorganisation is pending and both licence
			// values are non-negative, and not when a password change is required. Priority is the
			// history token, then the cx.anchor URL parameter, then the user's welcome action,
			// then the home page.
			if (!CxfClientUtils.mustChangePassword()) {
			
				// Initialisations de l'historique et gestion des token
				String initHistoryToken = History.getToken();
				if (CxfClientUtils.isValeurNonVide(initHistoryToken)) {
					doLoadActionById(initHistoryToken);
				} else if (CxfClientUtils.isValeurNonVide(Window.Location.getParameter("cx.anchor"))) {
					doLoadActionById(Window.Location.getParameter("cx.anchor"));
				} else if (CxfClientUtils.getConnectedUser().getWelcomeAction() != null && CxfClientUtils.getConnectedUser().getWelcomeAction().trim().length() > 0) {
					doLoadActionById(CxfClientUtils.getConnectedUser().getWelcomeAction());
				} else {
					goToAccueil();
				}
				
			}
				
			// Recup les valeurs de configuration applicative
			CxsApplicationConfigDS.getInstance().getServiceAsync().getAllValues(new CxfAsyncCallback<Map<String, CxfApplicationConfigurationInfo>>() {
				@Override
				protected void doOnSuccess(Map<String, CxfApplicationConfigurationInfo> result) {
					// Application configuration is loaded asynchronously whenever the
					// reorganisation and licence checks pass, even when no initial view is opened.
					CxfClientUtils.setAppConfig(result);
				}
			});
		}

		if (CxfClientLog.isLogEnabled()) CxfClientLog.logEvent("CxfEntryPoint", "loaded");
	}

	protected void doLoadActionById(String actionId) {
		// Three ';'-separated parts "action;attr;value" open the action with a record whose attr
		// equals value. For example, "order.view;id;42" gives record {id:"42"}. Any other count
		// uses the whole string as the action ID; split drops trailing empty strings, so "a;b;"
		// counts as two parts.
		String[] actionParts = actionId.split(";");
		if (actionParts.length == 3) {
			Record viewRecord = new Record();
			if (actionParts[2] != null) viewRecord.setAttribute(actionParts[1], actionParts[2]);
			CxfEventBus.publish("doMainAction", new CXMainAction(actionParts[0], viewRecord));
		} else {
			CxfEventBus.publish("doMainAction", new CXMainAction(actionId));
		}
	}

	/**
	 * Publishes startWorking and defers the swap to a scheduled command. The finally block
	 * publishes stopWorking even when view creation throws, so the busy state always ends.
	 */
	protected void setBodyView(final String title, final String viewID, final IViewFactory factory, final IViewInitialisation viewParam) {

		if (CxfClientLog.isLogEnabled()) CxfClientLog.logEvent("setBodyView " + factory.getDescription(), "INFO");

		CxfEventBus.publish("startWorking");

		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {

				if (bodyTitle != null) {
					bodyTitle.setBodyTitle(title);
					bodyTitle.setHelpForAction(viewID);
				}

				try {

					// Same slot arithmetic as getCurrentView. When no view is present yet, the new
					// view is simply appended in the else branch.
					if (bodyLayout.getMembers().length >= (1 + (bodyTitle != null ? 1 : 0))) {

						Canvas oldView = bodyLayout.getMember((bodyTitle != null ? 1 : 0));

						// An iPhone-style menu page keeps its place and receives the new view as
						// page content, unless the target is the home page.
						if ("cxfGoToAccueil".equals(viewID) || !(oldView instanceof CxfIPhoneMenuView)) {

							// On a tablet, asking for home while home is already shown opens the
							// main menu action instead of rebuilding the home view.
							if (isTablet && "cxfGoToAccueil".equals(viewID) && oldView instanceof CxfAccueilView) {

								// Tablette : l'accueil affiche le menu principal
								CxfEventBus.publish("doMainAction", new CXMainAction("cxfShowIPhoneMenu", CxfTraductClient.getString("all.mainMenu")));

							// Si c'est la même vue d'avant (c'est une tabview)
							} else if (oldView instanceof CxfTabViewObject && ((CxfTabViewObject) oldView).getClass().getName().equals(factory.getDescription())) {
							
								((CxfTabViewObject) oldView).openTab(viewParam);
								
							} else {
								
								// A view of the same class as the factory description gets a new
								// tab through openTab. Otherwise the new view is created before
								// the old one is removed, so a throwing factory leaves the old
								// view in place.
								Canvas view = factory.create(viewParam, null);
								
								bodyLayout.removeMember(oldView);
								oldView.destroy();

								// On cache ( avant de virer la nouvelle vue )
								WinMaximize.hideWindow();

								bodyLayout.addMember(view);

								// The maximise button is shown only for views that are not tab
								// views.
								if (bodyTitle != null) bodyTitle.setMaxButtonVisibility((!(view instanceof CxfTabViewObject) ? true : false));
								
							}
						} else {
							Canvas view = factory.create(viewParam, null);
							((CxfIPhoneMenuView)oldView).setNewPageContent(view);
						} 

					} else {
						Canvas view = factory.create(viewParam, null);

						bodyLayout.addMember(view);

						if (bodyTitle != null) bodyTitle.setMaxButtonVisibility((!(view instanceof CxfTabViewObject) ? true : false));
					}

				} finally {
					CxfEventBus.publish("stopWorking");
				}
			}
		});
	}

	/**
	 * Only the "n.jalreriaAdmin" menu is filtered, and only for non-admin users. Subclasses may
	 * override this to hide more entries.
	 */
	protected boolean doCanDisplayMenu(boolean isAdmin, String menuId) {
		
		if ("n.jalreriaAdmin".equals(menuId) && !isAdmin) return false;
		
		return true;
	}

	/**
	 * Checks run in a fixed order: licence renewal, licence activation, then the current view's
	 * canSelect guard. Any failure stops before the home view is shown.
	 */
	private void goToAccueil() {

		if (CxfClientLog.isLogEnabled()) CxfClientLog.logDebug("CxfEntryPoint.goToAccueil");

		// 1/ licence application expirée
		if (CxfClientUtils.mustRenewLicense() < 0) {
			CxfClientUtils.say(CxfTraductClient.getString("cxsApplicationLicense.renewalRequired"));
			CxfEventBus.publish("appLicenseStatus", CxfClientUtils.mustRenewLicense());
			return;
		}

		// 2/ activation de la licence requise
		if (CxfClientUtils.mustActivateLicense() < 0) {
			// The message argument is the activation value clamped to at least 0. The status topic
			// still receives the raw value.
			CxfClientUtils.say(CxfTraductClient.getString("cxsApplicationLicense.activationRequired", String.valueOf(CxfClientUtils.mustActivateLicense() > 0 ? CxfClientUtils.mustActivateLicense() : 0)));
			CxfEventBus.publish("appLicenseStatus", CxfClientUtils.mustActivateLicense());
			return;
		}

		// A tab view that refuses to be left keeps the user where they are.
		CxfTabViewObject currentView = getCurrentView();
		if (currentView != null && !currentView.canSelect()) {
			return;
		}

		// Vue de l'accueil
		setBodyView(CxfTraductClient.getString("cxfAccueil.titre"), "cxfGoToAccueil", CxfDSUtils.getViewFactory("cxfGoToAccueil"), null);

		// Ajout à la navigation
		CxfClientUtils.getNavigationHistory().addActionToHistory(CxfTraductClient.getString("cxfAccueil.titre"), "cxfGoToAccueil", null, null);

		// Home is recorded in the navigation history above, and any highlighted navigation entry
		// is cleared here.
		if (navigationTile != null) {
			navigationTile.deselectAll();
		}

		// Ends any progress bar still shown by earlier work.
		WinProgressBar.end();
	}

	/**
	 * Les actions du menu principal sont gérées ici
	 * 
	 * @param event
	 */
	protected void doMainAction(CXMainAction event) {

		// The window is scrolled back to the top-left before any action; scrolling errors are
		// ignored.
		try {
			if (Window.getScrollTop() != 0 || Window.getScrollLeft() != 0) {
				Window.scrollTo(0, 0);
			}
		} catch (Exception e) {
		}

		String actionID = event.getActionID();

		// Quelques infos
		if ("cxfAppOnline".equalsIgnoreCase(actionID)) {
			// These informational actions are handled before the session and licence checks, so
			// they work without a connected user.
			Window.open(CxfSharedUtils.getApplicationWebSite(), "_blank", "");
			return;
		}
		if ("cxfDEVDebug".equalsIgnoreCase(actionID)) {
			WinDebug.showDebug();
			return;
		}
		if ("cxfDEVCenter".equalsIgnoreCase(actionID)) {
			SC.showConsole();
			return;
		}
		if ("cxfAppAbout".equalsIgnoreCase(actionID)) {
			new WinAbout();
			return;
		}

		// Utilisateur non connecté (session expirée...) : afficher
		// le message "Votre session a expiré"
		if (CxfClientUtils.getConnectedUser() == null) {
			// Without a connected user, the action is replaced by a message and a trip home
			// through the event bus.
			CxfClientUtils.say(CxfTraductClient.getString("accueil.notConnected"));
			CxfEventBus.publish("goToAccueil");
			return;
		}

		// Ici l'utilisateur/appli est connecté

		// 1/ licence application expirée
		if (CxfClientUtils.mustRenewLicense() < 0 && !"cxfProfilViewLicense".equalsIgnoreCase(actionID)) {
			// The licence screen action is exempt from both licence checks so a blocked user can
			// still reach it.
			CxfClientUtils.say(CxfTraductClient.getString("cxsApplicationLicense.renewalRequired"));
			CxfEventBus.publish("appLicenseStatus", CxfClientUtils.mustRenewLicense());
			return;
		}

		// 2/ activation de la licence requise
		if (CxfClientUtils.mustActivateLicense() < 0 && !"cxfProfilViewLicense".equalsIgnoreCase(actionID)) {
			CxfClientUtils.say(CxfTraductClient.getString("cxsApplicationLicense.activationRequired", String.valueOf(CxfClientUtils.mustActivateLicense() > 0 ? CxfClientUtils.mustActivateLicense() : 0)));
			CxfEventBus.publish("appLicenseStatus", CxfClientUtils.mustActivateLicense());
			return;
		}

		// The guard comes after the licence checks but before reload, module change and view
		// actions, so all of these respect an unfinished view.
		CxfTabViewObject currentView = getCurrentView();
		if (currentView != null && !currentView.canSelect()) {
			return;
		}

		// L'action de l'utilisateur nécessite un refresh complet de l'appli
		if ("cxfAppReload".equalsIgnoreCase(actionID)) {
			// Reload goes through the topic so the history token is cleared first.
			CxfEventBus.publish("reload");
			return;
		}

		// Changement de modules
		if ("cxfChangeModule".equalsIgnoreCase(actionID)) {
			// The first parameter names the new module. Null parameters set a null module before
			// the reload.
			String moduleName = event.getParameters() == null ? null : event.getParameters().getFirstParam();
			CxfSharedUtils.setModule(moduleName);
			CxfEventBus.publish("reload");
			return;
		}

		// A plain http or https address, matched without regard to case, is shown in the
		// cxfShowHTMLPage view, with the address passed as the "url" open parameter.
		if (actionID.toLowerCase().startsWith("http://") || actionID.toLowerCase().startsWith("https://")) {

			// Une adresse web pure a été appelée : vue spécifique (Iframe)
			final String url = actionID;
			actionID = "cxfShowHTMLPage";
			IViewInitialisation htmlViewParam = new IViewInitialisationAdapter() {
				@Override
				public CXMainAction.Parameters getOpenParameters() {
					return new CXMainAction.Parameters(new CxfHashMap("url", url));
				}
			};
			setBodyView(event.getTitle(), actionID, CxfDSUtils.getViewFactory(actionID), htmlViewParam);

		} else {

			// Vue normale

			String viewID = actionID;
			String suffixID = null;
			// The action is split at the first dot. For example, "order.create" gives viewID
			// "order" and suffix "create", while "a.b.c" gives suffix "b.c", which matches no
			// suffix below. No dot leaves the suffix null.
			if (viewID.indexOf('.') != -1) {
				suffixID = viewID.substring(viewID.indexOf('.') + 1);
				viewID = viewID.substring(0, viewID.indexOf('.'));
			}

			// Controle sur acces admin
			if (CxfSharedUtils.getAdminObjectNames().contains(viewID) && !CxfClientUtils.getConnectedUser().isAdmin()) {
				CxfClientUtils.say(CxfTraductClient.getString("all.accesAdminObject", viewID));
				return;
			}

			IViewInitialisation viewParam = null;

			// Each known suffix gives a fixed getOpenMode value: create 1, createOnly 7, search 5,
			// duplicate 4, view 0, update 2, showPanier 8, showStat 10, showOrg 11. Every adapter
			// forwards the event's parameters.
			if ("create".equals(suffixID)) {
				viewParam = new IViewInitialisationAdapter() {
					@Override
					public int getOpenMode() {
						return 1;
					}

					@Override
					public CXMainAction.Parameters getOpenParameters() {
						return event.getParameters();
					}
				};
			} else if ("createOnly".equals(suffixID)) {
				viewParam = new IViewInitialisationAdapter() {
					@Override
					public int getOpenMode() {
						return 7;
					}

					@Override
					public CXMainAction.Parameters getOpenParameters() {
						return event.getParameters();
					}
				};
			} else if ("search".equals(suffixID)) {
				viewParam = new IViewInitialisationAdapter() {
					@Override
					public int getOpenMode() {
						return 5;
					}

					@Override
					public CXMainAction.Parameters getOpenParameters() {
						return event.getParameters();
					}
				};
			} else if ("duplicate".equals(suffixID)) {
				viewParam = new IViewInitialisationAdapter() {
					@Override
					public int getOpenMode() {
						return 4;
					}

					@Override
					public CXMainAction.Parameters getOpenParameters() {
						return event.getParameters();
					}
				};
			} else if ("view".equals(suffixID)) {
				viewParam = new IViewInitialisationAdapter() {
					@Override
					public int getOpenMode() {
						return 0;
					}

					@Override
					public CXMainAction.Parameters getOpenParameters() {
						return event.getParameters();
					}
				};
			} else if ("update".equals(suffixID)) {
				viewParam = new IViewInitialisationAdapter() {
					@Override
					public int getOpenMode() {
						return 2;
					}

					@Override
					public CXMainAction.Parameters getOpenParameters() {
						return event.getParameters();
					}
				};
			} else if ("showPanier".equals(suffixID)) {
				viewParam = new IViewInitialisationAdapter() {
					@Override
					public int getOpenMode() {
						return 8;
					}

					@Override
					public CXMainAction.Parameters getOpenParameters() {
						return event.getParameters();
					}
				};
			} else if ("showStat".equals(suffixID)) {
				viewParam = new IViewInitialisationAdapter() {
					@Override
					public int getOpenMode() {
						return 10;
					}

					@Override
					public CXMainAction.Parameters getOpenParameters() {
						return event.getParameters();
					}
				};
			} else if ("showOrg".equals(suffixID)) {
				viewParam = new IViewInitialisationAdapter() {
					@Override
					public int getOpenMode() {
						return 11;
					}

					@Override
					public CXMainAction.Parameters getOpenParameters() {
						return event.getParameters();
					}
				};
			} else {
				// A null or unknown suffix keeps the adapter's default open mode and forwards the
				// parameters only.
				viewParam = new IViewInitialisationAdapter() {
					@Override
					public CXMainAction.Parameters getOpenParameters() {
						return event.getParameters();
					}
				};
			}

			// The factory is looked up by the view ID without its suffix. An unknown ID produces a
			// message with the action HTML-escaped.
			IViewFactory menuView = CxfDSUtils.getViewFactory(viewID);
			if (menuView != null) {
				setBodyView(event.getTitle(), viewID, menuView, viewParam);
			} else {
				CxfClientUtils.say("Unknown action : " + SafeHtmlUtils.htmlEscape(actionID));
			}

		}
	}

	/**
	 * Returns the displayed view only when it is a CxfTabViewObject; otherwise it returns null,
	 * which the guards treat as free to leave.
	 */
	protected CxfTabViewObject getCurrentView() {
		if (bodyLayout == null || bodyLayout.getMembers().length < (1 + (bodyTitle != null ? 1 : 0)))
			return null;
		Canvas oldView = bodyLayout.getMember((bodyTitle != null ? 1 : 0));
		if (oldView instanceof CxfTabViewObject)
			return ((CxfTabViewObject) oldView);
		return null;
	}

	/**
	 * Gestion de l'historique.
	 */
	public void onHistoryChanged(String historyToken) {
		// Blank tokens, including the empty token set during reload, trigger nothing.
		if (historyToken == null || historyToken.trim().length() == 0) return;
		CxfClientUtils.getNavigationHistory().publishActionFromHistory(historyToken);
	}
	
	/**
	 * Appends a stylesheet link to the document head on each call; the browser loads it
	 * asynchronously with no completion callback.
	 */
	public static native void loadCss(final String path, final String id) /*-{
	    var link = $doc.createElement("link");
	    link.setAttribute("rel", "stylesheet");
	    link.setAttribute("type", "text/css");
	    link.setAttribute("href", path);
	    $doc.getElementsByTagName("head")[0].appendChild(link);
	}-*/;

	/**
	 * Appends a script tag to the head. Unlike the ScriptInjector call in reloadApp, it gives no
	 * success or failure callback.
	 */
	public static native void loadJS(final String path, final String id) /*-{
	    var link = $doc.createElement("script");
	    link.setAttribute("type", "text/javascript");
	    link.setAttribute("src", path);
	    $doc.getElementsByTagName("head")[0].appendChild(link);
	}-*/;
}
