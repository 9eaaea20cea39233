/*
 * Shows languages from CxsLangueDS in a grid of flag, default-language checkbox and description.
 * When the grid allows editing, the list is reloaded after every completed edit. All other list
 * behaviour comes from CxfListViewObject, and the nested Factory creates the view.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsLangueDS;
import com.jalreria.framework.client.listgrid.CXCheckboxListField;
import com.jalreria.framework.client.listgrid.CXFlagListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.events.EditCompleteEvent;
import com.smartgwt.client.widgets.grid.events.EditCompleteHandler;

public class ListViewCxsLangue extends CxfListViewObject {
	public ListViewCxsLangue(IListViewInit initHandler) {
		super(CxsLangueDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
	}
	public static class Factory implements IListViewFactory {
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsLangue(initHandler);
		}
	}

	/**
	 * The abbreviation column is rendered by CXFlagListField; the checkbox is 80 pixels wide and
	 * the description 100.
	 */
	public ListGridField[] getListeColumns() {
		 return new ListGridField[]{
			new CXFlagListField(listDS, "cxsLan_abreviation"),
			new CXCheckboxListField(listDS, "cxsLan_temDefault", 80),
			new CXTextListField(listDS, "cxsLan_description", 100),
		};
	}
	protected void doInitListe() {
		// The handler is attached only when the grid is editable at init time; a grid made
		// editable later gets no refresh.
		if (laListe.getCanEdit())
			laListe.addEditCompleteHandler(new EditCompleteHandler(){

				public void onEditComplete(EditCompleteEvent event) {
					// Reloads the whole list after each finished edit, not just the edited row.
					refresh();
				}
			});
	}

}
