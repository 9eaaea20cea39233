/*
 * Shows import detail records in a grid with four columns: order, field name, start position and
 * end position. It runs on CxsImportDetailDS by default, or on any CxfGwtRpcDataSource passed to
 * the second constructor, with the same columns either way. The Factory always uses the default
 * data source.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsImportDetailDS;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.listgrid.CXIntegerListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;

public class ListViewCxsImportDetail extends CxfListViewObject {
	public ListViewCxsImportDetail(IListViewInit initHandler) {
		super(CxsImportDetailDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
	}
	/**
	 * Lets a caller supply another data source; the columns still read the "cxsImd_" field names,
	 * so that source must provide them.
	 */
	public ListViewCxsImportDetail(CxfGwtRpcDataSource ds, IListViewInit initHandler) {
		super(ds, initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
	}
	public static class Factory implements IListViewFactory {
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsImportDetail(initHandler);
		}
	}

	/**
	 * Order is an integer column 50 pixels wide; start and end positions are text columns 100 wide
	 * with the same extra flags as order.
	 */
	public ListGridField[] getListeColumns() {
		 return new ListGridField[]{
			new CXIntegerListField(listDS, "cxsImd_order", 50, true, false),
			new CXTextListField(listDS, "cxsImd_fieldName", 200),
			new CXTextListField(listDS, "cxsImd_startPosition", 100, true, false),
			new CXTextListField(listDS, "cxsImd_endPosition", 100, true, false),
		};
	}
}
