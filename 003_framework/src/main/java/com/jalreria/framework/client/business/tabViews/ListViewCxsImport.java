/*
 * Shows the records of the CxsImportDS data source in a grid of import settings. Its columns cover
 * the target object and name, whether the first line is ignored, the field, decimal and thousand
 * separators, and the date format. All other list behaviour comes from CxfListViewObject, and the
 * nested Factory creates the view.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsImportDS;
import com.jalreria.framework.client.listgrid.CXCheckboxListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;

public class ListViewCxsImport extends CxfListViewObject {
	public ListViewCxsImport(IListViewInit initHandler) {
		super(CxsImportDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
	}
	public static class Factory implements IListViewFactory {
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsImport(initHandler);
		}
	}

	/**
	 * Object name is 200 pixels wide, the separator and date-format columns 100, and the
	 * ignore-first-line flag shows as a checkbox.
	 */
	public ListGridField[] getListeColumns() {
		 return new ListGridField[]{
			new CXTextListField(listDS, "cxsImp_objectName", 200),
			new CXTextListField(listDS, "cxsImp_name"),
			new CXCheckboxListField(listDS, "cxsImp_ignoreFirstLine"),
			new CXTextListField(listDS, "cxsImp_separator", 100),
			new CXTextListField(listDS, "cxsImp_decimalSeparator", 100),
			new CXTextListField(listDS, "cxsImp_thousandSeparator", 100),
			new CXTextListField(listDS, "cxsImp_dateFormat", 100),
		};
	}
}
