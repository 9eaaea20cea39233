/*
 * Shows the records of the CxsFonctionUtiDS data source in a grid with a single name column. Each
 * row can be expanded into the linked-objects tab set that DetailViewCxsFonctionUti builds for
 * that record. The context menu gets one extra entry, and choosing it opens a window with the view
 * that DetailViewCxsFonctionUti returns for the selected row. Any other menu choice goes to the
 * base class.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsFonctionUtiDS;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.menus.CXContextMenu;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.jalreria.framework.client.windows.WinShowObject;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.tab.TabSet;

public class ListViewCxsFonctionUti extends CxfListViewObject {
	public ListViewCxsFonctionUti(IListViewInit initHandler) {
		// Creation is logged only when client logging is enabled, using the object name of the
		// data source given to the base class.
		super(CxsFonctionUtiDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
	}
	/**
	 * Lets the framework create this view through IListViewFactory without naming the class.
	 */
	public static class Factory implements IListViewFactory {
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsFonctionUti(initHandler);
		}
	}

	public ListGridField[] getListeColumns() {
		 return new ListGridField[]{
			new CXTextListField(listDS, "cxsFon_nom"),
		};
	}

	protected void doInitListe() {
		// Row expansion must be turned on here, or doCreateExpansionComponent is never asked for a
		// component.
		laListe.setCanExpandRecords(true);
	}
	@Override
	protected Canvas doCreateExpansionComponent(ListGridRecord theRecord) {
		TabSet infoTabSet = DetailViewCxsFonctionUti.getLinkedObjectsTab(theRecord);
		// The tab set gets a fixed 350-pixel height inside the expanded row.
		infoTabSet.setHeight(350);
		
		return infoTabSet;
	}

	@Override
	protected CXContextMenu doCreateContextMenu(boolean prepareToAdd) {
		// The base menu is always built with true, whatever value the caller passes.
		CXContextMenu contextMenu = super.doCreateContextMenu(true);
		// The item id doubles as the translation key, and doContextMenuSelected matches on the
		// same string, so the two must change together.
		contextMenu.addMenuItem("cxsUtilisateur.titreListe",
				" - "+CxfTraductClient.getString("cxsUtilisateur.titreListe"));
		return contextMenu;
	}
	@Override
	public void doContextMenuSelected(String menuID, String menuTitle, MenuItem menuItem) {
		if ("cxsUtilisateur.titreListe".equals(menuID)) {
			// The return keeps the base class from also handling this id.
			new WinShowObject(DetailViewCxsFonctionUti.getViewUtilisateur(this.laListe.getSelectedRecord()), menuTitle);
			return;
		}
		super.doContextMenuSelected(menuID, menuTitle, menuItem);
	}
}
