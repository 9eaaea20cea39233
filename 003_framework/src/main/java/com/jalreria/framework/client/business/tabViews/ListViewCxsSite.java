/*
 * Lists sites over the shared CxsSiteDS instance. Rows expand into the tab set that
 * DetailViewCxsSite.getLinkedObjectsTab builds for the record. The context menu gains two entries,
 * keyed cxsBatiment.titreListe and cxsLocal.titreListe, and each opens the list DetailViewCxsSite
 * builds for the selected site in a WinShowObject window. Any other menu id goes to the base
 * handler, and import is enabled.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsSiteDS;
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

public class ListViewCxsSite extends CxfListViewObject {
    public static class Factory implements IListViewFactory {
        public CxfListViewObject getListView(IListViewInit initHandler) {
            return new ListViewCxsSite(initHandler);
        }
    }

    public ListViewCxsSite(IListViewInit initHandler) {
        super(CxsSiteDS.getInstance(), initHandler);
        if (CxfClientLog.isLogEnabled()) CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
    }

    @Override
    public ListGridField[] getListeColumns() {
        // Two text columns: the site name, then the code given 100.
        return new ListGridField[]{
                new CXTextListField(listDS, "cxsSit_nom"),
                new CXTextListField(listDS, "cxsSit_code", 100)
        };
    }

    @Override
    protected void doInitListe() {
        // Row expansion must be on for the grid to call doCreateExpansionComponent.
        laListe.setCanExpandRecords(true);
    }

    @Override
    protected Canvas doCreateExpansionComponent(final ListGridRecord theRecord) {
        // Same linked-objects tab set as the site detail view, resized here to 350 high.
        TabSet infoTabSet = DetailViewCxsSite.getLinkedObjectsTab(theRecord);
        infoTabSet.setHeight(350);
        return infoTabSet;
    }

    @Override
    protected CXContextMenu doCreateContextMenu(boolean prepareToAdd) {
        // Passes true to the base whatever prepareToAdd is, since this override always appends
        // entries.
        CXContextMenu contextMenu = super.doCreateContextMenu(true);

        // Each menu id doubles as the translation key, and its title is the translated text
        // prefixed with " - ".
        contextMenu.addMenuItem("cxsBatiment.titreListe", " - " + CxfTraductClient.getString("cxsBatiment.titreListe"));
        contextMenu.addMenuItem("cxsLocal.titreListe", " - " + CxfTraductClient.getString("cxsLocal.titreListe"));
        return contextMenu;
    }

    @Override
    public void doContextMenuSelected(String menuID, String menuTitle, MenuItem menuItem) {
        // The constant is compared first, so a null menuID falls through to the base handler
        // instead of throwing.
        if ("cxsBatiment.titreListe".equals(menuID)) {
            // Builds the list from the grid's currently selected record and opens it in a window
            // titled with the menu title.
            new WinShowObject(DetailViewCxsSite.getViewBatiment(laListe.getSelectedRecord()), menuTitle);
        } else if ("cxsLocal.titreListe".equals(menuID)) {
            new WinShowObject(DetailViewCxsSite.getViewLocal(laListe.getSelectedRecord()), menuTitle);
        } else {
            // Any id not handled above, including the base menu's own entries, is passed up
            // unchanged.
            super.doContextMenuSelected(menuID, menuTitle, menuItem);
        }
    }

    /**
     * Returning true enables the inherited import feature for sites.
     */
    @Override
    protected boolean haveImport() {
        return true;
    }
}
