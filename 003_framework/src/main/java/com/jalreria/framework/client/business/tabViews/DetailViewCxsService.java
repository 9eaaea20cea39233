/*
 * Builds the detail screen for a service record: a collapsible general-information section with
 * two side-by-side forms, followed by the linked section that the superclass adds. The service's
 * linked users, child services and premises can be browsed two ways. One is a toolbar that builds
 * each list into a card layout the first time its button is clicked. The other is a static tab set
 * that builds each list the first time its tab is selected. Both call the same static getView
 * methods, which filter on the record's keys and prefill new rows from it; a registered
 * "cxsService" extension, when present, may add to either.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxsLocalDS;
import com.jalreria.framework.client.business.CxsServiceDS;
import com.jalreria.framework.client.business.CxsSocieteDSList;
import com.jalreria.framework.client.business.CxsUtilisateurDS;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXSearchSelectItem;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.forms.ISearchActionsAdapter;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.ExtensionViewFactory;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.views.IListViewActionsLinkedAdapter;
import com.jalreria.framework.client.views.IListViewInitLinkedAdapter;
import com.jalreria.framework.client.widgets.CXCardLayout;
import com.jalreria.framework.client.widgets.CXHLayout;
import com.jalreria.framework.client.widgets.CXLinkedToolbar;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.client.widgets.CXTabSet;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.smartgwt.client.widgets.tab.events.TabSelectedEvent;
import com.smartgwt.client.widgets.tab.events.TabSelectedHandler;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

public class DetailViewCxsService extends CxfDetailViewObject {

    /**
     * Uses the CxsServiceDS singleton as data source; callers that need another source use the
     * four-argument constructor.
     */
    public DetailViewCxsService(Object objID, int openMode, IDetailViewInit initHandler) {
        this(CxsServiceDS.getInstance(), objID, openMode, initHandler);
    }

    public DetailViewCxsService(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
        super(ds, objID, openMode, initHandler);
        // Must follow super because listDS is set by the superclass constructor; the creation is
        // logged only when client logging is enabled.
        if (CxfClientLog.isLogEnabled())
            CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
    }

    /**
     * Builds form1 (société, parent, name, code, active flag) and form2 (user, e-mail,
     * description), both bound to currentVm so they edit one shared set of values, and places them
     * side by side in one section.
     */
    @Override
    protected Canvas createForm(int mode, Record theRecord) {
        HLayout formLayout = new HLayout();

        SectionStack sectionStack = new CXSectionStack();
        SectionStackSection section;
        CXDynamicForm form1, form2;

        section = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
        section.setResizeable(false);
        section.setCanCollapse(true);
        form1 = new CXDynamicForm(listDS, currentVm, mode);
        form1.setNumCols(4);
        form1.setWidth(400);
        // Four columns: two fixed at 100 pixels, a third that stretches to fill the rest, and 70
        // pixels for the last.
        form1.setColWidths(100, 100, "*", 70);

        form1.setFields(
            new CXSearchSelectItem(listDS, CxsSocieteDSList.getInstance(), "3", initHandler.getShowInPopup()),
            new CXSearchSelectItem(listDS, CxsServiceDS.getInstance(), "cxsSer_parent", "cxsSer_hierarchyTitle", "3", new ISearchActionsAdapter("cxsSer_parent", "cxsSer_hierarchyTitle", initHandler.getShowInPopup()) {
                // Restricts the parent-service search to the société currently held in the shared
                // values manager. When no société is chosen, -1 is used, so the search still
                // carries a société filter instead of dropping it.
                @Override
                public AdvancedCriteria getForcedCriteria(FormItem searchItem) {
                    Integer societeID = (Integer) searchItem.getForm().getValuesManager().getValue("cxsSoc_id");
                    if (societeID == null) {
                        societeID = -1;
                    }
                    return new AdvancedCriteria("cxsSoc_id", OperatorId.EQUALS, societeID);
                }
            }, initHandler.getShowInPopup()).cxSetTitleKey("all.parent"),
            new CXTextItem(listDS, "cxsSer_nom", "3"),
            new CXTextItem(listDS, "cxsSer_code"),
            new CXCheckboxItem(listDS, "cxsSer_actif"));

        form2 = new CXDynamicForm(listDS, currentVm, mode);
        // form2 is kept from taking focus on its own, so the explicit focus on cxsSer_nom below
        // decides where the cursor lands.
        form2.setAutoFocus(false);
        form2.setNumCols(2);
        form2.setWidth(300);

        form2.setFields(
            new CommonViewCxsUtilisateur.CxsUtilisateurItem(listDS, initHandler.getShowInPopup()),
            new CXTextItem(listDS, "cxsSer_email"),
            new CXTextAreaItem(listDS, "cxsSer_description"));

        form1.focusInItem("cxsSer_nom");

        // Both forms go into one horizontal layout: 400 plus 300 pixels gives 700 in all, which
        // fits inside the 800-pixel minimum popup width.
        section.addItem(new CXHLayout(true, new Canvas[]{form1, form2}));

        section.setExpanded(true);
        sectionStack.addSection(section);

        // The superclass is handed the stack only after the general-information section is in it.
        doAddLinkedSection(sectionStack, mode, theRecord);

        formLayout.addMember(sectionStack);
        return formLayout;
    }

    /**
     * Each button's facet id serves as the key the click handler dispatches on and as the card
     * name, so the strings "utilisateurs", "enfants" and "locaux" must match in both places.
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
                // Only tool strip buttons carry the facet id read below, so clicks from any other
                // source are ignored.
                if (!(event.getSource() instanceof ToolStripButton)) return;
                ToolStripButton button = (ToolStripButton) event.getSource();
                if ("utilisateurs".equals(button.getFacetId())) {
                    // The list is built on the first click and kept as a card. Later clicks on the
                    // same button only switch back to it, keeping its state, instead of building a
                    // new list.
                    if (!cardLayout.containsCard("utilisateurs")) {
                        cardLayout.addCard("utilisateurs", getViewUtilisateur(theRecord));
                    }
                    cardLayout.showCard("utilisateurs");
                } else if ("enfants".equals(button.getFacetId())) {
                    if (!cardLayout.containsCard("enfants")) {
                        cardLayout.addCard("enfants", getViewEnfants(theRecord));
                    }
                    cardLayout.showCard("enfants");
                } else if ("locaux".equals(button.getFacetId())) {
                    if (!cardLayout.containsCard("locaux")) {
                        cardLayout.addCard("locaux", getViewLocaux(theRecord));
                    }
                    cardLayout.showCard("locaux");
                }
            }
        };

        ToolStripButton utilisateursButton = CXLinkedToolbar.createButton("chapitre.cxsUtilisateurs", "utilisateurs", clickHandler);
        toolBar.addButton(utilisateursButton);
        toolBar.addSeparator();
        ToolStripButton enfantsButton = CXLinkedToolbar.createButton("chapitre.childServices", "enfants", clickHandler);
        toolBar.addButton(enfantsButton);
        toolBar.addSeparator();
        ToolStripButton locauxButton = CXLinkedToolbar.createButton("chapitre.cxsLocaux", "locaux", clickHandler);
        toolBar.addButton(locauxButton);
        toolBar.addSeparator();

        CXLinkedToolbar cxLinkedToolbar = new CXLinkedToolbar(toolBar, cardLayout);

        // The extension hook runs last, after the three built-in buttons and their separators are
        // in place.
        if (ExtensionViewFactory.exists("cxsService")) {
            ExtensionViewFactory.get("cxsService").extendLinkedObjectsToolbar(cxLinkedToolbar, theRecord);
        }

        return cxLinkedToolbar;
    }


    /**
     * Tab-based alternative to the toolbar. Each tab starts without a pane and gets its list on
     * first selection; tab order is users, child services, then premises.
     */
    public static TabSet getLinkedObjectsTab(final Record theRecord) {
        TabSet infoTabSet = new CXTabSet(false);

        Tab tabUtilisateur = new Tab(CxfTraductClient.getString("chapitre.cxsUtilisateurs"));
        tabUtilisateur.addTabSelectedHandler(new TabSelectedHandler() {
            public void onTabSelected(TabSelectedEvent event) {
                // A non-null pane means the tab was already built, so selecting it again keeps the
                // existing list.
                if (event.getTabPane() == null) {
                    event.getTab().setPane(getViewUtilisateur(theRecord));
                }
            }
        });
        infoTabSet.addTab(tabUtilisateur);

        Tab tabEnfants = new Tab(CxfTraductClient.getString("chapitre.childServices"));
        tabEnfants.addTabSelectedHandler(new TabSelectedHandler() {
            public void onTabSelected(TabSelectedEvent event) {
                if (event.getTabPane() == null) {
                    event.getTab().setPane(getViewEnfants(theRecord));
                }
            }
        });
        infoTabSet.addTab(tabEnfants);

        Tab tabLocaux = new Tab(CxfTraductClient.getString("chapitre.cxsLocaux"));
        tabLocaux.addTabSelectedHandler(new TabSelectedHandler() {
            public void onTabSelected(TabSelectedEvent event) {
                if (event.getTabPane() == null) {
                    event.getTab().setPane(getViewLocaux(theRecord));
                }
            }
        });
        infoTabSet.addTab(tabLocaux);

        if (ExtensionViewFactory.exists("cxsService")) {
            ExtensionViewFactory.get("cxsService").extendLinkedObjectsTab(infoTabSet, theRecord);
        }
        return infoTabSet;
    }

    /**
     * Lists users whose cxsSer_id equals this service's id. A user created from this list starts
     * with both the société and the service table fields copied from the record.
     */
    public static ListViewCxsUtilisateur getViewUtilisateur(final Record theRecord) {
        ListViewCxsUtilisateur listeUtilisateurs = new ListViewCxsUtilisateur(new IListViewInitLinkedAdapter() {
            @Override
            public AdvancedCriteria getListForcedCriteria() {
                return new AdvancedCriteria("cxsSer_id", OperatorId.EQUALS, theRecord.getAttributeAsInt("cxsSer_id"));
            }
        });
        listeUtilisateurs.setActionHandler(new IListViewActionsLinkedAdapter(CxsUtilisateurDS.getInstance()) {
            @Override
            public Record getFormInitialValues() {
                Record initRecord = new Record();
                CxsSocieteDSList.getInstance().copyTableOnly(theRecord, initRecord);
                CxsServiceDS.getInstance().copyTableOnly(theRecord, initRecord);
                return initRecord;
            }
        });
        return listeUtilisateurs;
    }

    /**
     * Lists services of the same société whose cxsSer_hierarchyIds starts with this record's value
     * without being equal to it, so the record itself is left out of its own list.
     */
    public static ListViewCxsService getViewEnfants(final Record theRecord) {
        ListViewCxsService listeEnfants = new ListViewCxsService(new IListViewInitLinkedAdapter() {
            @Override
            public AdvancedCriteria getListForcedCriteria() {
                String hierarchyIds = theRecord.getAttribute("cxsSer_hierarchyIds");
                return new AdvancedCriteria(OperatorId.AND, new AdvancedCriteria[]{
                        new AdvancedCriteria("cxsSoc_id", OperatorId.EQUALS, theRecord.getAttributeAsInt("cxsSoc_id")),
                        new AdvancedCriteria("cxsSer_hierarchyIds", OperatorId.NOT_EQUAL, hierarchyIds),
                        new AdvancedCriteria("cxsSer_hierarchyIds", OperatorId.STARTS_WITH, hierarchyIds)});
            }
        });
        listeEnfants.setActionHandler(new IListViewActionsLinkedAdapter(CxsServiceDS.getInstance()) {
            @Override
            public Record getFormInitialValues() {
                Record initRecord = new Record();
                CxsSocieteDSList.getInstance().copyTableOnly(theRecord, initRecord);
                // Maps this record's cxsSer_id onto the new row's cxsSer_parent field instead of
                // copying it under the same name, so the new row is prefilled as a child of this
                // service.
                CxsServiceDS.getInstance().copyValue(theRecord, "cxsSer_id", initRecord, "cxsSer_parent");
                return initRecord;
            }
        });
        return listeEnfants;
    }

    /**
     * Lists premises whose cxsSer_id equals this service's id; a new premises row is prefilled
     * with the service table fields only, not the société ones.
     */
    public static ListViewCxsLocal getViewLocaux(final Record theRecord) {
        ListViewCxsLocal listeLocaux = new ListViewCxsLocal(new IListViewInitLinkedAdapter() {
            @Override
            public AdvancedCriteria getListForcedCriteria() {
                return new AdvancedCriteria("cxsSer_id", OperatorId.EQUALS, theRecord.getAttributeAsInt("cxsSer_id"));
            }
        });
        listeLocaux.setActionHandler(new IListViewActionsLinkedAdapter(CxsLocalDS.getInstance()) {
            @Override
            public Record getFormInitialValues() {
                Record initRecord = new Record();
                CxsServiceDS.getInstance().copyTableOnly(theRecord, initRecord);
                return initRecord;
            }
        });
        return listeLocaux;
    }

    /**
     * Minimum popup size is 800 by 400 pixels; the width leaves room for the 700 pixels of
     * side-by-side forms.
     */
    @Override
    public int getMinPopupWidth() {
        return 800;
    }

    @Override
    public int getMinPopupHeight() {
        return 400;
    }

    /**
     * The two methods mirror the two constructors, the second passing a caller-supplied data
     * source in place of the service singleton.
     */
    public static class Factory implements IDetailViewFactory {
        @Override
        public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
            return new DetailViewCxsService(objID, openMode, initHandler);
        }

        @Override
        public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
            return new DetailViewCxsService(ds, objID, openMode, initHandler);
        }
    }
}
