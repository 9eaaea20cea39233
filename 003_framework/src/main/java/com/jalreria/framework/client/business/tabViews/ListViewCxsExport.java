/*
 * Lists export definitions from the shared CxsExportDS instance. The text columns show the name,
 * the object name, the start and end lines, and the line and field separators. The nested Factory
 * creates the view from an init handler.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsExportDS;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;

/**
 * Liste CxsExport
 * 
 */
public class ListViewCxsExport extends CxfListViewObject {

 public static class Factory implements IListViewFactory {
	 public CxfListViewObject getListView(IListViewInit initHandler) {return new ListViewCxsExport(initHandler);}
 }
 
  /**
   * Logs the creation with the data source's object name only when client logging is enabled.
   */
  public ListViewCxsExport(IListViewInit initHandler) {
    super(CxsExportDS.getInstance(), initHandler);

		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
  }

	public ListGridField[] getListeColumns() {
    return new ListGridField[] {

    		new CXTextListField(listDS, "cxsExp_name"),
    		new CXTextListField(listDS, "cxsExp_objectName"),
    		new CXTextListField(listDS, "cxsExp_startLines"),
    		new CXTextListField(listDS, "cxsExp_endLines"),
    		new CXTextListField(listDS, "cxsExp_lineSeparator"),
    		new CXTextListField(listDS, "cxsExp_fieldSeparator"),
    };
  }

}
