/*
 * Lists skins over the shared CxsSkinDS instance and lets each row expand into a tab set with one
 * role tab. The first time that tab is selected, it is filled with a ListViewCxsRole filtered to
 * roles whose skinId equals the row's SKI_ID, with actions going through CxsRoleDS. getViewRole
 * builds that list and is public and static. Because the role view enables its own row expansion,
 * a skin row shows its roles and each role row can in turn expand into its profiles.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsRoleDS;
import com.jalreria.framework.client.business.CxsSkinDS;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewActionsLinkedAdapter;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.jalreria.framework.client.views.IListViewInitLinkedAdapter;
import com.jalreria.framework.client.widgets.CXTabSet;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.events.TabSelectedEvent;
import com.smartgwt.client.widgets.tab.events.TabSelectedHandler;

public class ListViewCxsSkin extends CxfListViewObject {
    public static class Factory implements IListViewFactory {
        public CxfListViewObject getListView(IListViewInit initHandler) {
            return new ListViewCxsSkin(initHandler);
        }
    }

    public ListViewCxsSkin(IListViewInit initHandler) {
        super(CxsSkinDS.getInstance(), initHandler);
        if (CxfClientLog.isLogEnabled())
            CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
    }

    @Override
    public ListGridField[] getListeColumns() {
        // A single text column holding the skin title.
        return new ListGridField[]{
                new CXTextListField(listDS, "cxsSki_title")
        };
    }

    @Override
    protected void doInitListe() {
        // Row expansion must be on for the grid to call doCreateExpansionComponent.
        laListe.setCanExpandRecords(true);
    }

    @Override
    protected Canvas doCreateExpansionComponent(final ListGridRecord theRecord) {
        // A new 350-high tab set is created for each expanded skin row.
        CXTabSet infoTabSet = new CXTabSet(false);
        infoTabSet.setHeight(350);

        Tab tabRole = new Tab(CxfTraductClient.getString("cxsRole.titreListe"));
        tabRole.addTabSelectedHandler(new TabSelectedHandler() {
            @Override
            public void onTabSelected(TabSelectedEvent event) {
                // The role list is built only on first selection, while the tab has no pane. Later
                // selections keep that list instead of building another.
                if (event.getTabPane() == null) {
                    event.getTab().setPane(getViewRole(theRecord));
                }
            }
        });
        infoTabSet.addTab(tabRole);

        return infoTabSet;
    }

    /**
     * Builds a role list forced to the roles of one skin, reusing ListViewCxsRole with a linked
     * init adapter in place of a plain init handler.
     */
    public static ListViewCxsRole getViewRole(final Record theRecord) {
        ListViewCxsRole listeRole = new ListViewCxsRole(new IListViewInitLinkedAdapter() {
            @Override
            public AdvancedCriteria getListForcedCriteria() {
                // Reads the id through the CxsSkinDS.SKI_ID constant. For a skin whose id is 3,
                // the forced criteria are skinId EQUALS 3.
                return new AdvancedCriteria("skinId", OperatorId.EQUALS, theRecord.getAttributeAsInt(CxsSkinDS.SKI_ID));
            }
        });
        // The linked action adapter is given CxsRoleDS, the same source the role list itself
        // reads.
        listeRole.setActionHandler(new IListViewActionsLinkedAdapter(CxsRoleDS.getInstance()));
        return listeRole;
    }
}
