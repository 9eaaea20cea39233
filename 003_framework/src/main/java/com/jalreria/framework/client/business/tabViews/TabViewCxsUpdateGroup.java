/*
 * Builds the tab view for CxsUpdateGroupDS records on CxfTabViewObject and publishes it through a
 * nested IViewFactory. getAllViewFactory joins that factory with the update group detail and list
 * factories, so callers can build every view of the object from one bundle.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsUpdateGroupDS;
import com.jalreria.framework.client.views.AllViewsFactory;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.widgets.Canvas;

public class TabViewCxsUpdateGroup extends CxfTabViewObject {

	/**
	 * Fully qualified class name, returned as the factory description.
	 */
	private static final String DESCRIPTION = TabViewCxsUpdateGroup.class.getName();

	/**
	 * Create a new TabViewCxsUpdateGroup.
	 */
	public TabViewCxsUpdateGroup() {
		// Passes null for the view parameters and the action.
		this(null, null);
	}

	/**
	 * Create a new TabViewCxsUpdateGroup.
	 * 
	 * @param viewParams
	 *            the view parameters
	 */
	public TabViewCxsUpdateGroup(final IViewInitialisation viewParams, final IViewAction viewAction) {
		super(CxsUpdateGroupDS.getInstance(), viewParams, viewAction);
		// The message is built only when logging is enabled, after the superclass has set up the
		// tab.
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE TabViewObject " + listDS.getCxObjectName(), "end");
		}
	}

	// ****************************** factory **************************************************************************
	/**
	 * The Class Factory.
	 */
	public static class Factory implements IViewFactory {

		/** The id. */
		private String id;

		/**
		 * Each create makes a fresh tab and records its ID, replacing any earlier value.
		 */
		@Override
		public Canvas create(final IViewInitialisation viewParams, final IViewAction viewAction) {
			final TabViewCxsUpdateGroup view = new TabViewCxsUpdateGroup(viewParams, viewAction);
			id = view.getID();
			return view;
		}

		@Override
		public String getID() {
			// Returns null until a tab has been created.
			return id;
		}

		@Override
		public String getDescription() {
			return DESCRIPTION;
		}
	}

	public static IAllViewsFactory getAllViewFactory() {
		// Returns a fresh bundle on each call, ordered tab, detail, list.
		return new AllViewsFactory(new Factory(), new DetailViewCxsUpdateGroup.Factory(),
				new ListViewCxsUpdateGroup.Factory());
	}

}
