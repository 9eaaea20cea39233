/*
 * Lists services over the shared CxsServiceDS instance. Besides its columns, it switches on the
 * inherited detail statistics and import features through haveDetailStat and haveImport. Each row
 * can expand into the linked-object tab set that DetailViewCxsService.getLinkedObjectsTab builds
 * for that record.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsServiceDS;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.tab.TabSet;

public class ListViewCxsService extends CxfListViewObject {
    public static class Factory implements IListViewFactory {
        public CxfListViewObject getListView(IListViewInit initHandler) {
            return new ListViewCxsService(initHandler);
        }
    }

    public ListViewCxsService(IListViewInit initHandler) {
        super(CxsServiceDS.getInstance(), initHandler);
        if (CxfClientLog.isLogEnabled()) CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
    }

    @Override
    public ListGridField[] getListeColumns() {
        // Eight text columns. Company name and user complete name use the cxsSoc_ and cxsUti_
        // prefixes rather than the service's cxsSer_ fields, and code is given 100.
        return new ListGridField[]{
                new CXTextListField(listDS, "cxsSoc_nom", true, false),
                new CXTextListField(listDS, "cxsSer_hierarchyTitle", true, false),
                new CXTextListField(listDS, "cxsSer_nom", false),
                new CXTextListField(listDS, "cxsUti_completeName", true, false),
                new CXTextListField(listDS, "cxsSer_code", 100, false),
                new CXTextListField(listDS, "cxsSer_description", false),
                new CXTextListField(listDS, "cxsSer_email", false),
                new CXTextListField(listDS, "cxsSer_actif", false)
        };
    }

    /**
     * Returning true enables the base list view's detail statistics feature for services.
     */
    @Override
    protected boolean haveDetailStat() {
        return true;
    }

    @Override
    protected void doInitListe() {
        // Row expansion must be on for the grid to call doCreateExpansionComponent.
        laListe.setCanExpandRecords(true);
    }

    @Override
    protected Canvas doCreateExpansionComponent(ListGridRecord theRecord) {
        // Reuses the service detail view's linked-objects tab set, so an expanded row shows the
        // same tabs as that view; only the height is set here, to 350.
        TabSet infoTabSet = DetailViewCxsService.getLinkedObjectsTab(theRecord);
        infoTabSet.setHeight(350);
        return infoTabSet;
    }

    /**
     * Returning true enables the inherited import feature for services.
     */
    @Override
    protected boolean haveImport() {
        return true;
    }
}
