/*
 * Builds the detail screen for a site record: one collapsible general-information section holding
 * a two-field form for name and code, followed by the superclass's linked section. Linked
 * buildings and premises can be reached two ways. One is a toolbar whose radio buttons switch
 * between cards built on first click. The other is a tab set whose panes are built on first
 * selection. Both call the same static getView methods, which filter on the site id and prefill
 * new rows with the site's table fields; a registered "cxsSite" extension, when present, may add
 * to either.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxsBatimentDS;
import com.jalreria.framework.client.business.CxsLocalDS;
import com.jalreria.framework.client.business.CxsSiteDS;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.ExtensionViewFactory;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.views.IListViewActionsLinkedAdapter;
import com.jalreria.framework.client.views.IListViewInitLinkedAdapter;
import com.jalreria.framework.client.widgets.CXCardLayout;
import com.jalreria.framework.client.widgets.CXLinkedToolbar;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.client.widgets.CXTabSet;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SelectionType;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.smartgwt.client.widgets.tab.events.TabSelectedEvent;
import com.smartgwt.client.widgets.tab.events.TabSelectedHandler;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

public class DetailViewCxsSite extends CxfDetailViewObject {

    /**
     * Uses the CxsSiteDS singleton as data source; the four-argument constructor accepts another
     * one.
     */
    public DetailViewCxsSite(Object objID, int openMode, IDetailViewInit initHandler) {
        this(CxsSiteDS.getInstance(), objID, openMode, initHandler);
    }

    public DetailViewCxsSite(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
        super(ds, objID, openMode, initHandler);
        // Must follow super because listDS is set there; the creation is logged only when client
        // logging is enabled.
        if (CxfClientLog.isLogEnabled())
            CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
    }

    /**
     * Builds the general section with one two-column form bound to currentVm.
     */
    @Override
    protected Canvas createForm(int mode, Record theRecord) {
        HLayout formLayout = new HLayout();

        SectionStack sectionStack = new CXSectionStack();
        SectionStackSection section;
        CXDynamicForm form1;

        section = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
        section.setResizeable(false);
        section.setCanCollapse(true);
        form1 = new CXDynamicForm(listDS, currentVm, mode);
        form1.setWidth("400");
        form1.setNumCols(2);
        form1.setFields(
                new CXTextItem(listDS, "cxsSit_nom"),
                new CXTextItem(listDS, "cxsSit_code"));

        section.addItem(form1);

        section.setExpanded(true);
        sectionStack.addSection(section);

        // The linked section is requested only after the general section is in the stack.
        doAddLinkedSection(sectionStack, mode, theRecord);

        formLayout.addMember(sectionStack);
        return formLayout;
    }

    /**
     * The strings "batiments" and "locaux" serve as facet ids, dispatch keys and card names, so
     * each must match in all three places.
     */
    @Override
    protected CXLinkedToolbar getLinkedObjectsToolbar(final Record theRecord) {
        ToolStrip toolBar = new ToolStrip();
        toolBar.setHeight(CxfLookConstants.TOOLBAR_HEIGHT);
        toolBar.setWidth100();

        final CXCardLayout cardLayout = new CXCardLayout();
        cardLayout.setWidth100();
        cardLayout.setHeight("*");

        ClickHandler clickHandler = new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Only tool strip buttons carry the facet id read below, so any other event source
                // is ignored.
                if (!(event.getSource() instanceof ToolStripButton)) return;
                ToolStripButton button = (ToolStripButton) event.getSource();
                if ("batiments".equals(button.getFacetId())) {
                    // The list is built on the first click and kept as a card. Returning to it
                    // later shows the same list instead of building a new one.
                    if (!cardLayout.containsCard("batiments")) {
                        cardLayout.addCard("batiments", getViewBatiment(theRecord));
                    }
                    cardLayout.showCard("batiments");
                } else if ("locaux".equals(button.getFacetId())) {
                    if (!cardLayout.containsCard("locaux")) {
                        cardLayout.addCard("locaux", getViewLocal(theRecord));
                    }
                    cardLayout.showCard("locaux");
                }
            }
        };

        // Buttons are built by hand with the radio action type in the shared "linkedObjects"
        // group. This keeps only one of them selected at a time, matching the single card on show.
        ToolStripButton batimentsButton = new ToolStripButton();
        batimentsButton.setTitle(CxfTraductClient.getString("chapitre.cxsBatiments"));
        batimentsButton.setFacetId("batiments");

        batimentsButton.setShowDisabledIcon(false);
        batimentsButton.setActionType(SelectionType.RADIO);
        batimentsButton.setRadioGroup("linkedObjects");
        batimentsButton.addClickHandler(clickHandler);
        toolBar.addButton(batimentsButton);
        toolBar.addSeparator();

        ToolStripButton locauxButton = new ToolStripButton();
        locauxButton.setTitle(CxfTraductClient.getString("chapitre.cxsLocaux"));
        locauxButton.setFacetId("locaux");
        locauxButton.setShowDisabledIcon(false);
        locauxButton.setActionType(SelectionType.RADIO);
        locauxButton.setRadioGroup("linkedObjects");
        locauxButton.addClickHandler(clickHandler);
        toolBar.addButton(locauxButton);
        toolBar.addSeparator();

        CXLinkedToolbar cxLinkedToolbar = new CXLinkedToolbar(toolBar, cardLayout);

        // Extensions receive the toolbar only after both built-in buttons and their separators are
        // added.
        if (ExtensionViewFactory.exists("cxsSite")) {
            ExtensionViewFactory.get("cxsSite").extendLinkedObjectsToolbar(cxLinkedToolbar, theRecord);
        }

        return cxLinkedToolbar;
    }


    /**
     * Static tab-based view of the same two lists, with buildings first, then premises. Extensions
     * may append further tabs after them.
     */
    public static TabSet getLinkedObjectsTab(final Record theRecord) {
        TabSet infoTabSet = new CXTabSet(false);

        Tab tabBatiment = new Tab(CxfTraductClient.getString("chapitre.cxsBatiments"));
        tabBatiment.addTabSelectedHandler(new TabSelectedHandler() {
            public void onTabSelected(TabSelectedEvent event) {
                // The pane is built only on first selection; a tab that already holds a pane is
                // left as is.
                if (event.getTabPane() == null) {
                    event.getTab().setPane(getViewBatiment(theRecord));
                }
            }
        });
        infoTabSet.addTab(tabBatiment);

        Tab tabLocal = new Tab(CxfTraductClient.getString("chapitre.cxsLocaux"));
        tabLocal.addTabSelectedHandler(new TabSelectedHandler() {
            public void onTabSelected(TabSelectedEvent event) {
                if (event.getTabPane() == null) {
                    event.getTab().setPane(getViewLocal(theRecord));
                }
            }
        });
        infoTabSet.addTab(tabLocal);

        if (ExtensionViewFactory.exists("cxsSite")) {
            ExtensionViewFactory.get("cxsSite").extendLinkedObjectsTab(infoTabSet, theRecord);
        }
        return infoTabSet;
    }

    /**
     * Lists buildings whose cxsSit_id equals this site's id. A building created here starts with
     * the site table fields copied from the record.
     */
    public static ListViewCxsBatiment getViewBatiment(final Record theRecord) {
        ListViewCxsBatiment listeBatiment = new ListViewCxsBatiment(new IListViewInitLinkedAdapter() {
            @Override
            public AdvancedCriteria getListForcedCriteria() {
                return new AdvancedCriteria("cxsSit_id", OperatorId.EQUALS, theRecord.getAttributeAsInt("cxsSit_id"));
            }
        });
        listeBatiment.setActionHandler(new IListViewActionsLinkedAdapter(CxsBatimentDS.getInstance()) {
            @Override
            public Record getFormInitialValues() {
                Record initRecord = new Record();
                CxsSiteDS.getInstance().copyTableOnly(theRecord, initRecord);
                return initRecord;
            }
        });
        return listeBatiment;
    }

    /**
     * Applies the same filter and prefill to premises: rows with this site's cxsSit_id, and new
     * rows seeded from the site fields.
     */
    public static ListViewCxsLocal getViewLocal(final Record theRecord) {
        ListViewCxsLocal listeLocal = new ListViewCxsLocal(new IListViewInitLinkedAdapter() {
            @Override
            public AdvancedCriteria getListForcedCriteria() {
                return new AdvancedCriteria("cxsSit_id", OperatorId.EQUALS, theRecord.getAttributeAsInt("cxsSit_id"));
            }
        });
        listeLocal.setActionHandler(new IListViewActionsLinkedAdapter(CxsLocalDS.getInstance()) {
            @Override
            public Record getFormInitialValues() {
                Record initRecord = new Record();
                CxsSiteDS.getInstance().copyTableOnly(theRecord, initRecord);
                return initRecord;
            }
        });
        return listeLocal;
    }

    /**
     * The two methods mirror the constructors; the second lets the caller replace the CxsSiteDS
     * singleton with another data source.
     */
    public static class Factory implements IDetailViewFactory {
        @Override
        public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
            return new DetailViewCxsSite(objID, openMode, initHandler);
        }

        @Override
        public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
            return new DetailViewCxsSite(ds, objID, openMode, initHandler);
        }
    }
}
