/*
 * Lists regions with name, country and order columns. Each row can be expanded into a tab set of
 * linked objects, taken from the region detail view. A context-menu entry opens the department
 * view for the selected region in a window. The framework creates the view through its Factory on
 * the shared region data source.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsRegionDS;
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

/** 
* @description<b> Vue de la ListView du CxsRegion </b></br>
  ********************** Jalreria FRAMEWORK <br>
* @project FRAMEWORK <br>
**/
public class ListViewCxsRegion extends CxfListViewObject
{
	/**
	 * listDS, used in the log message, is set by the parent constructor from the region data
	 * source.
	 */
	public ListViewCxsRegion(IListViewInit pAppelant)
	{
		super(CxsRegionDS.getInstance(), pAppelant);

		if(CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE ListViewObject "+listDS.getCxObjectName(), "end");
	}

	/**
	 * Lets the framework create this list view through IListViewFactory.
	 */
	public static class Factory implements IListViewFactory
	{
		public CxfListViewObject getListView(IListViewInit pAppelant) { return new ListViewCxsRegion(pAppelant); }
	}

	/**
	 * The order column gets a numeric size argument of 50, and the other two use the default
	 * constructor.
	 */
	public  ListGridField[] getListeColumns()
	{
		return new ListGridField[] {
			new CXTextListField(listDS,"cxsReg_nom"),
			new CXTextListField(listDS,"cxsCou_nom"),
			new CXTextListField(listDS,"cxsReg_order", 50)
		};
	}

	/**
	 * Turns on row expansion, which makes the grid call doCreateExpansionComponent for each
	 * expanded row.
	 */
	@Override
	protected void doInitListe()
	{
		laListe.setCanExpandRecords(true);
	}

	/**
	 * Builds the expansion content for one row from the detail view's linked-object tabs.
	 */
	@Override
	protected Canvas doCreateExpansionComponent(ListGridRecord record)
	{
		TabSet infoTabSet = DetailViewCxsRegion.getLinkedObjectsTab(record);
		// A fixed 350-pixel height keeps each expanded row's tab set the same height.
		infoTabSet.setHeight(350);
		return infoTabSet;
	}

	/**
	 * Adds to the parent menu one entry whose title is the translated department list label with a
	 * " - " prefix.
	 */
	@Override
	protected CXContextMenu doCreateContextMenu(boolean pNouveauContext)
	{
		CXContextMenu lMenu = super.doCreateContextMenu(true);


		lMenu.addMenuItem("departement.titreListe", " - " + CxfTraductClient.getString("departement.titreListe"));

		return lMenu;
	}

	public void doContextMenuSelected(String pMenuID, String pMenuTitle, MenuItem pMenuItem)
	{
		// Opens the department view for the grid's selected record, with the menu title as the
		// window title. Other IDs go to the parent handler.
		if("departement.titreListe".equals(pMenuID))
		{
			new WinShowObject(DetailViewCxsRegion.getViewDepartement(laListe.getSelectedRecord()), pMenuTitle);
		}
		else
		{
			super.doContextMenuSelected(pMenuID, pMenuTitle, pMenuItem);
		}
	}	

}
