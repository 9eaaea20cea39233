/*
 * Builds the list view for screens on the shared CdsScreenDS instance, with a nested factory that
 * creates one view per request and a fixed set of four text columns.
 */
package com.dorvedex.chronolist.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.dorvedex.chronolist.client.business.CdsScreenDS;

/**
 * Extension de l'objet ListView : Accés à la grille construite
 */
public class ListViewCdsScreen extends CxfListViewObject {

	public ListViewCdsScreen(IListViewInit initHandler) {
		super(CdsScreenDS.getInstance(), initHandler);

		// The log line is written only when client logging is on, and it reads listDS, which is
		// already available after the super call.
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
	}

	/**
	 * Factory de recuperation des views.
	 */
	public static class Factory implements IListViewFactory {
		public Factory() {
		}

		/**
		 * Each call returns a new view; nothing is cached here.
		 */
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCdsScreen(initHandler);
		}
	}

	/** {@inheritDoc} */
	public ListGridField[] getListeColumns() {

		// Columns in display order: screen name, screen type, the application table name and the
		// scr_id field.
		return new ListGridField[] {new CXTextListField(listDS, "scr_nom"),
								new CXTextListField(listDS, "scr_type", true, false),
								new CXTextListField(listDS, "tab_nomAPP", true, false),
								new CXTextListField(listDS, "scr_id", 40, false, false)
		};
	}
}
