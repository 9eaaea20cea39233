/*
 * Lists roles over the shared CxsRoleDS instance and adds two extras to the inherited list view.
 * Below the list it places a button that calls the service's majRoleADMIN and shows a success
 * message when the call returns. Each row can expand into a tab set with a single profile tab. On
 * first selection that tab builds a ListViewCxsProfil restricted to the role's id. getViewProfil
 * is public and static, so the filtered profile list can be built without a role list instance.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsProfilDS;
import com.jalreria.framework.client.business.CxsRoleDS;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewActionsLinkedAdapter;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.jalreria.framework.client.views.IListViewInitLinkedAdapter;
import com.jalreria.framework.client.widgets.CXButton;
import com.jalreria.framework.client.widgets.CXTabSet;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.events.TabSelectedEvent;
import com.smartgwt.client.widgets.tab.events.TabSelectedHandler;

public class ListViewCxsRole extends CxfListViewObject {
    public static class Factory implements IListViewFactory {
        public CxfListViewObject getListView(IListViewInit initHandler) {
            return new ListViewCxsRole(initHandler);
        }
    }

    public ListViewCxsRole(IListViewInit initHandler) {
        super(CxsRoleDS.getInstance(), initHandler);
        if (CxfClientLog.isLogEnabled())
            CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
    }

    @Override
    public ListGridField[] getListeColumns() {
        return new ListGridField[]{
                new CXTextListField(listDS, "cxsRol_nom")
        };
    }

    /**
     * Appends a button panel holding the role-admin update button to the layout passed in by the
     * base list view.
     */
    @Override
    protected void addMembersSousListe(final VLayout layoutListe) {
        CXButton butonMAJRoleAdmin = new CXButton(CxfTraductClient.getString("button.majRoleAdmin"));
        butonMAJRoleAdmin.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Asynchronous call to the role service. On success only showSuccess runs and the
                // list is not reloaded here; failures go to CxfAsyncCallback's own handling, since
                // no failure method is overridden.
                CxsRoleDS.getInstance().getServiceAsync().majRoleADMIN(new CxfAsyncCallback<Void>() {
                    @Override
                    protected void doOnSuccess(Void result) {
                        showSuccess();
                    }
                });
            }
        });
        // The panel has a margin of 10 around it and 10 between its members, and a fixed height of
        // 40.
        HLayout boutonsPanel = new HLayout();
        boutonsPanel.setMargin(10);
        boutonsPanel.setMembersMargin(10);
        boutonsPanel.addMember(butonMAJRoleAdmin);
        boutonsPanel.setHeight(40);
        layoutListe.addMember(boutonsPanel);
    }

    @Override
    protected void doInitListe() {
        // Row expansion must be on for the grid to show the panel built by
        // doCreateExpansionComponent.
        laListe.setCanExpandRecords(true);
    }

    @Override
    protected Canvas doCreateExpansionComponent(final ListGridRecord theRecord) {
        // Each expanded row gets its own tab set, 350 high, so the profile tabs of two open rows
        // stay separate.
        CXTabSet infoTabSet = new CXTabSet(false);
        infoTabSet.setHeight(350);

        Tab tabProfil = new Tab(CxfTraductClient.getString("cxsProfil.titreListe"));
        tabProfil.addTabSelectedHandler(new TabSelectedHandler() {
            @Override
            public void onTabSelected(TabSelectedEvent event) {
                // The pane is built lazily, only when the tab is selected and has no pane yet.
                // Reselecting the tab therefore keeps the existing profile list instead of
                // creating a new one.
                if (event.getTabPane() == null) {
                    event.getTab().setPane(getViewProfil(theRecord));
                }
            }
        });
        infoTabSet.addTab(tabProfil);

        return infoTabSet;
    }

    /**
     * Builds a profile list linked to one role. Its forced criteria compare rechParRole with the
     * record's cxsRol_id; for a role whose id is 7, the criteria are rechParRole EQUALS 7. The
     * actions go through a linked adapter on CxsProfilDS.
     */
    public static ListViewCxsProfil getViewProfil(final Record theRecord) {
        ListViewCxsProfil listeProfil = new ListViewCxsProfil(new IListViewInitLinkedAdapter() {
            @Override
            public AdvancedCriteria getListForcedCriteria() {
                return new AdvancedCriteria("rechParRole", OperatorId.EQUALS, theRecord.getAttributeAsInt("cxsRol_id"));
            }
        });
        listeProfil.setActionHandler(new IListViewActionsLinkedAdapter(CxsProfilDS.getInstance()));
        return listeProfil;
    }
}
