/*
 * Defines the list grid for CxsUpdateGroupDS, which shows only the cxsUpg_nom column; the nested
 * Factory builds an instance from an IListViewInit handler.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsUpdateGroupDS;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;

public class ListViewCxsUpdateGroup extends CxfListViewObject {
	/**
	 * Builds a new view per call, passing the init handler through.
	 */
	public static class Factory implements IListViewFactory {
		@Override
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsUpdateGroup(initHandler);
		}
	}

	public ListViewCxsUpdateGroup(IListViewInit initHandler) {
		// The singleton data source is stored as listDS by the superclass, and the single column
		// and the log message both read from it.
		super(CxsUpdateGroupDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
	}

	@Override
	public ListGridField[] getListeColumns() {
		ListGridField cxsUpg_nom = new CXTextListField(listDS, "cxsUpg_nom");

		return new ListGridField[] { cxsUpg_nom };
	}
}
