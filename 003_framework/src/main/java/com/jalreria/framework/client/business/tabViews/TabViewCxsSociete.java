/*
 * Builds the tab view for companies from CxsSocieteDSList on CxfTabViewObject, with a nested
 * IViewFactory and a getAllViewFactory bundle holding the detail and list factories. It raises the
 * minimum popup size, fills a record's statistics portal with one pie chart filtered to that
 * record's cxsSoc_id, and hands the general statistics area to a "cxsSociete" extension when one
 * is registered.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsSocieteDSList;
import com.jalreria.framework.client.portlet.CxfPortalView;
import com.jalreria.framework.client.portlet.PiePortlet;
import com.jalreria.framework.client.views.AllViewsFactory;
import com.jalreria.framework.client.views.CxfTabViewObject;
import com.jalreria.framework.client.views.ExtensionViewFactory;
import com.jalreria.framework.client.views.IAllViewsFactory;
import com.jalreria.framework.client.views.IViewAction;
import com.jalreria.framework.client.views.IViewFactory;
import com.jalreria.framework.client.views.IViewInitialisation;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.Canvas;

public class TabViewCxsSociete extends CxfTabViewObject {

	/**
	 * Class name used as the factory description.
	 */
	private static final String DESCRIPTION = TabViewCxsSociete.class.getName();

	/**
	 * Create a new TabViewCxsSociete.
	 */
	public TabViewCxsSociete() {
		// Passes null for both arguments.
		this(null, null);
	}

	/**
	 * Create a new TabViewCxsSociete.
	 * 
	 * @param viewParams
	 *            the view parameters
	 */
	public TabViewCxsSociete(final IViewInitialisation viewParams, final IViewAction viewAction) {
		super(CxsSocieteDSList.getInstance(), viewParams, viewAction);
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
		 * Each call creates a new tab and overwrites id with its ID.
		 */
		@Override
		public Canvas create(final IViewInitialisation viewParams, final IViewAction viewAction) {
			final TabViewCxsSociete view = new TabViewCxsSociete(viewParams, viewAction);
			id = view.getID();
			return view;
		}

		@Override
		public String getID() {
			// Null until create has been called.
			return id;
		}

		@Override
		public String getDescription() {
			return DESCRIPTION;
		}
	}

	public static IAllViewsFactory getAllViewFactory() {
		// Returns a new bundle of tab, detail and list factories on each call.
		return new AllViewsFactory(new Factory(), new DetailViewCxsSociete.Factory(), new ListViewCxsSociete.Factory());
	}

	/**
	 * Fixed minimum popup size, 800 wide and 600 high.
	 */
	@Override
	public int getMinPopupWidth() {
		return 800;
	}

	@Override
	public int getMinPopupHeight() {
		return 600;
	}

	@Override
	protected void doCreateDefaultStatObject(final CxfPortalView portalView, final Record detailRecord) {
		// The criteria match cxsSoc_id with the detail record's value read as an int; for example,
		// a record with cxsSoc_id 7 gives the criterion cxsSoc_id EQUALS 7.
		final PiePortlet pie = new PiePortlet("cxsUtilisateur", "cxsAgence.nom", new AdvancedCriteria("cxsSoc_id",
				OperatorId.EQUALS, detailRecord.getAttributeAsInt("cxsSoc_id")));
		// Columns are reset to two before the pie is added, so index 0 refers to the first column
		// of the new layout.
		portalView.resetColumns(2);
		portalView.addPortlet(0, pie);
	}

	@Override
	protected void doCreateDefaultStatGeneral(final CxfPortalView portalView) {
		final String extendedViewObjectName = "cxsSociete";

		// Only a registered "cxsSociete" extension adds content; otherwise the portal is left
		// unchanged.
		if (ExtensionViewFactory.exists(extendedViewObjectName)) {
			ExtensionViewFactory.get(extendedViewObjectName).extendStatGeneral(portalView);
		}
	}
}
