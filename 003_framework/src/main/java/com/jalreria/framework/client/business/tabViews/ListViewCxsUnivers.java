/*
 * Defines the list grid for CxsUniversDS, which shows only the cxsUni_nom column; the nested
 * Factory builds an instance from an IListViewInit handler.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsUniversDS;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;

public class ListViewCxsUnivers extends CxfListViewObject {
	/**
	 * Builds a new view per call, passing the init handler through.
	 */
	public static class Factory implements IListViewFactory {
		@Override
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsUnivers(initHandler);
		}
	}

	public ListViewCxsUnivers(IListViewInit initHandler) {
		// The singleton data source is stored by the superclass as listDS; the log line reads its
		// object name after the super call has returned.
		super(CxsUniversDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
	}

	@Override
	public ListGridField[] getListeColumns() {
		ListGridField cxsUni_nom = new CXTextListField(listDS, "cxsUni_nom");

		return new ListGridField[] { cxsUni_nom };
	}
}
