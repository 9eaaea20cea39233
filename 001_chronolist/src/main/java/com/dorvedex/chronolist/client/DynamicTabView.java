/*
 * Tab view for one configured screen, built on the DynamicTableDS instance for that screen's
 * table. The list and detail view factories are looked up from the action that AppSharedUtils
 * derives from the same screen info. The minimum popup sizes come from parsing the screen's JSON
 * content into a temporary DynamicFormScreen and reading its dimensions. Duplicating a record
 * opens a new tab from it, and the list-removal service params carry the table description id.
 */
package com.dorvedex.chronolist.client;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.jalreria.framework.shared.CxfHashMap;
import com.google.gwt.json.client.JSONParser;
import com.smartgwt.client.data.Record;
import com.dorvedex.chronolist.client.business.DynamicTableDS;
import com.dorvedex.chronolist.client.business.dynamicForm.DynamicFormScreen;
import com.dorvedex.chronolist.shared.AppSharedUtils;
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;

public class DynamicTabView extends CxfTabViewObject {
	/**
	 * Screen description used to pick the view factories and to size the popups.
	 */
	private final CdsScreenInfo cdsScreenInfo;

	public DynamicTabView(final CdsScreenInfo cdsScreenInfo, final IViewInitialisation viewParams, final IViewAction viewAction) {
		// The data source must be resolved inside the super call, before this field is assigned,
		// so it is derived straight from the argument's table id.
		super(DynamicTableDS.getInstance(cdsScreenInfo.getCdsTable().getId()), viewParams, viewAction);
		this.cdsScreenInfo = cdsScreenInfo;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	/// Fonctions de theView
	//////////////////////////////////////////////////////////////////////////////////////////////

	public DynamicTableDS getDynamicTableDS() {
		// The cast relies on the constructor having passed a DynamicTableDS as the list data
		// source.
		return (DynamicTableDS)listDS;
	}

	@Override
	public IListViewFactory getListViewFactory() {
		return CxfDSUtils.getAllViewsFactory(AppSharedUtils.getAction(cdsScreenInfo)).getListViewFactory();
	}

	@Override
	public IDetailViewFactory getDetailViewFactory() {
		return CxfDSUtils.getAllViewsFactory(AppSharedUtils.getAction(cdsScreenInfo)).getDetailViewFactory();
	}

    /**
     * @return Title to display on the tab.
     */
	@Override
    protected String doGetTabTitleListe() {
    	return CxfClientUtils.getCXIconHTML("toolbar/liste.png") + " " + CxfTraductClient.getString("all.liste");
    }

    /**
     * @return Title to display on the tab.
     */
    @Override
    protected String doGetTabTitleNew() {
    	return CxfClientUtils.getCXIconHTML("toolbar/new.png") + " " + CxfTraductClient.getString("all.titreNew", "");
    }

    /**
     * @return Title to display on the tab.
     */
    @Override
    protected String doGetTabTitleSearch() {
		return CxfClientUtils.getCXIconHTML("toolbar/search.png") + " " + CxfTraductClient.getString("all.titreSearch", "");
    }

    /**
     * Adds the list action, titled with the object title, to the navigation history.
     */
    @Override
    protected void doAddActionListToNavigationHistory() {
    	CxfClientUtils.getNavigationHistory().addActionList(listDS, listDS.getCxObjectTitle() + " " + CxfTraductClient.getString("all.liste"));
    }

	@Override
	public int getMinPopupHeight() {
		// A throwaway screen built only to measure the layout; the screen id is its only real
		// argument.
		final DynamicFormScreen screenDesc = new DynamicFormScreen(null, null, 0, cdsScreenInfo.getId().toString());
		// parseStrict throws on malformed JSON, and isObject yields null when the content is not a
		// JSON object.
		screenDesc.getFromJson(JSONParser.parseStrict(cdsScreenInfo.getContent()).isObject());
		int minPopupHeight = screenDesc.getScreenHeight();
		// Destroyed as soon as the height has been read, so each call leaves no widget behind.
		screenDesc.destroy();

		// Floor of 500: a screen height of 320 gives 500, while 640 stays 640.
		if (minPopupHeight < 500) minPopupHeight = 500;
		return minPopupHeight;
	}

	@Override
	public int getMinPopupWidth() {
		// Parses the content again, the same way as getMinPopupHeight, but reads the width.
		final DynamicFormScreen screenDesc = new DynamicFormScreen(null, null, 0, cdsScreenInfo.getId().toString());
		screenDesc.getFromJson(JSONParser.parseStrict(cdsScreenInfo.getContent()).isObject());
		int minPopupWidth = screenDesc.getScreenWidth();
		screenDesc.destroy();

		// Floor of 400: a screen width of 250 gives 400, while 600 stays 600.
		if (minPopupWidth < 400) minPopupWidth = 400;
		return minPopupWidth;
	}

	/**
	 * Opens a new tab initialized with a copy of the given record.
	 * @param dependantRecord - Record to duplicate (clone).
	 */
    @Override
    protected void doExecDuplicate(final Record dependantRecord)
    {
    	createTabNew(dependantRecord, true);
    }

    /**
     * Adds 'tableId' to the services params.
     * @param allParams - Params to send to services.
     */
    @Override
	protected void doAddRemoveLOTParams(final CxfHashMap allParams) {
    	// String.valueOf turns the id into text, so a table description id of 12 is sent as "12".
    	allParams.add("tableId", String.valueOf(getDynamicTableDS().getTableDescId()));
	}
}
