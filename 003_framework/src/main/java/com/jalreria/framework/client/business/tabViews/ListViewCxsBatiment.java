/*
 * Supplies the list view for buildings, bound to the building data source singleton. Its nested
 * factory builds the view, and overrides choose the grid columns and turn on import. Rows can be
 * expanded to show the linked-objects tab set that DetailViewCxsBatiment builds for the record.
 * The context menu gains one entry that opens the selected building's local view in a
 * WinShowObject window. Any other menu ID is handed to the superclass.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsBatimentDS;
import com.jalreria.framework.client.business.CxsCountryDS;
import com.jalreria.framework.client.listgrid.CXImageListField;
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

public class ListViewCxsBatiment extends CxfListViewObject {

	/**
	 * Lets code that only holds an IListViewFactory create this view without naming the class.
	 */
	public static class Factory implements IListViewFactory {
		@Override
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsBatiment(initHandler);
		}
	}

	public ListViewCxsBatiment(IListViewInit initHandler) {
		super(CxsBatimentDS.getInstance(), initHandler);
		// The guard means the log message string is only built when client logging is on.
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
	}

	@Override
	public ListGridField[] getListeColumns() {
		// Columns appear in array order. The cxsCou_id column is the only one given a second data
		// source, the country singleton.
		return new ListGridField[] { new CXImageListField(listDS, "cxsBat_image"), new CXTextListField(listDS, "cxsBat_nom"),
				new CXTextListField(listDS, "cxsSit_nom", true, false), new CXTextListField(listDS, "cxsAdr_adr1"),
				new CXTextListField(listDS, "cxsAdr_adr2", false), new CXTextListField(listDS, "cxsAdr_cp"),
				new CXTextListField(listDS, "cxsAdr_ville"), new CXTextListField(listDS, "cxsCou_id", CxsCountryDS.getInstance()),
				new CXTextListField(listDS, "cxsBatt_nom", false, false), new CXTextListField(listDS, "cxsBat_tel", false),
				new CXTextListField(listDS, "cxsBat_fax", false) };
	}


	@Override
	protected void doInitListe() {
		// If record expansion were not enabled on the grid, it would show no expansion row for
		// doCreateExpansionComponent to fill.
		laListe.setCanExpandRecords(true);
	}

	@Override
	protected Canvas doCreateExpansionComponent(ListGridRecord theRecord) {
		TabSet infoTabSet = DetailViewCxsBatiment.getLinkedObjectsTab(theRecord);	
		// A fixed height of 350 pixels gives the tab set a bounded size inside the expanded row.
		infoTabSet.setHeight(350);
		return infoTabSet;
	}

	@Override
	protected boolean haveImport() {
		// Tells the base class that this list supports import.
		return true;
	}

	@Override
	protected CXContextMenu doCreateContextMenu(boolean prepareToAdd) {
		// True is passed to the base menu whatever prepareToAdd holds, and the extra entry is
		// appended after the base items.
		CXContextMenu contextMenu = super.doCreateContextMenu(true);
		// The menu ID is the translation key itself, which doContextMenuSelected matches on; the
		// visible title is the translated text prefixed with " - ".
		contextMenu.addMenuItem("cxsLocal.titreListe", " - " + CxfTraductClient.getString("cxsLocal.titreListe"));		
		return contextMenu;
	}

	@Override
	public void doContextMenuSelected(String menuID, String menuTitle, MenuItem menuItem) {
		if ("cxsLocal.titreListe".equals(menuID)) {
			// Works on the grid's selected record and uses the clicked item's title as the window
			// caption.
			new WinShowObject(DetailViewCxsBatiment.getViewLocal(laListe.getSelectedRecord()), menuTitle);
		}
		else
			super.doContextMenuSelected(menuID, menuTitle, menuItem);
		
	}

}
