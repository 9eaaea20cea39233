/*
 * Supplies the list view for countries, bound to the country data source singleton and built
 * through its nested factory. Rows expand into the linked-objects tab set from
 * DetailViewCxsCountry. The context menu gains two entries that open the selected country's region
 * or department view in a WinShowObject window. Any other menu ID falls through to the superclass.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsCountryDS;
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

public class ListViewCxsCountry extends CxfListViewObject {

	public static class Factory implements IListViewFactory {
		@Override
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsCountry(initHandler);
		}
	}

	public ListViewCxsCountry(IListViewInit initHandler) {
		super(CxsCountryDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
	}

	@Override
	public ListGridField[] getListeColumns() {
		// The id and order columns get fixed widths of 60 and 50, and the name column is left
		// without one.
		return new ListGridField[] { new CXTextListField(listDS, "cxsCou_id", 60), new CXTextListField(listDS, "cxsCou_nom"),
				new CXTextListField(listDS, "cxsCou_order", 50) };
	}

	@Override
	protected void doInitListe() {
		// Record expansion must be on, or the grid shows no expansion row for
		// doCreateExpansionComponent to fill.
		laListe.setCanExpandRecords(true);
	}

	@Override
	protected Canvas doCreateExpansionComponent(ListGridRecord theRecord) {
		TabSet infoTabSet = DetailViewCxsCountry.getLinkedObjectsTab(theRecord);	
		// The height is fixed at 350 pixels so the expanded row has a bounded size.
		infoTabSet.setHeight(350);
		return infoTabSet;
	}

	@Override
	protected CXContextMenu doCreateContextMenu(boolean prepareToAdd) {
		// True is passed to the base menu regardless of prepareToAdd. The two entries below are
		// appended after the base items.
		CXContextMenu contextMenu = super.doCreateContextMenu(true);
		// Each entry uses its translation key as the menu ID, which doContextMenuSelected compares
		// against.
		contextMenu.addMenuItem("region.titreListe", " - " + CxfTraductClient.getString("region.titreListe"));		
		contextMenu.addMenuItem("departement.titreListe", " - " + CxfTraductClient.getString("departement.titreListe"));		
		return contextMenu;
	}

	@Override
	public void doContextMenuSelected(String menuID, String menuTitle, MenuItem menuItem) {
		// Each branch works on the grid's selected record and reuses the clicked title as the
		// window caption.
		if ("region.titreListe".equals(menuID)) {
			new WinShowObject(DetailViewCxsCountry.getViewRegion(laListe.getSelectedRecord()), menuTitle);
		}
		else if ("departement.titreListe".equals(menuID)) {
			new WinShowObject(DetailViewCxsCountry.getViewDepartement(laListe.getSelectedRecord()), menuTitle);
		}
		else
			super.doContextMenuSelected(menuID, menuTitle, menuItem);
	}

}
