/*
 * Shows the records of the CxsLocalTypeDS data source in a grid with an image column and a name
 * column. All other list behaviour comes from CxfListViewObject, and the nested Factory creates
 * the view through IListViewFactory.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsLocalTypeDS;
import com.jalreria.framework.client.listgrid.CXImageListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;

public class ListViewCxsLocalType extends CxfListViewObject {
	public ListViewCxsLocalType(IListViewInit initHandler) {
		super(CxsLocalTypeDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
	}
	public static class Factory implements IListViewFactory {
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsLocalType(initHandler);
		}
	}

	/**
	 * The image column comes first, built with CXImageListField from "cxsLot_image", followed by
	 * the name column from "cxsLot_nom".
	 */
	public ListGridField[] getListeColumns() {
		 return new ListGridField[]{
			new CXImageListField(listDS, "cxsLot_image"),
			new CXTextListField(listDS, "cxsLot_nom"),
		};
	}
}
