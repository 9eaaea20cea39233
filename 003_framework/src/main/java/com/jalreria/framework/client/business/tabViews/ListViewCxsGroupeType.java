/*
 * Shows the records of the CxsGroupeTypeDS data source in a grid with a single name column. All
 * other list behaviour comes from CxfListViewObject, and the nested Factory creates the view
 * through IListViewFactory.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsGroupeTypeDS;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;

public class ListViewCxsGroupeType extends CxfListViewObject {
	public ListViewCxsGroupeType(IListViewInit initHandler) {
		super(CxsGroupeTypeDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
	}
	public static class Factory implements IListViewFactory {
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsGroupeType(initHandler);
		}
	}

	/**
	 * One column, built from the field "cxsGrt_nom" of the list's data source.
	 */
	public ListGridField[] getListeColumns() {
		 return new ListGridField[]{
			new CXTextListField(listDS, "cxsGrt_nom"),
		};
	}
}
