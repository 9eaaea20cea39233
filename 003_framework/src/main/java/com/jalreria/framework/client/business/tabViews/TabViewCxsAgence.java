/*
 * Defines the agency tab view built on CxsAgenceDS. It also sets a minimum popup size of 850 by
 * 400 pixels. Its nested Factory creates the view and remembers the ID of the last view it
 * produced. getAllViewFactory groups this factory with the agency detail and list factories. The
 * no-argument constructor passes null initialisation and action objects to the main constructor.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsAgenceDS;
import com.jalreria.framework.client.views.AllViewsFactory;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.widgets.Canvas;

public class TabViewCxsAgence extends CxfTabViewObject {
	/**
	 * The fully qualified class name, which the factory returns as its description.
	 */
	private static final String DESCRIPTION = TabViewCxsAgence.class.getName();
	
	public static class Factory implements IViewFactory {
		/**
		 * Null before the first create call; each call overwrites it, so getID returns the ID of
		 * the most recently created view.
		 */
		private String id;
		
		@Override
		public Canvas create(IViewInitialisation viewParams, IViewAction viewAction){
			TabViewCxsAgence view = new TabViewCxsAgence(viewParams, viewAction);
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
		// The tab, detail and list factories are bundled in that order, so all three agency views
		// can be obtained from one object.
		return new AllViewsFactory(new Factory(), new DetailViewCxsAgence.Factory(), new ListViewCxsAgence.Factory());
	}

	public TabViewCxsAgence() {
		// Delegates with null parameters and a null action.
		this(null, null);
	}

	public TabViewCxsAgence(final IViewInitialisation viewParams, final IViewAction viewAction) {
		super(CxsAgenceDS.getInstance(), viewParams, viewAction);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE TabViewObject " + listDS.getCxObjectName(), "end");
		}
	}
	
	@Override
	public int getMinPopupWidth(){
		return 850;
	}
	
	@Override
	public int getMinPopupHeight(){
		return 400;
	}
}
