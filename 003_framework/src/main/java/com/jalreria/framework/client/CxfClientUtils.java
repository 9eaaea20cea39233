/*
 * Static helpers for the client side of the application: platform checks, image URLs, user profile
 * and configuration lookups, message dialogs, chart and gauge builders, JSON conversion, server
 * calls, value maps for form fields and polling of server-side work progress. Most state lives in
 * one static attributes map, which holds the connected profile, the application configuration and
 * the two ID counters, so every caller in the page sees the same values until an entry is removed
 * or the page reloads. The chart builders return their widget at once and fill it later, when an
 * asynchronous statistics call to the data source's service succeeds. Profile-based methods read
 * the rights map of the stored profile, so the profile must be set through setConnectedUser before
 * most of them give meaningful answers.
 */
package com.jalreria.framework.client;

import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.business.CxsCustomAttributeDS;
import com.jalreria.framework.client.business.tabViews.ListViewCxsCustomAttribute;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.IListViewActionsPopupAdapter;
import com.jalreria.framework.client.views.IListViewInitLinkedAdapter;
import com.jalreria.framework.client.vizualisation.CXGauge;
import com.jalreria.framework.client.vizualisation.CXGeoChart;
import com.jalreria.framework.client.vizualisation.CXPieChart;
import com.jalreria.framework.client.windows.WinExecuteDetectDuplicates;
import com.jalreria.framework.client.windows.WinExecuteDocJoints;
import com.jalreria.framework.client.windows.WinExecutePrint;
import com.jalreria.framework.client.windows.WinProgressBar;
import com.jalreria.framework.client.windows.WinSelectOption;
import com.jalreria.framework.client.windows.WinShowObject;
import com.jalreria.framework.shared.CxfApplicationConfigurationInfo;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.CxuProfilInfo;
import com.jalreria.framework.shared.info.PortletGeoInfo;
import com.jalreria.framework.shared.info.PortletPieInfo;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.visualization.client.AbstractDataTable;
import com.google.gwt.visualization.client.DataTable;
import com.google.gwt.visualization.client.visualizations.Gauge;
import com.google.gwt.visualization.client.visualizations.GeoMap;
import com.google.gwt.visualization.client.visualizations.corechart.PieChart;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.rpc.RPCCallback;
import com.smartgwt.client.rpc.RPCManager;
import com.smartgwt.client.rpc.RPCRequest;
import com.smartgwt.client.types.JSONDateFormat;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.Browser;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.util.JSON;
import com.smartgwt.client.util.JSONEncoder;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.ValuesManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CxfClientUtils {
	
	/**
	 * Name of the event published once table updates are finished; kept here so publishers and
	 * subscribers share one spelling.
	 */
	public static final String EVENT_UPDATE_TABLES_DONE = "eventTablesUpdated";
	
	/**
	 * Integer codes for the mode a view is opened in; the values 0 to 11 are distinct, so they can
	 * be compared with == or used in a switch.
	 */
	public static final int OPENMODE_VIEW = 0;
	public static final int OPENMODE_NEW = 1;
	public static final int OPENMODE_EDIT = 2;
	public static final int OPENMODE_LIST = 3;
	public static final int OPENMODE_DUPLICATE = 4;
	public static final int OPENMODE_SEARCH = 5;
	public static final int OPENMODE_UPDATE_LOT = 6;
	public static final int OPENMODE_CREATE_ONLY = 7;
	public static final int OPENMODE_SHOW_PANIER = 8;
	public static final int OPENMODE_DESIGN = 9;
	public static final int OPENMODE_SHOW_STAT = 10;
	public static final int OPENMODE_SHOW_ORG = 11;
	
	public static final String MENU_ICON_SUFFIX = ".png";
	public static final String MENU_ID_KEY = "menuID";
	public static final String MENU_ACTION_KEY = "menuAction";
	public static final String MENU_PARAM_KEY = "menuParam";
	public static final String MENU_PKATTRIBUTE_KEY = "menuPKAttr";
	
	/**
	 * Prefix for the title of every dialog opened by the say and confirm helpers; the leading
	 * &nbsp; is HTML because the title is rendered as markup.
	 */
	public static final String MSGBOX_TITLE = "&nbsp;Workbench";
	
	/**
	 * Keys under which the profile, the configuration map and the two ID counters are kept in the
	 * attributes map; only the licence key is public.
	 */
	private static final String PROFIL_KEY = "cx.profil";
	private static final String APPCONFIG_KEY = "cx.appConfig";
	private static final String NEGATIVE_ID_KEY = "cx.genNegativeID";
	private static final String POSITIVE_ID_KEY = "cx.genPositiveID";
	public static final String APPLICATION_LICENSE_KEY = "cx.applicationLicense";

	/**
	 * Page-wide store shared by all static methods. Anything put here stays until it is removed or
	 * the page reloads, and different features must use distinct keys to avoid overwriting each
	 * other.
	 */
	private static Map<String, Object> attributes = new HashMap<String, Object>();
	/**
	 * Created lazily by the getters below and reset to null by resetAfterRAZ, so the next getter
	 * call builds a fresh instance.
	 */
	private static CxfNavigationHistory navigationHistory;
	private static CxfNavigationFavori favoris;

	/*
	 * Generates the list of column values from..to
	 */
	public static String[] getColsValueMap(int from, int to){
		// Both bounds are inclusive: from=2, to=4 gives {"2","3","4"}, and from greater than to
		// gives an empty array.
		List<String> result = new ArrayList<String>();
		for(int i=from; i<=to; i++){
			result.add(i + "");
		}
		return result.toArray(new String[0]);
		
	}
	
	
	/* METHODES D'INFORMATION SUR LA PLATEFORME */
	
	public static boolean isTablet(){
		// A profile whose look is "1", or whose role config for the tree look is "1", is treated
		// as a tablet even on a desktop browser. A null profile skips this test and falls through
		// to the browser checks.
		if(getConnectedUser() != null && ("1".equalsIgnoreCase(getConnectedUser().getLook()) || "1".equalsIgnoreCase( getConnectedUser().getRoleConfig("cxf.look.arborescence")))){
			return true;
		}
		if(Browser.getIsTablet()){
			return true;
		}
		// Any browser that is not reported as a desktop counts as a tablet, which also covers
		// phones.
		if(!Browser.getIsDesktop()){
			return true;
		}
		return false;
	}

	/* METHODES POUR LES IMAGES DE L'APPLICATION */
	
	public static String getCXIconHTML(String iconSrc){
		// Builds an img tag sized to the shared icon width in both directions and aligned to the
		// middle of the text line.
		return Canvas.imgHTML(iconSrc, CxfLookConstants.ICONS_WIDTH, CxfLookConstants.ICONS_WIDTH, null, "style='vertical-align:middle;'", null);
	}
	
	public static String getCXImgURL(String fileName){
		return new StringBuilder(GWT.getModuleBaseURL()).append("images/").append(fileName).toString();
	}
	
	public static String getCXImgURL(String object, String fileName){
		return CxfClientUtils.getCXImgURL(object, fileName, null);
	}
	
	/**
	 * Without a file name, the result falls back to a placeholder image under the module's images
	 * folder: noImage when sex is blank, female for "f" in any case, and male for any other value.
	 */
	public static String getCXImgURL(String object, String fileName, String sex){
		if(CxfClientUtils.isValeurVide(fileName)){
			if(CxfClientUtils.isValeurVide(sex)){
				return new StringBuilder(GWT.getModuleBaseURL()).append("images/noImage.png").toString();
			}
			if(sex.equalsIgnoreCase("f")){
				return new StringBuilder(GWT.getModuleBaseURL()).append("images/female.png").toString();
			}
			return new StringBuilder(GWT.getModuleBaseURL()).append("images/male.png").toString();
		}
		// With a file name, the URL goes to the download endpoint relative to the host page, with
		// the object name lower-cased and the file name prefixed by "fromDisk.", for example
		// object "Contact", file "a.jpg" gives
		// ".cxuDownload?object=contact&fileName=fromDisk.a.jpg".
		return new StringBuilder(GWT.getHostPageBaseURL()).append(".cxuDownload?object=").append(object.toLowerCase()).append("&fileName=fromDisk.").append(fileName).toString();
	}
	
	
	/*
	 * Navigation History
	 */
	public static CxfNavigationHistory getNavigationHistory(){
		if(navigationHistory == null){
			navigationHistory = new CxfNavigationHistory();
		}
		return navigationHistory;
	}
	
	
	/*
	 * Navigation Favori
	 */
	public static CxfNavigationFavori getFavoris(){
		if(favoris == null){
			favoris = new CxfNavigationFavori();
		}
		return favoris;
	}

	/*
	 * Changing Locale
	 * Rebuilds current URL with a different locale parameter, and reloads the application
	 */
	public static void setNewLocale(String newLocale){
		// Keeps every other query parameter and replaces only locale. Assigning the URL reloads
		// the page, so all static state, including the attributes map, starts over.
		String newURL = Window.Location.createUrlBuilder().setParameter("locale", newLocale).buildString();
		Window.Location.assign(newURL);	
	}
	
	
	/* METHODES DE GESTION DES ATTRIBUTS, VARIABLES SPECIFIQUES DE L'APPLICATION */

	public static void setAttribute(String name, Object value){
		attributes.put(name, value);
	}
	
	public static void removeAttribute(String name){
		attributes.remove(name);
	}

	public static Object getAttribute(String name){
		return attributes.get(name);
	}
	
	/* 
	 * Generates a new negative ID, decreasing on each call.
	 */
	public static Integer generateNegativeId(){
		// The counter is stored in the shared map, so successive calls from anywhere in the page
		// continue the same sequence: -1, then -2, then -3.
		Integer nextID = (Integer) attributes.get(NEGATIVE_ID_KEY);
		if(nextID == null){
			nextID = new Integer(0);
		}
		nextID = nextID-1;
		attributes.put(NEGATIVE_ID_KEY, nextID);
		return nextID;
	}

	/* 
	 * Generates a new positive ID, increasing on each call.
	 */
	public static Integer generatePositiveId(){
		// Same scheme as the negative counter but counting up from 1; the two sequences never
		// overlap because one stays below zero and the other above it.
		Integer nextID = (Integer) attributes.get(POSITIVE_ID_KEY);
		if(nextID == null){
			nextID = new Integer(0);
		}
		nextID = nextID+1;
		attributes.put(POSITIVE_ID_KEY, nextID);
		return nextID;
	}
	
	public static String generatePrefixedId(String prefix) {
		return SC.generateID(prefix);
	}
	
	public static String generateServerSideUniqueId() {
		// Prefixes the generated ID with the user's logon ID and connection ID separated by dots;
		// a connected user is required, since no null check is made.
		return SC.generateID(getConnectedUser().getLogonID() + "." + getConnectedUser().getConnectionID() + ".");
	}

	/* METHODES SUR LE PROFIL DE L'UTILISATEUR */
	
	public static CxuProfilInfo getConnectedUser(){
		return (CxuProfilInfo) getAttribute(PROFIL_KEY);
	}
	
	public static void setConnectedUser(CxuProfilInfo user){
		setAttribute(PROFIL_KEY, user);
	}
	
	public static void removeConnectedUser(){
		removeAttribute(PROFIL_KEY);
	}
	
	public static void setRelogAutoAsAdmin(){
		setAttribute("relogAutoAsAdmin", "true");
	}
	
	public static boolean getRelogAutoAsAdmin(){
		// Only the exact string "true" set by setRelogAutoAsAdmin counts; a missing attribute
		// gives false.
		return "true".equals(getAttribute("relogAutoAsAdmin"));
	}
	
	public static void removeRelogAutoAsAdmin(){
		removeAttribute("relogAutoAsAdmin");
	}
	
	public static boolean mustReorg(){
		if(getConnectedUser() == null){
			return false;
		}
		
		// Only the presence of the key in the rights map matters; its value is ignored.
		return getConnectedUser().getRights().containsKey("mustDoReorg");
	}
	
	//retourne le nombre de jours restants ou 0 si rien
	public static Integer mustActivateLicense(){
		if(getConnectedUser() == null){
			return 0;
		}
		if(!getConnectedUser().getRights().containsKey("mustActivateLicense")){
			return 0;
		}
		
		// The right's value must be a string holding a whole number. For example "12" returns 12
		// and "45" returns 0, because anything above 30 days is reported as nothing to do.
		int nbJoursToActivate = Integer.parseInt((String) getConnectedUser().getRights().get("mustActivateLicense"));
		if(nbJoursToActivate > 30){
			return 0;
		}
		return nbJoursToActivate;
	}
	
	//retourne le nombre de jours restants ou 0 si rien
	public static Integer mustRenewLicense(){
		if(getConnectedUser() == null){
			return 0;
		}
		if(!getConnectedUser().getRights().containsKey("mustRenewLicense")){
			return 0;
		}
		
		// Same rule as activation: "7" returns 7 and "31" returns 0, so a result of 0 means either
		// no key or a deadline more than 30 days away.
		int nbJoursToRenew = Integer.parseInt((String) getConnectedUser().getRights().get("mustRenewLicense"));
		if(nbJoursToRenew > 30){
			return 0;
		}
		return nbJoursToRenew;
	}
	
	public static boolean mustChangePassword(){
		if(getConnectedUser() == null){
			return false;
		}
		
		return getConnectedUser().getRights().containsKey("mustChangePassword");
	}
	
	/* METHODES SUR LA CONFIGURATION DE L'APPLICATION */

	public static void setAppConfig(Map<String, CxfApplicationConfigurationInfo> appConfig){
		// The map is stored before the event is published, so subscribers that react to
		// "appConfig" already read the new values.
		setAttribute(APPCONFIG_KEY, appConfig);
		
		CxfEventBus.publish("appConfig");
	}

	public static CxfApplicationConfigurationInfo getAppConfigInfo(String key){
		@SuppressWarnings("unchecked")
		Map<String, CxfApplicationConfigurationInfo> appConfig = (Map<String, CxfApplicationConfigurationInfo>) getAttribute(APPCONFIG_KEY);

		// Returns null both before any configuration is loaded and when the key is absent.
		if(appConfig == null){
			return null;
		}
		return appConfig.get(key);
	}
	
	public static String getAppConfig(String key){
		CxfApplicationConfigurationInfo appValueInfo = getAppConfigInfo(key);
		if(appValueInfo == null){
			return null;
		}
		return appValueInfo.getValue();
	}

	/**
	 * True only for "1", "true" in any case or "yes" in any case; every other value, including a
	 * missing key, gives false.
	 */
	public static boolean getAppConfigAsBoolean(String key){
		String configValue = getAppConfig(key);
		if(configValue == null){
			return false;
		}else if("1".equals(configValue)){
			return true;
		}else if(Boolean.TRUE.toString().equalsIgnoreCase(configValue)){
			return true;
		}else if("yes".equalsIgnoreCase(configValue)){
			return true;
		}
		return false;
	}
	
	/* METHODES SUR LES MESSAGES DE L'APPLICATION */
	
	public static void showPrompt(){
		showPrompt("Contacting server...");
	}

	public static void showWaitPrompt(){
		showPrompt(getCXIconHTML("wait.gif")+" Please wait...");
	}

	public static void showPrompt(String message){
		SC.showPrompt(MSGBOX_TITLE, message);
	}

	public static void say(String message){
		SC.say(MSGBOX_TITLE, message);
	}
	
	public static void say(String title, String message){
		// The title is appended to the fixed prefix, for example "Address" becomes
		// "&nbsp;Workbench - Address".
		SC.say(new StringBuilder(MSGBOX_TITLE).append(" - ").append(title).toString(), message);
	}

	public static void say(String message, BooleanCallback callback){
		SC.say(MSGBOX_TITLE, message, callback);
	}

	public static void say(String title, String message, BooleanCallback callback){
		SC.say(new StringBuilder(MSGBOX_TITLE).append(" - ").append(title).toString(), message, callback);
	}

	public static void sayRequiredFields(String ... fieldTitles){
		// Starts with the translated required-fields message and puts each given title on its own
		// line; with no titles only the message is shown.
		StringBuilder sb = new StringBuilder();
		sb.append(CxfTraductClient.getString("all.fieldRequired"));
		for (String fieldTitle : fieldTitles){
			sb.append("<br>");
			sb.append(fieldTitle);
		}
		CxfClientUtils.say(sb.toString());
	}

	public static void confirm(String message, BooleanCallback callback){
		SC.ask(MSGBOX_TITLE, message, callback);
	}

	public static void confirm(String title, String message, BooleanCallback callback){
		SC.ask(new StringBuilder(MSGBOX_TITLE).append(" - ").append(title).toString(), message, callback);
	}	
	
	/**
	 * Opening the selection window is enough; the chosen value reaches the caller through the
	 * callback, and no options are hidden in this variant.
	 */
	public static void selectOption(String optionKey, IStringCallback callback){
		new WinSelectOption(optionKey, null, callback);
	}
	
	public static void selectOption(String optionKey, String hideOptions, IStringCallback callback){
		new WinSelectOption(optionKey, hideOptions, callback);
	}
	
	/* METHODES SUR L'APPLICATION */
	
	public static void destroyParentWindow(Canvas element){
		// Looks up the nearest enclosing window and destroys it, along with its contents; does
		// nothing when the element is not inside a window.
		com.smartgwt.client.widgets.Window parentWindow = getParentWindow(element);
		if(parentWindow == null){
			return;
		}
		if(parentWindow instanceof com.smartgwt.client.widgets.Window){
			parentWindow.destroy();
			return;
		}
	}

	public static com.smartgwt.client.widgets.Window getParentWindow(Canvas element){
		// The search starts at the parent, so the element itself is never returned, even when it
		// is a window. It stops at the first window found going up the tree.
		Canvas parent = element.getParentCanvas();
		while(parent != null){
			if(parent instanceof com.smartgwt.client.widgets.Window){
				return (com.smartgwt.client.widgets.Window) parent;
			}
			parent = parent.getParentCanvas();
		}
		return null;
	}

	public static boolean isInWindow(Canvas element){
		Canvas parent = element.getParentCanvas();
		while(parent != null){
			if(parent instanceof com.smartgwt.client.widgets.Window){
				return true;
			}
			parent = parent.getParentCanvas();
		}
		return false;
	}

	public static CXPieChart createPie(final String title, String stringColName, String numberColName, CxfGenericGwtRpcDataSource<?, ?> ds, PortletPieInfo pieInfo, Map<String, String> params, AdvancedCriteria filter){
		return createPie(title, stringColName, numberColName, ds, pieInfo, params, filter, 400, 300);
	}
	
	/**
	 * The chart is built with empty data and returned at once; its values arrive only when the
	 * statistics call succeeds. If setup throws, the error is logged and an empty chart of the
	 * same size is returned instead.
	 */
	public static CXPieChart createPie(final String title, String stringColName, String numberColName, CxfGenericGwtRpcDataSource<?, ?> ds, PortletPieInfo pieInfo, Map<String, String> params, AdvancedCriteria filter, int width, int height){
		try{
			PieChart.PieOptions pieOptions = PieChart.PieOptions.create();
			pieOptions.setWidth(width);
			pieOptions.setHeight(height);
			pieOptions.set3D(true);
			if(title != null){
				pieOptions.setTitle(title);
			}else{
				// Without a title, the chart is labelled from the two column names, for example
				// "Amount / Country".
				pieOptions.setTitle(numberColName + " / " + stringColName);
			}
			
			DataTable pieData = DataTable.create();
			pieData.addColumn(AbstractDataTable.ColumnType.STRING, stringColName);
			pieData.addColumn(AbstractDataTable.ColumnType.NUMBER, numberColName);
			
			final CXPieChart pie = new CXPieChart(pieData, pieOptions, width, height);
			
			
			((CxfGenericGwtRpcServiceAsync)ds.getServiceAsync()).getStatAsMap(pieInfo, params, ds.transformCriteriaForServer(filter, null), new CxfAsyncCallback<Map<String, Integer>>(false){
				@Override
				protected void doOnSuccess(Map<String, Integer> statDATA){
					pie.setValue(statDATA);
				}	
			});
			return pie;
		}catch(Exception e){
			CxfClientLog.logError(new StringBuilder("CxfClientUtils.createPie error : ").append(e.getMessage()).toString());
			return new CXPieChart(width, height);
		}
	}
	
	public static CXGeoChart createGeo(final String title, String stringColName, String numberColName, CxfGenericGwtRpcDataSource<?, ?> ds, PortletGeoInfo geoInfo, Map<String, String> params, AdvancedCriteria filter, String region, int width, int height){
		try{
			GeoMap.Options geoOptions = GeoMap.Options.create();
			geoOptions.setWidth(width);
			geoOptions.setHeight(height);
			if(region != null){
				geoOptions.setRegion(region);
			}
			// Markers mode plots each value as a marker rather than shading whole regions; the
			// region is left at the chart's default when none is given.
			geoOptions.setDataMode(GeoMap.DataMode.MARKERS);
			
			DataTable geoData = DataTable.create();
			geoData.addColumn(AbstractDataTable.ColumnType.STRING, stringColName);
			geoData.addColumn(AbstractDataTable.ColumnType.NUMBER, numberColName);
			// One empty row is added before any data exists; real values are supplied later
			// through setValue on the chart.
			geoData.addRow();
			
			//On convertit le geoInfo en Pie pour utiliser le module Statistique
			PortletPieInfo pieInfo = new PortletPieInfo();
			// Copies the count object, aggregate and country or town property into pie settings so
			// the same statistics service can be reused, grouping by location instead of by
			// category.
			pieInfo.setCountObjectName(geoInfo.getCountObjectName());
			pieInfo.setAggregateFunction(geoInfo.getAggregateFunction());
			pieInfo.setAggregateProperty(geoInfo.getAggregateProperty());
			pieInfo.setGroupByProperties(geoInfo.getCountryTownProperty());
			
			final CXGeoChart cxGeoChart = new CXGeoChart(geoData, geoOptions, width, height);
			
			((CxfGenericGwtRpcServiceAsync)ds.getServiceAsync()).getStatAsMap(pieInfo, params, ds.transformCriteriaForServer(filter, null), new CxfAsyncCallback<Map<String, Integer>>(false){
				@Override
				protected void doOnSuccess(Map<String, Integer> statDATA){
					cxGeoChart.setValue(statDATA);
				}	
			});
			return cxGeoChart;
		}catch(Exception e){
			CxfClientLog.logError(new StringBuilder("CxfClientUtils.createGeo error : ").append(e.getMessage()).toString());
			return new CXGeoChart(width, height);
		}
	}
	
	public static CXGauge createGaugeSimple(int max, int value, String title){
		return createGaugeSimple(max, value, 150, 150, title);
	}
	
	public static CXGauge createGaugeSimple(int max, int value, int width, int height, String title){
		try{
			Gauge.Options gaugeOptions = Gauge.Options.create();
			gaugeOptions.setWidth(width);
			gaugeOptions.setHeight(height);
			// The coloured bands come from integer arithmetic on max. For max=100, yellow is 75 to
			// 90 and red 90 to 100; for max=10, yellow is 7 to 9 and red 9 to 10, since 30/4
			// rounds down to 7.
			gaugeOptions.setGaugeRange(0, max);
			gaugeOptions.setYellowRange(max*3/4, max*9/10);
			gaugeOptions.setRedRange(max*9/10, max);
			
			DataTable gaugeData = DataTable.create();
			gaugeData.addColumn(AbstractDataTable.ColumnType.STRING, "Label");
			gaugeData.addColumn(AbstractDataTable.ColumnType.NUMBER, "Value");
			
			// A single row holds the label and the value, so the gauge shows one needle.
			gaugeData.addRows(1);
			gaugeData.setValue(0, 0, title);
			gaugeData.setValue(0, 1, value);
			
			CXGauge gauge = new CXGauge(gaugeData, gaugeOptions, width, height);
			gauge.setVisible(true);
			return gauge;
		}catch(Exception e){
			CxfClientLog.logError(new StringBuilder("CxfClientUtils.createGauge error : ").append(e.getMessage()).toString());
			return new CXGauge(width, height);
		}
	}
	
	/**
	 * Same banding as createGaugeSimple, but the needles come from a statistics query on the data
	 * source, grouped through the given join and property.
	 */
	public static CXGauge createGaugeFromDS(int max, int width, int height, final String title, CxfGenericGwtRpcDataSource ds, String join, String property, Map<String, String> params, AdvancedCriteria filter){
		try{
			Gauge.Options gaugeOptions = Gauge.Options.create();
			gaugeOptions.setWidth(width);
			gaugeOptions.setHeight(height);
			gaugeOptions.setGaugeRange(0, max);
			gaugeOptions.setYellowRange(max*3/4, max*9/10);
			gaugeOptions.setRedRange(max*9/10, max);
			
			final DataTable gaugeData = DataTable.create();
			gaugeData.addColumn(AbstractDataTable.ColumnType.STRING, "Label");
			gaugeData.addColumn(AbstractDataTable.ColumnType.NUMBER, "Value");
			
			// The service returns string values here, so the callback is cast to a raw
			// AsyncCallback to satisfy the service signature. Each value is parsed as an int when
			// the table is filled.
			ds.getServiceAsync().getStatAsMap(new PortletPieInfo(ds.getCxObjectName(), join, property), params, ds.transformCriteriaForServer(filter, null), (AsyncCallback) new CxfAsyncCallback<Map<String, String>>(false){
				@Override
				protected void doOnSuccess(Map<String, String> statDATA){
					// Old rows are cleared first, so a refreshed result replaces the needles
					// instead of adding to them. Each map entry becomes one row labelled with the
					// gauge title.
					if(gaugeData.getNumberOfRows() > 0){
						gaugeData.removeRows(0, gaugeData.getNumberOfRows());
					}
					gaugeData.addRows(statDATA.size());
					int i = 0;
					for(String key : statDATA.keySet()) {
						gaugeData.setValue(i, 0, title);
						gaugeData.setValue(i, 1, Integer.parseInt(statDATA.get(key)));
						i++;
					}
				}
			});
		
			CXGauge gauge = new CXGauge(gaugeData, gaugeOptions, width, height);
			gauge.setVisible(true);
			return gauge;
		}catch(Exception e){
			CxfClientLog.logError(new StringBuilder("CxfClientUtils.createGauge error : ").append(e.getMessage()).toString());
			return new CXGauge(width, height);
		}
	}
	
	
	public static String criteriaToJSON(Criteria criteria){
		if(criteria == null){
			return null;
		}
		JSONEncoder encoder = new JSONEncoder();
		// Dates are written in the Date-constructor form so they keep their type when the JSON is
		// decoded again on the client.
		encoder.setDateFormat(JSONDateFormat.DATE_CONSTRUCTOR);
		// Null criteria give null rather than a JSON string, so callers must handle both.
		String jsonCriteria = encoder.encode(criteria.getJsObj());
		return jsonCriteria;
	}
	
	public static String mapToJSON(Map<?,?> mapValue){
		if(mapValue == null){
			return null;
		}
		JSONEncoder encoder = new JSONEncoder();
		return encoder.encode(mapValue);
	}
	
	public static AdvancedCriteria jsonToCriteria(String jsonCriteria){
		if(jsonCriteria == null){
			return null;
		}
		// Reverses criteriaToJSON: the decoded object is wrapped directly as advanced criteria.
		JavaScriptObject decoded = JSON.decode(jsonCriteria);
		return new AdvancedCriteria(decoded);
	}
	
	public static Map<String,String> jsonToMap(String jsonMap){
		if(jsonMap == null){
			return null;
		}
		JavaScriptObject decoded = JSON.decode(jsonMap);
		// Converts the decoded object into a Java map; a null input gives null.
		return JSOHelper.convertToMap(decoded);
	}

	public static void executeActionOnServer(String url){
			
		// Fire-and-forget POST that sends credentials and shows no prompt; no callback is
		// registered, so the caller never sees the response.
		RPCRequest request = new RPCRequest();
		request.setContainsCredentials(true);
		request.setActionURL(url);
		request.setUseSimpleHttp(true);
		request.setShowPrompt(false);
		request.setHttpMethod("POST"); 
		RPCManager.sendRequest(request);
		
	}
	
	public static void executeActionOnServer(String url, boolean useGet, RPCCallback callback){
		
		RPCRequest request = new RPCRequest();
		request.setContainsCredentials(true);
		request.setActionURL(url);
		request.setUseSimpleHttp(true);
		request.setShowPrompt(false);
		// The callback also receives error responses, because the request tells the RPC manager
		// that errors will be handled by the caller.
		request.setWillHandleError(true); 
		request.setHttpMethod(useGet ? "GET" : "POST"); 
		RPCManager.sendRequest(request, callback);
	}
	
	public static Map<String, String> getValueIcons(DataSource ds, String fieldName){
		// Returns null when the field does not exist or has no value map.
		DataSourceField field = ds.getField(fieldName);
		if(field == null){
			return null;
		}
		Map<String, String> valuesMap = field.getValueMap();
		if(valuesMap != null){
			Map<String, String> iconsMap = new HashMap<String, String>();
			for(String value : valuesMap.keySet()){
				// Icon path pattern is icons/16/<field>_<value>.png, for example field "status",
				// value "A" gives "icons/16/status_A.png".
				iconsMap.put(value, new StringBuilder("icons/16/").append(fieldName).append("_").append(value).append(CxfClientUtils.MENU_ICON_SUFFIX).toString()); 
			}
			return iconsMap;
		}
		return null;
	}
	
	/**
	 * Each error becomes "title : message : current value"; the title comes from the form item, or
	 * from the data source when the field has no item, which assumes the data source is a
	 * CxfGwtRpcDataSource.
	 */
	public static String getValidationErrors(ValuesManager vm){
		if(vm.getErrors() == null){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		
		for(Object key : vm.getErrors().keySet()){
			String fieldName = (String) key;
			if(vm.getItem(fieldName) != null){
				sb.append(vm.getItem(fieldName).getTitle());
			}else{
				String fieldTitle = ((CxfGwtRpcDataSource)vm.getDataSource()).getCxFieldTitle(fieldName);
				sb.append(fieldTitle);
			}
			sb.append(" : ");
			sb.append(vm.getErrors().get(key));
			
			sb.append(" : ");
			sb.append(vm.getValue(fieldName));
			sb.append("<br/>");
		}
		// drop the trailing "<br/>"
		return sb.length() > 0 ? sb.substring(0, sb.length()-5) : "";
	}
	
	
	/**
	 * Unlike getValidationErrors, the final "<br/>" is kept, and a null map gives an empty string.
	 */
	public static String logMap(Map errorsMap){
		StringBuilder sb = new StringBuilder();
		if(errorsMap != null){
			for(Object fieldName : errorsMap.keySet()){
				sb.append(fieldName);
				sb.append(" : ");
				sb.append(errorsMap.get(fieldName));
				sb.append("<br/>");
			}
		}
		return sb.toString();
	}
	
	public static String logCollection(Collection errorsCollection){
		StringBuilder sb = new StringBuilder();
		if(errorsCollection != null){
			for(Object errorMessage : errorsCollection){
				sb.append(errorMessage);
				sb.append("<br/>");
			}
		}
		return sb.toString();
	}
	
	public static void showValidationErrors(ValuesManager vm){
		CxfClientUtils.say(CxfTraductClient.getString("all.titreValidation"), CxfClientUtils.getValidationErrors(vm));
	}
	
	public static void showValidationErrors(Map errorsMap){
		CxfClientUtils.say(CxfTraductClient.getString("all.titreValidation"), CxfClientUtils.logMap(errorsMap));
	}
	
	public static LinkedHashMap<String,String> getSexValues() {
		LinkedHashMap<String,String> sexValues = new LinkedHashMap<String,String>();
		sexValues.put("M", CxfTraductClient.getString("all.masculin"));
		sexValues.put("F", CxfTraductClient.getString("all.feminin"));
		return sexValues;
	}

	public static LinkedHashMap<String,String> getCiviliteValues() {
		LinkedHashMap<String,String> civiliteValues = CxfTraductClient.getValueMap("all.civilite");
		// The empty key is appended after the translated entries, so a blank choice is available;
		// if the map already has an empty key, its label is replaced and its position is
		// unchanged.
		civiliteValues.put("", "");
		return civiliteValues;
	}
	
	
	public static LinkedHashMap<String,String> getSummaryValues() {
		LinkedHashMap<String,String> summaryValues = new LinkedHashMap<String,String>();
		summaryValues.put("count", CxfTraductClient.getString("cxfPortlet.aggregateFunction.count"));
		summaryValues.put("sum", CxfTraductClient.getString("cxfPortlet.aggregateFunction.sum"));
		summaryValues.put("avg", CxfTraductClient.getString("cxfPortlet.aggregateFunction.avg"));
		summaryValues.put("min", CxfTraductClient.getString("cxfPortlet.aggregateFunction.min"));
		summaryValues.put("max", CxfTraductClient.getString("cxfPortlet.aggregateFunction.max"));
		return summaryValues;
	}
	
	public static LinkedHashMap<String,String> getDBTypeValues() {
		LinkedHashMap<String,String> dbTypeValues = new LinkedHashMap<String,String>();
		// Keys are numeric codes stored as strings; insertion order gives the display order, which
		// differs from the numeric order.
		dbTypeValues.put(String.valueOf(5), "Apache DERBY");
		dbTypeValues.put(String.valueOf(6), "H2");
		dbTypeValues.put(String.valueOf(2), "Microsoft SQL SERVER");
		dbTypeValues.put(String.valueOf(3), "MySQL");
		dbTypeValues.put(String.valueOf(1), "ORACLE");
		dbTypeValues.put(String.valueOf(4), "Sybase");
		return dbTypeValues;
	}
	
	public static LinkedHashMap<String,String> getAllObjectValues() {
		LinkedHashMap<String,String> allObjectValues = new LinkedHashMap<String,String>();
		Collection<String> allObjects = new ArrayList<String>();
		allObjects.addAll(CxfSharedUtils.getNonAdminObjectNames());
		allObjects.addAll(CxfSharedUtils.getAdminObjectNames());
		for(String objectName : allObjects) {
			// Each label reads "Translated name (objectName)", then the whole map is ordered by
			// label, ascending.
			allObjectValues.put(objectName, CxfTraductClient.getString(objectName) + " (" + objectName + ")");
		}
		return CxfClientUtils.sortMapByValues(allObjectValues, true);
	}
	
	public static LinkedHashMap<String,String> getAdresseUsageValues() {
		LinkedHashMap<String, String> adresseUsagesValues = new LinkedHashMap<String, String>();
		adresseUsagesValues.put("", "");
		// The translated text is a comma-separated list whose positions become the keys. For
		// example "Home,Work" gives ""->"", "0"->"Home", "1"->"Work".
		String[] allValues = CxfTraductClient.getString("all.adresseUsages").split(",");
		for(int i=0; i<allValues.length; i++){
			adresseUsagesValues.put(String.valueOf(i), allValues[i]);
		}
		return adresseUsagesValues;
	}
	
	
	/** 
	 * @param passedMap  : an unordered Map
	 * @param ascending  : if true, values are sorted in ascending order, else / descending order
	 * @return ordered Map
	 */
	public static LinkedHashMap<String, String> sortMapByValues(Map<String, String> passedMap, boolean ascending) {
		 // Keys are sorted too, so when several keys share a value they are emitted in ascending
		 // key order, even for a descending sort.
		 List<String> mapKeys = new ArrayList<String>(passedMap.keySet());
		 List<String> mapValues = new ArrayList<String>(passedMap.values());
		 Collections.sort(mapValues);
		 Collections.sort(mapKeys);
		 
		 // Only the value list is reversed for a descending order; the key list keeps its
		 // ascending order for tie-breaking.
		 if(!ascending){
			 Collections.reverse(mapValues);
		 }
		 
		 LinkedHashMap<String, String> someMap = new LinkedHashMap<String, String>();
		 Iterator<String> valueIt = mapValues.iterator();
		 // For each value in sorted order, the first remaining key holding that value is moved
		 // into the result. Matched keys are removed from both the key list and passedMap, so the
		 // caller's map is emptied of every key it returns. Example: {b=x, a=y, c=x} ascending
		 // gives b=x, c=x, a=y.
		 while (valueIt.hasNext()) {
			 String val = valueIt.next();
			 Iterator<String> keyIt = mapKeys.iterator();
			 while (keyIt.hasNext()) {
				 String key = keyIt.next();
				 String comp1 = passedMap.get(key);
				 String comp2 = val;
				 if (comp1.equals(comp2)) {
					 passedMap.remove(key);
					 mapKeys.remove(key);
					 someMap.put(key, val);
					 break;
				 }
			 }
		 }
		 return someMap;
	}

	public static String replace(String theString, String toFind, String toReplaceWith) {
		if(theString == null){
			return null;
		}
		StringBuilder questionParts = new StringBuilder();
		// Replaces each occurrence from left to right, consuming the input as it goes, so text
		// already inserted as the replacement is never searched again.
		while (theString.indexOf(toFind) != -1) {
			questionParts.append(theString.substring(0, theString.indexOf(toFind)));
			questionParts.append(toReplaceWith);
			theString = theString.substring(theString.indexOf(toFind) + toFind.length());
		}
		questionParts.append(theString);
		return questionParts.toString();
	}

	public static String getJoinedValues(Record[] records, String attribute) {
		StringBuilder sb = new StringBuilder();
		// A comma is placed before every value except the first; an empty array gives an empty
		// string.
		for(Record record : records){
			if(sb.length() > 0){
				sb.append(",");
			}
			sb.append(record.getAttribute(attribute));
		}
		return sb.toString();
	}
	
	/*
	 * Executing print methods
	 */
	public static void executePrint(String objectName, Record[] selRecords){
		new WinExecutePrint(objectName, selRecords);
	}
	

	/*
	 * Executing Doc Joints methods
	 */
	public static void executeDocJoints(String objectName, Record currentRecord, IVoidCallback callback){
		new WinExecuteDocJoints(objectName, currentRecord, callback);
	}

	/*
	 * Executing Detect Duplicates methods
	 */
	public static void executeDetectDuplicates(String objectName, Criteria forcedCriteria, Collection<String> defaultFields){
		new WinExecuteDetectDuplicates(objectName, forcedCriteria, defaultFields);
	}

	/*
	 * Executing Custom Attributes methods
	 */
	public static void executeCustomAttributes(final String objectName){
		// The list shows only custom attributes of the given object and hides its search, basket,
		// statistics, ABC status and favourite features.
		ListViewCxsCustomAttribute listeCustomAttribute = new ListViewCxsCustomAttribute(new IListViewInitLinkedAdapter(){
			@Override
			public AdvancedCriteria getListForcedCriteria(){
				return new AdvancedCriteria("cxsCua_objectName", OperatorId.EQUALS, objectName);
			}			
			@Override
			public boolean getListShowSearch(){
				return false;
			}
			@Override
			public boolean getListShowPanier(){
				return false;
			}
			@Override
			public boolean getListShowStatistiques(){
				return false;
			}
			@Override
			public boolean getListShowStatusABC(){
				return false;
			}
			@Override
			public boolean getListShowFavori(){
				return false;
			}
		});
		// New records created from the popup start with the object name already filled in,
		// matching the list's forced filter.
		listeCustomAttribute.setActionHandler(new IListViewActionsPopupAdapter(CxsCustomAttributeDS.getInstance()){
			@Override
			public Record getFormInitialValues(){
				Record initRecord = new Record();
				initRecord.setAttribute("cxsCua_objectName", objectName);
				return initRecord;
			}
			
		});
		// Opening the window is the last step, after the list is configured, so it appears
		// complete; the window is 700 by 300.
		new WinShowObject(listeCustomAttribute, CxfTraductClient.getString(objectName) + " : " + CxfTraductClient.getString("button.customAttributes"), 700, 300);
	}
	
	public static void showWorkProgress(final String progressId, final int maxValue){
		// Opens the progress bar with the expected maximum, then polls the server every 100 ms
		// until the bar reports it is done.
		WinProgressBar.start(maxValue);
		Scheduler.get().scheduleFixedDelay(new Scheduler.RepeatingCommand() {
			@Override
			public boolean execute(){
				// Each poll is asynchronous, so the value returned below reflects the bar's state
				// before this poll's reply arrives; polling stops on the tick after the bar ends.
				CXServicesUtils.getUtilsService().getWorkProgress(progressId, new CxfAsyncCallback<String>(false){
					@Override
					protected void doOnSuccess(String result){
						if(result == null){
							WinProgressBar.end();
							return;
						}
						// format: current;max;detail
						String[] progressInfo = result.split(";");
						if(progressInfo.length == 0 || progressInfo[0].isEmpty()){
							WinProgressBar.end();
							return;
						}
						// When the server sends no maximum, the one given by the caller stays in
						// force.
						Integer max = maxValue;
						if(progressInfo.length > 1 && !progressInfo[1].isEmpty()){
							max = Integer.parseInt(progressInfo[1]);
							WinProgressBar.setMax(max);
						}
						int current = Integer.parseInt(progressInfo[0]);
						if(current >= max){
							WinProgressBar.setDetail("");
							WinProgressBar.end();
						}else{
							if(progressInfo.length > 2 && !progressInfo[2].isEmpty()){
								WinProgressBar.setDetail(progressInfo[2]);
							}
							WinProgressBar.setValue(current);
						}
					}
				});
				// Returning false cancels the repeating command.
				return !WinProgressBar.isDone();
			}
        }, 100);
	}
	
	/**
	 * Variant without a known maximum: a missing current value counts as 0, and the maximum
	 * defaults to 1000000 until the server reports one.
	 */
	public static void showWorkProgress(final String progressId){
		WinProgressBar.start();
		Scheduler.get().scheduleFixedDelay(new Scheduler.RepeatingCommand() {
			@Override
			public boolean execute(){
				CXServicesUtils.getUtilsService().getWorkProgress(progressId, new CxfAsyncCallback<String>(false){
					@Override
					protected void doOnSuccess(String result){
						if(result == null){
							WinProgressBar.end();
							return;
						}
						String[] progressInfo = result.split(";");
						int current = 0;
						if(progressInfo.length > 0 && !progressInfo[0].isEmpty()){
							current = Integer.parseInt(progressInfo[0]);
						}
						Integer max = 1000000;
						if(progressInfo.length > 1 && !progressInfo[1].isEmpty()){
							max = Integer.parseInt(progressInfo[1]);
							WinProgressBar.setMax(max);
						}
						// Once the current value reaches the maximum the bar is ended; detail text
						// is not used in this variant.
						if(current >= max){
							WinProgressBar.end();
						}else{
							WinProgressBar.setValue(current);
						}
						
					}
				});
				return !WinProgressBar.isDone();
			}
        }, 100);
	}
	
	
	public static boolean isCriteriaEmpty(AdvancedCriteria advCriteria){
		// Criteria count as empty when null, when they hold no values, or when they name no field
		// and hold no sub-criteria.
		if(advCriteria == null || advCriteria.getValues() == null || advCriteria.getValues().size() == 0 ){
			return true;
		}
		if(advCriteria.getFieldName() == null && advCriteria.getCriteria().length == 0){
			return true;
		}
		return false;
	}
	
	
	// Methods on String objects
	
	public static boolean isValeurVide(String formula) {
		// Whitespace-only strings count as empty, as does null.
		if (formula == null || formula.trim().length() == 0) {
			return true;
		}
		return false;
	}
	
	public static boolean isValeurNonVide(String formula) {
		return !isValeurVide(formula);
	}
	
	public static boolean isEqual(Object obj1, Object obj2) {
		if (obj1 == null) {
			if(obj2 == null){
				return true;
			}else{
				return false;
			}
		}
		if (obj2 == null) {
			return false;
		}
		// Objects are compared by their text form, so Integer 1 and String "1" are equal; two
		// nulls are also equal.
		return obj1.toString().equals(obj2.toString());
	}
	
	/* METHODES SUR LES MODULES DE L'APPLICATION */
	
	public static boolean isModulePresent(String moduleID){
		// A module ID that is not known to the shared list is treated as present.
		if(!CxfSharedUtils.existsModule(moduleID)){//Module inconnu => affiche
			return true;
		}
		
		// A connected user is required here. A profile with no modules right, or an empty one,
		// gets every module.
		String allModules = getConnectedUser().getRights().get("modules");
		if(allModules == null || allModules.trim().length() == 0){
			return true;//Aucun module attribué au profil => affiche
		}

		// The check is a plain substring search in the modules string, so no particular separator
		// between IDs is required.
		if(allModules.indexOf(moduleID) == -1){//Le module n'a pas été attribué au profil => ne pas afficher
			return false;
		}
		return true;
	}
	
	public static void resetAfterRAZ(){
		// Clearing both fields makes the next getNavigationHistory or getFavoris call build fresh
		// objects.
		navigationHistory = null;
		favoris = null;
	}
	
	public static String getComposeMailURL(){
		// Falls back to the mailto:{0} template when the profile's rights define no compose URL; a
		// connected user is required.
		String result = getConnectedUser().getRights().get("composeMailUrl");
		if(result == null){
			result = "mailto:{0}";
		}
		return result;
	}
}
