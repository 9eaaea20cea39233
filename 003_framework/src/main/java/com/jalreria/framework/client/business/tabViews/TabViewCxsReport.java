/*
 * Builds the tab view for CxsReportDS records on CxfTabViewObject and publishes it through a
 * nested IViewFactory. getAllViewFactory groups that factory with the report detail and list view
 * factories, so one call yields every view for the object.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsReportDS;
import com.jalreria.framework.client.views.AllViewsFactory;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.widgets.Canvas;

public class TabViewCxsReport extends CxfTabViewObject {

	/**
	 * Class name used as the factory description.
	 */
	private static final String DESCRIPTION = TabViewCxsReport.class.getName();

	/**
	 * Create a new TabViewCxsReport.
	 */
	public TabViewCxsReport() {
		// Both arguments are null here, so the superclass defaults decide the setup.
		this(null, null);
	}

	/**
	 * Create a new TabViewCxsReport.
	 * 
	 * @param viewParams
	 *            the view parameters
	 */
	public TabViewCxsReport(final IViewInitialisation viewParams, final IViewAction viewAction) {
		super(CxsReportDS.getInstance(), viewParams, viewAction);
		// Guarding with isLogEnabled skips the string concatenation when logging is off.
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
		 * The id field is replaced on every create, so it reflects the last tab built.
		 */
		@Override
		public Canvas create(final IViewInitialisation viewParams, final IViewAction viewAction) {
			final TabViewCxsReport view = new TabViewCxsReport(viewParams, viewAction);
			id = view.getID();
			return view;
		}

		@Override
		public String getID() {
			// Returns null if create has not been called yet.
			return id;
		}

		@Override
		public String getDescription() {
			return DESCRIPTION;
		}
	}

	public static IAllViewsFactory getAllViewFactory() {
		// Each call returns a fresh bundle of three new factories, so id state is not shared
		// between bundles.
		return new AllViewsFactory(new Factory(), new DetailViewCxsReport.Factory(), new ListViewCxsReport.Factory());
	}

}
