/*
 * Lists document types in a single libelle column read from the shared CxsDocumentTypeDS instance.
 * The nested Factory creates the view from an init handler, and the constructor logs the creation
 * when client logging is enabled.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsDocumentTypeDS;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;

/**
 * Liste CxsDocumentType
 * 
 */
public class ListViewCxsDocumentType extends CxfListViewObject {

 /**
  * Lets callers create this view through IListViewFactory from only an init handler.
  */
 public static class Factory implements IListViewFactory {
	 public CxfListViewObject getListView(IListViewInit initHandler) {return new ListViewCxsDocumentType(initHandler);}
 }
 
  public ListViewCxsDocumentType(IListViewInit initHandler) {
    super(CxsDocumentTypeDS.getInstance(), initHandler);

		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
  }

	public ListGridField[] getListeColumns() {

    return new ListGridField[] {
    		new CXTextListField(listDS, "cxsDot_libelle"),
    };
  }

}
