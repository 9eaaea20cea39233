/*
 * Keeps one factory per screen id in a static map and uses that single object as the list, detail,
 * tab-view and data-source factory for the screen. createInstance reuses an existing entry and
 * swaps in the new screen info, so views built later reflect it. Data sources come from
 * DynamicTableDS, keyed by the id of the screen's table, and resetDS removes that entry.
 */
package com.dorvedex.chronolist.client;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.widgets.Canvas;
import com.dorvedex.chronolist.client.business.DynamicTableDS;
import com.dorvedex.chronolist.shared.info.CdsScreenInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory qui permet d'obtenir toutes les instances de <b>Vues</b> qui ont été
 * définies pour chaque écran dynamique.
 */
public class DynamicAllViewsFactory implements IAllViewsFactory, IViewFactory, IListViewFactory, IDetailViewFactory, IDSFactory {
	/**
	 * Replaced in place by setScreenInfo, and read each time a view, id or data source is
	 * produced.
	 */
	private CdsScreenInfo cdsScreenInfo;

	/**
	 * Shared by all screens and keyed by screen id; entries are added or overwritten only in
	 * createInstance.
	 */
	private static Map<Integer, DynamicAllViewsFactory> factoryMap = new HashMap<Integer, DynamicAllViewsFactory>();

	public static DynamicAllViewsFactory createInstance(CdsScreenInfo screenInfo) {
		// Calling this twice with a screen of id 3 returns the same object both times, now holding
		// the second screen info.
		DynamicAllViewsFactory allViewsFactory = factoryMap.get(screenInfo.getId());
		if (allViewsFactory == null)
			allViewsFactory = new DynamicAllViewsFactory(screenInfo);
		else
			allViewsFactory.setScreenInfo(screenInfo);
		factoryMap.put(screenInfo.getId(), allViewsFactory);
		return allViewsFactory;
	}

	/**
	 * Returns null for a screen id that has never been passed to createInstance.
	 */
	public static DynamicAllViewsFactory getInstance(Integer screenId) {
		return factoryMap.get(screenId);
	}

	private DynamicAllViewsFactory(CdsScreenInfo cdsScreenInfo) {
		this.cdsScreenInfo = cdsScreenInfo;
	}

	/** Retourne la factory concrète pour obtenir les vues concrètes de détail. */
	public IDetailViewFactory getDetailViewFactory() {
		// The class implements every factory role, so each getter here and below returns the same
		// object.
		return this;
	}

	/** Retourne la factory concrète pour obtenir les vues concrètes de liste. */
	public IListViewFactory getListViewFactory() {
		return this;
	}

	/** Retourne la factory concrète pour obtenir les autres vues concrètes. */
	public synchronized IViewFactory getViewFactory() {
		return this;
	}

	public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
		// Without an explicit data source, the one registered for the screen's table id is used.
		return new DynamicDetailView(cdsScreenInfo, DynamicTableDS.getInstance(cdsScreenInfo.getCdsTable().getId()), objID, openMode, initHandler);
	}

	public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
		return new DynamicDetailView(cdsScreenInfo, ds, objID, openMode, initHandler);
	}

	public CxfListViewObject getListView(IListViewInit initHandler) {
		return new DynamicListView(DynamicTableDS.getInstance(cdsScreenInfo.getCdsTable().getId()), initHandler);
	}

	public CxfListViewObject getListView(CxfGwtRpcDataSource ds, IListViewInit initHandler) {
		return new DynamicListView(ds, initHandler);
	}

	public Canvas create(IViewInitialisation viewParams, IViewAction viewAction) {
		// The tab view receives whatever screen info is current when it is created.
		return new DynamicTabView(cdsScreenInfo, viewParams, viewAction);
	}

	public String getID() {
		// The string form of the same screen id that keys factoryMap.
		return cdsScreenInfo.getId().toString();
	}

	public String getDescription() {
		return cdsScreenInfo.getNom();
	}

	public CxfGwtRpcDataSource getDS() {
		return DynamicTableDS.getInstance(cdsScreenInfo.getCdsTable().getId());
	}

	public void setScreenInfo(CdsScreenInfo cdsScreenInfo) {
		this.cdsScreenInfo = cdsScreenInfo;
	}

	public CdsScreenInfo getScreenInfo() {
		return cdsScreenInfo;
	}

	public void resetDS() {
		// Removes the data source registered under this screen's table id in DynamicTableDS.
		DynamicTableDS.removeDS(cdsScreenInfo.getCdsTable().getId());
	}
}
