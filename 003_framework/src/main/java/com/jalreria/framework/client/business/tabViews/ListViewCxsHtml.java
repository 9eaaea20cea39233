/*
 * Shows the records of the CxsHtmlDS data source in a grid with a single title column. All other
 * list behaviour comes from CxfListViewObject, and the nested Factory creates the view through
 * IListViewFactory.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsHtmlDS;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;

public class ListViewCxsHtml extends CxfListViewObject {
	public ListViewCxsHtml(IListViewInit initHandler) {
		super(CxsHtmlDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
	}
	public static class Factory implements IListViewFactory {
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsHtml(initHandler);
		}
	}

	/**
	 * One column, built from the field "cxsHtml_title".
	 */
	public ListGridField[] getListeColumns() {
		 return new ListGridField[]{
			new CXTextListField(listDS, "cxsHtml_title"),
		};
	}
}
