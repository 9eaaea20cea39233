/*
 * Lists the detail lines of an export, showing order, field name, formula, description, length,
 * alignment and padding. By default it reads from CxsExportDetailDS. A second constructor accepts
 * any data source, and both constructors log the creation when client logging is enabled.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsExportDetailDS;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.listgrid.CXIntegerListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;

/**
 * Liste CxsExportDetail
 * 
 */
public class ListViewCxsExportDetail extends CxfListViewObject {

 /**
  * Lets callers create this view through IListViewFactory, which always uses the default data
  * source.
  */
 public static class Factory implements IListViewFactory {
	 public CxfListViewObject getListView(IListViewInit initHandler) {return new ListViewCxsExportDetail(initHandler);}
 }
 
  public ListViewCxsExportDetail(IListViewInit initHandler) {
    super(CxsExportDetailDS.getInstance(), initHandler);

		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
  }

  /**
   * Lets a caller supply its own data source instead of the shared CxsExportDetailDS instance.
   */
  public ListViewCxsExportDetail(CxfGwtRpcDataSource ds, IListViewInit initHandler) {
    super(ds, initHandler);

		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
  }

	public ListGridField[] getListeColumns() {
    // The order, length and alignment columns are integer fields, and the widths are fixed at 40,
    // 60 and 70 for them.
    return new ListGridField[] {
    		new CXIntegerListField(listDS, "cxsExd_order", 40),
    		new CXTextListField(listDS, "cxsExd_fieldName", 200),
    		new CXTextListField(listDS, "cxsExd_formula"),
    		new CXTextListField(listDS, "cxsExd_description"),

    		new CXIntegerListField(listDS, "cxsExd_length", 60),
    		new CXIntegerListField(listDS, "cxsExd_align", 70),
    		new CXTextListField(listDS, "cxsExd_padding", 50),
    };
  }
}
