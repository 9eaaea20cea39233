/*
 * Tab view for screen records backed by the CdsScreenDS singleton, opened in a popup of at least
 * 950 by 600.
 */
package com.dorvedex.chronolist.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.views.AllViewsFactory;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.widgets.Canvas;
import com.dorvedex.chronolist.client.business.CdsScreenDS;

public class TabViewCdsScreen extends CxfTabViewObject {

	public static class Factory implements IViewFactory {
		/**
		 * Holds the ID of the view this factory last created, and stays null until create has run.
		 */
		private String id;

		@Override
		public Canvas create(IViewInitialisation params, IViewAction viewAction) {
			TabViewCdsScreen view = new TabViewCdsScreen(params, viewAction);
			id = view.getID();
			return view;
		}
		
		@Override
		public String getID() {
			return id;
		}

		@Override
		public String getDescription() {
			return DESCRIPTION;
		}		
	}

	/**
	 * Groups the tab, detail and list factories for screens so the framework can build all three
	 * views together.
	 */
	public static IAllViewsFactory getAllViewFactory() {
		return new AllViewsFactory(new Factory(), new DetailViewCdsScreen.Factory(), new ListViewCdsScreen.Factory());
	}

	
	private static final String DESCRIPTION = TabViewCdsScreen.class.getName();
	
	/**
	 * The no-argument form passes null initialisation parameters and a null view action up to the
	 * framework.
	 */
	public TabViewCdsScreen() {
		this(null, null);
	}
	
	public TabViewCdsScreen(IViewInitialisation params, IViewAction viewAction) {		
		super(CdsScreenDS.getInstance(), params, viewAction);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE TabViewObject " + listDS.getCxObjectName(), "end");
		}
	}

	/**
	 * Minimum popup size in pixels, 950 wide and 600 high.
	 */
	@Override
	public int getMinPopupWidth() {
		return 950;
	}
	
	@Override
	public int getMinPopupHeight() {
		return 600;
	}
}
