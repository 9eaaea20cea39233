/*
 * Lists agencies over CxsAgenceDS with expandable rows and one extra context-menu entry. Expanding
 * a row shows the linked-objects tab set that DetailViewCxsAgence builds for that record. The
 * extra menu entry opens, in a WinShowObject window, the user view that DetailViewCxsAgence builds
 * for the selected record. Any other menu id goes to the base class.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsAgenceDS;
import com.jalreria.framework.client.business.CxsCountryDS;
import com.jalreria.framework.client.business.CxsStateDS;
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

public class ListViewCxsAgence extends CxfListViewObject {

	public ListViewCxsAgence(IListViewInit initHandler)
	{
		super(CxsAgenceDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + this.listDS.getCxObjectName(), "end");
		}
	}

	public static class Factory implements IListViewFactory {
		@Override
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsAgence(initHandler);
		}
	}

	@Override
	public ListGridField[] getListeColumns() {
		return new ListGridField[] {
			new CXTextListField(listDS, "cxsSoc_nom", true, false),
			new CXTextListField(listDS, "cxsAge_nom"),
			new CXTextListField(listDS, "cxsAge_email", false),
			new CXTextListField(listDS, "cxsAge_http", false),
			new CXTextListField(listDS, "cxsAge_tel", false),
			new CXTextListField(listDS, "cxsAge_fax", false),
			new CXTextListField(listDS, "cxsAdr_adr1"),
			new CXTextListField(listDS, "cxsAdr_adr2", false),
			new CXTextListField(listDS, "cxsAdr_cp"),
			new CXTextListField(listDS, "cxsAdr_ville"),
			new CXTextListField(listDS, "cxsSta_id", CxsStateDS.getInstance()),
			new CXTextListField(listDS, "cxsCou_id", CxsCountryDS.getInstance())
		};
	}
	
	@Override
	protected void doInitListe() {
		// Turns on row expansion in the grid; the expanded content comes from
		// doCreateExpansionComponent below.
		laListe.setCanExpandRecords(true);
	}
	
	@Override
	protected Canvas doCreateExpansionComponent(ListGridRecord theRecord) {
		TabSet infoTabSet = DetailViewCxsAgence.getLinkedObjectsTab(theRecord);
		// Gives the expanded tab set a fixed height of 350.
		infoTabSet.setHeight(350);
		return infoTabSet;
	}
	
	@Override
	protected CXContextMenu doCreateContextMenu(boolean prepareToAdd) {
		// Always calls the base menu with true, whatever prepareToAdd is. It then appends an entry
		// whose id is the translation key and whose title is that translation prefixed by " - ".
		CXContextMenu contextMenu = super.doCreateContextMenu(true);
		contextMenu.addMenuItem("cxsUtilisateur.titreListe", " - " + CxfTraductClient.getString("cxsUtilisateur.titreListe"));
		return contextMenu;
	}
	
	
	@Override
	public void doContextMenuSelected(String menuID, String menuTitle, MenuItem menuItem) {
		// The id checked here must match the one added in doCreateContextMenu.
		if ("cxsUtilisateur.titreListe".equals(menuID)) {
			new WinShowObject(DetailViewCxsAgence.getViewUtilisateur(laListe.getSelectedRecord()), menuTitle);
		} else {
			super.doContextMenuSelected(menuID, menuTitle, menuItem);
		}
	}
}
