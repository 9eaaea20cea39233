/*
 * Builds the tab view for CxsServiceDS records on CxfTabViewObject, publishing it through a nested
 * IViewFactory and grouping it with the detail and list factories in getAllViewFactory. It also
 * raises the minimum popup size and hands the general statistics area to an extension view
 * registered under "cxsService", if one exists.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsServiceDS;
import com.jalreria.framework.client.portlet.CxfPortalView;
import com.jalreria.framework.client.views.AllViewsFactory;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.ExtensionViewFactory;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.widgets.Canvas;

public class TabViewCxsService extends CxfTabViewObject {

	/**
	 * Class name returned as the factory description.
	 */
	private static final String DESCRIPTION = TabViewCxsService.class.getName();

	/**
	 * Create a new TabViewCxsService.
	 */
	public TabViewCxsService() {
		// Both arguments are null, leaving defaults to the superclass.
		this(null, null);
	}

	/**
	 * Create a new TabViewCxsService.
	 * 
	 * @param viewParams
	 *            the view parameters
	 */
	public TabViewCxsService(final IViewInitialisation viewParams, final IViewAction viewAction) {
		super(CxsServiceDS.getInstance(), viewParams, viewAction);
		// The log string is only built when logging is enabled.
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
		 * Overwrites id with each new tab's ID, so getID follows the latest creation.
		 */
		@Override
		public Canvas create(final IViewInitialisation viewParams, final IViewAction viewAction) {
			final TabViewCxsService view = new TabViewCxsService(viewParams, viewAction);
			id = view.getID();
			return view;
		}

		@Override
		public String getID() {
			// Null until create has run.
			return id;
		}

		@Override
		public String getDescription() {
			return DESCRIPTION;
		}
	}

	public static IAllViewsFactory getAllViewFactory() {
		// Returns a fresh three-factory bundle each time it is called.
		return new AllViewsFactory(new Factory(), new DetailViewCxsService.Factory(), new ListViewCxsService.Factory());
	}

	/**
	 * Fixed minimums (800 wide, 400 high) replace whatever the superclass would return.
	 */
	@Override
	public int getMinPopupWidth() {
		return 800;
	}

	@Override
	public int getMinPopupHeight() {
		return 400;
	}

	/**
	 * Adds nothing to the general stats portal unless an extension is registered for "cxsService".
	 */
	@Override
	protected void doCreateDefaultStatGeneral(final CxfPortalView portalView) {
		final String extendedViewObjectName = "cxsService";

		// exists is checked first, so get is only called for a key that is registered.
		if (ExtensionViewFactory.exists(extendedViewObjectName)) {
			ExtensionViewFactory.get(extendedViewObjectName).extendStatGeneral(portalView);
		}
	}
}
