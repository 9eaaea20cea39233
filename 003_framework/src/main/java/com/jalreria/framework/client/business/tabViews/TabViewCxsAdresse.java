/*
 * Defines the address tab view built on CxsAdresseDS. Its nested Factory creates the view and
 * keeps the ID of the last view it produced, and getAllViewFactory bundles this factory with the
 * address detail and list factories. The no-argument constructor passes null initialisation and
 * action objects to the main constructor.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsAdresseDS;
import com.jalreria.framework.client.views.AllViewsFactory;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.widgets.Canvas;

public class TabViewCxsAdresse extends CxfTabViewObject {
	/**
	 * The fully qualified class name, which the factory reports as its description.
	 */
	private static final String DESCRIPTION = TabViewCxsAdresse.class.getName();
	
	public static class Factory implements IViewFactory {
		/**
		 * Stays null until create is called, then holds the ID of the most recent view, because
		 * each call overwrites it.
		 */
		private String id;
		
		@Override
		public Canvas create(IViewInitialisation viewParams, IViewAction viewAction){
			TabViewCxsAdresse view = new TabViewCxsAdresse(viewParams, viewAction);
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
	
	public static IAllViewsFactory getAllViewFactory(){
		// The tab, detail and list factories are grouped in that order, so that all three address
		// views come from one object.
		return new AllViewsFactory(new Factory(), new DetailViewCxsAdresse.Factory(), new ListViewCxsAdresse.Factory());
	}

	public TabViewCxsAdresse() {
		// Passes null for both view parameters and view action.
		this(null, null);
	}

	public TabViewCxsAdresse(final IViewInitialisation viewParams, final IViewAction viewAction) {
		// The singleton data source becomes listDS in the superclass, and the log line reads its
		// object name.
		super(CxsAdresseDS.getInstance(), viewParams, viewAction);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE TabViewObject " + listDS.getCxObjectName(), "end");
		}
	}
}
