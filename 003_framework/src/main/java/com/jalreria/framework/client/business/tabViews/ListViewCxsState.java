/*
 * Defines the list grid for CxsStateDS with five columns: the state name, a region name, a country
 * name, a code and an order value. The nested Factory builds an instance from an IListViewInit
 * handler. The country column is also given CxsCountryDS, and the code and order columns are given
 * the numbers 100 and 50.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsCountryDS;
import com.jalreria.framework.client.business.CxsStateDS;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;

public class ListViewCxsState extends CxfListViewObject {
	/**
	 * Builds a new view per call; the factory holds no state.
	 */
	public static class Factory implements IListViewFactory {
		@Override
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsState(initHandler);
		}
	}

	public ListViewCxsState(IListViewInit initHandler) {
		// The singleton data source becomes listDS in the superclass, and the columns below are
		// read from it.
		super(CxsStateDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
	}

	@Override
	public ListGridField[] getListeColumns() {
		ListGridField cxsSta_nom = new CXTextListField(listDS, "cxsSta_nom");
		ListGridField cxsReg_nom = new CXTextListField(listDS, "cxsReg_nom");
		ListGridField cxsCou_nom = new CXTextListField(listDS, "cxsCou_nom", CxsCountryDS.getInstance());
		ListGridField cxsSta_code = new CXTextListField(listDS, "cxsSta_code", 100);
		ListGridField cxsSta_order = new CXTextListField(listDS, "cxsSta_order", 50);

		// The columns appear in the same order as this array.
		return new ListGridField[] { cxsSta_nom, cxsReg_nom , cxsCou_nom, cxsSta_code, cxsSta_order };
	}
}
