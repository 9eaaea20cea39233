package com.jalreria.framework.client.views;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CXServicesUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.tabViews.ListViewCxsMailType;
import com.jalreria.framework.client.eventbus.CxfEventBus;
import com.jalreria.framework.client.eventbus.Subscription;
import com.jalreria.framework.client.forms.CXDataSourceDoubleField;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceInfo;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSRequest;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IIntegerCallback;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.menus.CXContextMenu;
import com.jalreria.framework.client.menus.CXMainAction;
import com.jalreria.framework.client.menus.IContextMenuCallback;
import com.jalreria.framework.client.portlet.CxfPortalView;
import com.jalreria.framework.client.toolbars.CXToolbarPanier;
import com.jalreria.framework.client.toolbars.IToolbarPanierActions;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.client.widgets.CXTabSet;
import com.jalreria.framework.client.windows.WinExecuteDuplicates;
import com.jalreria.framework.client.windows.WinImportFichier;
import com.jalreria.framework.client.windows.WinImportFichierErrors;
import com.jalreria.framework.client.windows.WinProgressBar;
import com.jalreria.framework.client.windows.WinSelectFile;
import com.jalreria.framework.shared.CxfHashMap;
import com.jalreria.framework.shared.info.CxuImportResultInfo;
import com.jalreria.framework.shared.info.interfaces.IHasEmail;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.Window;
import com.smartgwt.client.core.KeyIdentifier;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.SortSpecifier;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SortDirection;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.DoubleClickEvent;
import com.smartgwt.client.widgets.events.DoubleClickHandler;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.Layout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.menu.Menu;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.menu.MenuItemIfFunction;
import com.smartgwt.client.widgets.menu.events.ClickHandler;
import com.smartgwt.client.widgets.menu.events.MenuItemClickEvent;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Vue complete d'un objet avec tous les onglets propres a l'objet (liste, saisie, stats, ...).
 */
@SuppressWarnings("javadoc")
public abstract class CxfTabViewObject extends VLayout
							implements IDetailViewInit, IListViewInit, IViewSelect {

    /**
     * Attribute name under which setTabCXID stores a tab's logical identifier; getTabIndexByCXID,
     * isTabListe and isCurrentTabPanier compare that attribute case-insensitively, so the same
     * name must serve both storing and lookup.
     */
    private final static String CX_TAB_ID = "cxID";

    //onglets.
    protected TabSet mainTabSet;

    //menu proprietes d'un onglet.
    protected Menu tabContextMenu;

    //menu popup du panier.
    protected CXContextMenu panierContextMenu;

    //== parametres d'initialisation.
    protected IViewInitialisation viewParams;

    //si ouvert comme action.
    protected IViewAction viewAction;

    //liste et dataSource.
    protected CxfListViewObject laListe;
    /**
     * Data source of the object type shown here. Its object name enters every tab identifier,
     * title key and preference key, its primary-key attribute names the record tabs, and its
     * basket criteria feed the basket tab; batch delete, duplication and JSON import cast it to
     * CxfGenericGwtRpcDataSource.
     */
    protected CxfGwtRpcDataSource listDS;

    /**
     * Event bus subscriptions that subclasses hand over through registerForDestroy; destroy
     * unsubscribes each one and then empties the list, so a subscription registered here needs no
     * other cleanup.
     */
    protected List<Subscription> allSubscriptions = new ArrayList<Subscription>();
    protected void registerForDestroy(Subscription subscription) {
        allSubscriptions.add(subscription);
    }

    //=======================================================================.
    public CxfTabViewObject(CxfGwtRpcDataSource listDS, IViewInitialisation viewInitParams,
    		IViewAction viewAction) {

        // Logging is checked first so the message string is only built when it will actually be
        // written.
        if (CxfClientLog.isLogEnabled())
        	CxfClientLog.logEvent("CREATE TabViewObject " + listDS.getCxObjectName(),"start");

        // Both fields are set before buildUI, whose deferred openTab and tab creation methods read
        // them; viewAction may stay null, which getSelection and the list double-click handler
        // treat as a view not opened as an action.
        this.listDS = listDS;
        this.viewAction = viewAction;

        // The user's application background color is applied when isValeurNonVide accepts it;
        // otherwise the layout falls back to white.
        setBackgroundColor(CxfClientUtils.isValeurNonVide(CxfClientUtils.getConnectedUser().getBgColorAPP()) ?
        				CxfClientUtils.getConnectedUser().getBgColorAPP() : "white");
        viewParams = viewInitParams;
        // A null init parameter is replaced by an adapter so every later getter call on
        // viewParams, starting with getShowInPopup in createTabSet, can skip null checks; this
        // must stay before buildUI.
        if (viewParams == null) {
            viewParams = new IViewInitialisationAdapter();
        }

        buildUI();

    }

    //=======================================================================.
    protected TabSet createTabSet() {
        // Outside a popup the framework's CXTabSet is used, in a popup a plain SmartGWT TabSet.
        // Subclasses may override this to supply another TabSet, which buildUI then configures the
        // same way.
        if (!viewParams.getShowInPopup()) {
            return new CXTabSet(true);
        } else {
            return new TabSet();
        }
    }

    //=======================================================================.
    protected void buildUI() {

        //conteneur principal qui contient la table des onglets.
        mainTabSet = createTabSet();

        // Pane container with no margins or padding except a 1-pixel top margin, so tab panes fill
        // the tab set edge to edge.
        Layout paneContainerProperties = new Layout();
        paneContainerProperties.setLayoutMargin(0);
        paneContainerProperties.setLayoutTopMargin(1);
        paneContainerProperties.setMembersMargin(0);
        paneContainerProperties.setMargin(0);
        paneContainerProperties.setPadding(0);
        mainTabSet.setPaneContainerProperties(paneContainerProperties);

        mainTabSet.setPaneMargin(0);
        mainTabSet.setWidth100();
        mainTabSet.setHeight100();
        // Panes of removed tabs are destroyed by the tab set. Where this class closes a tab
        // itself, it first detaches the pane with updateTab(tab, null), removes the tab and then
        // calls markForDestroy on the pane.
        mainTabSet.setDestroyPanes(true);
        // The generated ID prefixes every logical tab identifier built below, so two instances of
        // this view for the same object produce different identifiers; the statistics and
        // organisation tabs even use those strings as component IDs, which SmartGWT requires to be
        // unique in the page.
        mainTabSet.setID(SC.generateID("tab"));

        //conteneur principal.
        addMember(mainTabSet);

        //menu des onglets.
        tabContextMenu = createContextMenu();

        //ouvrir la vue en differe
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            // openTab runs after the current event loop turn, that is after this constructor and
            // any subclass constructor have finished, so the overridable hooks it reaches see
            // fully initialised subclass fields.
            @Override
            public void execute() {

                //ouverture de la vue selon parametre d'ouverture.
                openTab(viewParams);

            }
        });
    }

    //========préparation des titres d'onglets.
    protected String getTabIDListe() {
        // Logical identifiers are the tab set ID, the object name and a fixed suffix; for a tab
        // set ID tabA and object Client the list tab is tabAClientLISTE. One identifier per suffix
        // means at most one tab of each kind per tab set.
        return mainTabSet.getID() + listDS.getCxObjectName() + "LISTE";
    }
    protected String getTabIDSearch() {
        return mainTabSet.getID() + listDS.getCxObjectName() + "SEARCH";
    }
    protected String getTabIDNew() {
        return mainTabSet.getID() + listDS.getCxObjectName() + "NEW";
    }
    protected String getTabIDPanier() {
        return mainTabSet.getID() + listDS.getCxObjectName() + "PANIER";
    }
    protected String getTabIDUpdateLOT() {
        return mainTabSet.getID() + listDS.getCxObjectName() + "UPDATELOT";
    }
    protected String getTabIDStat() {
        // The statistics and organisation identifiers are given to Tab.setID and found with
        // getTabNumber, not stored as the cxID attribute, so getTabIndexByCXID does not find those
        // two tabs.
        return mainTabSet.getID() + listDS.getCxObjectName() + "STAT";
    }
    protected String getTabIDOrganisation() {
        return mainTabSet.getID() + listDS.getCxObjectName() + "ORG";
    }
    /**
     * Record tabs insert O after the tab set ID and append the record key, e.g. tabA, Client and
     * key 42 give tabAOClient42. View and edit of the same record share this identifier, so the
     * record occupies one tab that switches between modes.
     */
    protected String getTabIDObject(String recordID) {
        return mainTabSet.getID() + "O" + listDS.getCxObjectName() + recordID;
    }
    /**
     * Titles are HTML: an icon image followed by translated text. isTabInSaisie, isTabInView and
     * isTabInSearch classify tabs by searching the title for the icon path, so renaming an icon
     * here changes how tabs are classified.
     */
    protected String doGetTabTitleListe() {
        return CxfClientUtils.getCXIconHTML("toolbar/liste.png") + " " +
        		CxfTraductClient.getString(listDS.getCxObjectName() + ".titreListe");
    }
    /**
     * The object's display title is passed as the parameter of the translated all.titreNew text.
     */
    protected String doGetTabTitleNew() {
        String objectName = listDS.getCxObjectTitle();
        return CxfClientUtils.getCXIconHTML("toolbar/new.png") + " " +
                    CxfTraductClient.getString("all.titreNew", objectName);
    }
    protected String doGetTabTitleSearch() {
        String objectName = listDS.getCxObjectTitle();
        return CxfClientUtils.getCXIconHTML("toolbar/search.png") + " " +
                CxfTraductClient.getString("all.titreSearch", objectName);
    }
    protected String doGetTabTitlePanier() {
        return CxfClientUtils.getCXIconHTML("toolbar/panierGoto.png") + " " +
                CxfTraductClient.getString("all.titrePanier");
    }
    protected String doGetTabTitleOrganisation() {
        return CxfClientUtils.getCXIconHTML("toolbar/organisation.png") + " " +
                CxfTraductClient.getString("button.organisation");
    }
    protected String doGetTabTitleUpdateLOT() {
        return CxfClientUtils.getCXIconHTML("toolbar/editLOT.png") + " " +
                CxfTraductClient.getString("button.updateLOT");
    }
    protected String getTitleAttribute() {
        return listDS.getCxTitleAttribute();
    }
    /**
     * Edit title: the record's title attribute, or an empty string when absent. When the data
     * source declares that attribute as a CXDataSourceDoubleField, the value is read again as a
     * double and formatted by formatDouble with the field's decimal pad instead of using its raw
     * string form.
     */
    protected String doGetTabTitleEdit(Record currentRecord) {

        String objectTitle = currentRecord.getAttributeAsString(getTitleAttribute());
        if (objectTitle == null) {
            objectTitle = "";
        } else {
            DataSourceField titleField = listDS.getField(getTitleAttribute());
            if ((titleField != null) && (titleField instanceof CXDataSourceDoubleField)) {
                int nbDecimals = ((CXDataSourceDoubleField) titleField).getDecimalPad();
                objectTitle = CxfTraductClient.formatDouble(currentRecord.getAttributeAsDouble(getTitleAttribute()),nbDecimals);
            }
        }
        return CxfClientUtils.getCXIconHTML("toolbar/editForm.png") + " " + objectTitle;
    }
    /**
     * Same title text as the edit title but without icon, so it can serve both in the tab title
     * and in the navigation history; a null record yields null.
     */
    protected String doGetTabTitleView(Record currentRecord) {

    	if (currentRecord == null) {
    		return null;
    	}

        String objectTitle = currentRecord.getAttributeAsString(getTitleAttribute());
        if (objectTitle == null) {
            objectTitle = "";
        } else {
            DataSourceField titleField = listDS.getField(getTitleAttribute());
            if ((titleField != null) && (titleField instanceof CXDataSourceDoubleField)) {
                int nbDecimals = ((CXDataSourceDoubleField) titleField).getDecimalPad();
                objectTitle = CxfTraductClient.formatDouble(currentRecord.getAttributeAsDouble(getTitleAttribute()),nbDecimals);
            }
        }
        return objectTitle;
    }
    /**
     * Sets a view-mode title, then for a non-null record also resets the tab's logical identifier
     * from the record key and adds the view to the navigation history. Resetting the identifier
     * lets createTabView and createTabEdit find the tab again for whatever record it now shows.
     */
    protected void setTabTitleView(Tab tab ,Record currentRecord) {

    	String titleView = doGetTabTitleView(currentRecord);

    	tab.setTitle(CxfClientUtils.getCXIconHTML("toolbar/view.png") + " " + titleView);

    	//==
    	if (currentRecord == null) {
    		return;
    	}

    	// The key attribute is read as a string, the same form createTabView and createTabEdit use
    	// when they build the identifier.
    	setTabCXID(tab, getTabIDObject(currentRecord.getAttributeAsString(listDS.getCxPKAttribute())));

    	//==
    	CxfClientUtils.getNavigationHistory().addActionView(listDS, titleView, currentRecord,
    			viewParams.getFormOpenParameters());
    }
    //========fin préparation des titres d'onglets

    //=======================================================================.
    protected boolean isTabInSaisie(Tab tab) {

    	//=== cree ou modifie.
    	if (tab.getTitle().contains("toolbar/new.png"))
    		return true;

    	// A tab counts as being in data entry when its title shows the new or the edit icon;
    	// canSelect relies on this to refuse selection while any entry is open.
    	if (tab.getTitle().contains("toolbar/editForm.png"))
    		return true;

    	return false;
    }

    //=======================================================================.
    protected boolean isTabInView(Tab tab) {

    	//=== view.
    	if (tab.getTitle().contains("toolbar/view.png"))
    		return true;

    	// View tabs are recognised only by the view icon in their title, which setTabTitleView
    	// puts there.
    	return false;
    }

    //=======================================================================.
    protected boolean isTabInSearch(Tab tab) {

    	//=== en recherche.
    	if (tab.getTitle().contains("toolbar/search.png"))
    		return true;

    	// Search tabs are recognised by the search icon that doGetTabTitleSearch places in the
    	// title.
    	return false;
    }

    //=======================================================================.
    protected boolean isTabListe(Tab tab) {

    	//un tab est la liste.
    	if (getTabIDListe().equalsIgnoreCase(tab.getAttributeAsString(CX_TAB_ID)))
    		return true;

        // The list tab, unlike the others, is recognised by its logical identifier rather than by
        // its title.
        return false;
    }

    //=======================================================================.
    public boolean isCurrentTabListe() {

    	//on recherche uniquement dans les onglets.
        return isTabListe(mainTabSet.getSelectedTab());

    }

    //=======================================================================.
    public boolean isCurrentTabPanier() {

    	//l'onglet selectionne est-il le panier.
        return getTabIDPanier().equalsIgnoreCase(mainTabSet.getSelectedTab().
        		getAttributeAsString(CX_TAB_ID));
    }

    //=======================================================================.
    public AdvancedCriteria getCurrentTabListeCriteria() {

        // The list view exists only once createTabListe has run, so before that there are no list
        // criteria to report.
        if (laListe == null) {
        	return null;
        }

        return laListe.getLastCriteria();
    }

    //=======================================================================.
    public AdvancedCriteria getCurrentTabPanierCriteria() {

    	//criteria du panier.
        return listDS.getPanierCriteria();
    }

    //========================================================================.
    //========================================================================.
    //=== methodes redirigees vers les options demandees.====================.
    //========================================================================.
    //========================================================================.

    //=======================================================================.
    @Override
    public boolean getListDoFirstFetch() {
        // The list does not fetch on its own; createTabListe loads it through a deferred
        // setNewCriteria with the requested criteria.
        return false;
    }

    //=======================================================================.
    @Override
    public Map<String, Object> getFormInitialValues() {
        // These getters forward to viewParams at call time, so after openTab replaces viewParams
        // the list and detail views read the new settings.
        return viewParams.getFormInitialValues();
    }

    //=======================================================================.
    @Override
    public Collection<String> getFormDisabledValues() {
        return viewParams.getFormDisabledValues();
    }

    //=======================================================================.
    @Override
    public boolean getFormShowCreate() {
        return viewParams.getFormShowCreate();
    }

    //=======================================================================.
    @Override
    public boolean getFormShowUpdate() {
        return viewParams.getFormShowUpdate();
    }

    //=======================================================================.
    @Override
    public boolean getFormShowDelete() {
        return viewParams.getFormShowDelete();
    }

    //=======================================================================.
    @Override
    public boolean getFormShowListe() {
        return viewParams.getFormShowListe();
    }

    //=======================================================================.
    @Override
    public CXMainAction.Parameters getFormOpenParameters() {
        // Form and list open parameters both come from the single getOpenParameters of viewParams.
        return viewParams.getOpenParameters();
    }

    //=======================================================================.
    @Override
    public CXMainAction.Parameters getListOpenParameters() {
        return viewParams.getOpenParameters();
    }

    //=======================================================================.
    @Override
    public boolean getListShowView() {
    	return viewParams.getListShowView();
    }

    //=======================================================================.
    @Override
    public boolean getListShowCreate() {
        return viewParams.getListShowCreate();
    }

    //=======================================================================.
    @Override
    public boolean getListShowDuplicate() {
        return viewParams.getListShowDuplicate();
    }

    //=======================================================================.
    @Override
    public boolean getListShowUpdate() {
        return viewParams.getListShowUpdate();
    }

    //=======================================================================.
    @Override
    public boolean getListShowUpdateList() {
        return viewParams.getListShowUpdateList();
    }

    //=======================================================================.
    @Override
    public boolean getListShowDelete() {
        return viewParams.getListShowDelete();
    }

    //=======================================================================.
    @Override
    public boolean getListShowSearch() {
        return viewParams.getListShowSearch();
    }

    //=======================================================================.
    @Override
    public boolean getListShowFilter() {
        return viewParams.getListShowFilter();
    }

    //=======================================================================.
    @Override
    public boolean getListShowDocJoints() {
        return viewParams.getListShowDocJoints();
    }

    //=======================================================================.
    @Override
    public boolean getListShowPrint() {
        return viewParams.getListShowPrint();
    }

    //=======================================================================.
    @Override
    public boolean getListShowImport() {
        return viewParams.getListShowImport();
    }

    //=======================================================================.
    @Override
    public boolean getListShowStatistiques() {
        return viewParams.getListShowStatistiques();
    }

    //=======================================================================.
    @Override
    public boolean getListShowFavori() {
        return viewParams.getListShowFavori();
    }

    //=======================================================================.
    @Override
    public boolean getListShowPanier() {
        return viewParams.getListShowPanier();
    }

    //=======================================================================.
    @Override
    public boolean getListShowCheckboxes() {
        return viewParams.getListShowCheckboxes();
    }

    //=======================================================================.
    @Override
    public boolean getListShowMainToolbar() {
        return viewParams.getListShowMainToolbar();
    }

    //=======================================================================.
    @Override
    public boolean getListShowStatusABC() {
        return viewParams.getListShowStatusABC();
    }

    //=======================================================================.
    @Override
    public boolean getListIsEditable() {
        return viewParams.getListIsEditable();
    }

    //=======================================================================.
    @Override
    public boolean getShowInPopup() {
    	return viewParams.getShowInPopup();
    }

    //=======================================================================.
    @Override
    public AdvancedCriteria getListForcedCriteria() {
    	return viewParams.getListForcedCriteria();
    }

    //=======================================================================.
    @Override
    public String getListViewState() {
    	return viewParams.getListViewState();
    }

    //=======================================================================.
    //passage dans l'onglet de la liste.
    //=======================================================================.
    @Override
    public void initListe() {
    }

    //========================================================================.
    //========================================================================.
    //=== methodes de implemence IViewSelect.================================.
    //========================================================================.
    //========================================================================.
    @Override
    public boolean canSelect() {

        // Every open tab is checked; one tab in creation or edit is enough to show the
        // all.saisieEnCours message and refuse the selection.
        for (Tab openTab : mainTabSet.getTabs()) {
            if (isTabInSaisie(openTab)) {
                //saisie en cours.
                CxfClientUtils.say(CxfTraductClient.getString("all.saisieEnCours"));
                return false;
            }
        }

        return true;
    }

    //=======================================================================.
    @Override
    public Record[] getSelection() {

    	//l'onglet selectionne est-il la vue detaillee.
    	if (isTabInView(mainTabSet.getSelectedTab())) {
    		// A view tab counts only when its pane is already the detail view; the pane is set in
    		// a deferred command after the tab is created, and until then this branch is skipped.
    		if (mainTabSet.getSelectedTab().getPane() instanceof CxfDetailViewObject) {

    			//on est sur la vue.
                CxfDetailViewObject detView =
                    (CxfDetailViewObject) mainTabSet.getSelectedTab().getPane();
                return new Record[]{detView.getRecord()};
            }
        }

        //si le traitement de la vue ouverte comme action -
    	//voir si l'onglet selectionne est la liste.
        if (viewAction != null) {

        	//si onglet de la recherche.
        	if (isTabInSearch(mainTabSet.getSelectedTab())) {
        		// When opened as an action, nothing is selectable from the search tab or from any
        		// tab other than the list.
        		return null;
            }

	        if (!isTabListe(mainTabSet.getSelectedTab())) {
	        	return null;
	        }

	        //on retourne la selection de la liste uniquement si checkbox..
	        if (getListShowCheckboxes()) {
	        	// With checkboxes the checked rows are returned; without them only the single
	        	// selected row, or null when none is selected.
	        	return laListe.getSelection();
	        }

	        //on retourne le record selected.
	        if (laListe.getSelectedRecord() == null) {
	        	return null;
	        }

	        return new Record[]{laListe.getSelectedRecord()};
        }

        // Outside an action, the list's selection is returned from any other tab as well.
        return laListe.getSelection();
    }

    //=======================================================================.
    @Override
    public int getMinPopupWidth() {
        // Minimum popup size in pixels when the view is shown in a popup: 500 wide here and 450
        // high below.
        return 500;
    }

    //=======================================================================.
    @Override
    public int getMinPopupHeight() {
        return 450;
    }

    //========================================================================.
    //========================================================================.
    //=== methodes de management.============================================.
    //========================================================================.
    //========================================================================.

    //=======================================================================.
    //=======================================================================.
    protected boolean tvCanCreate() {
        // Rights come from the connected user for the object name; the record arguments of
        // tvCanUpdate and tvCanDelete are not used here but let subclasses decide per record.
        return CxfClientUtils.getConnectedUser().canCreate(listDS.getCxObjectName());
    }

    //=======================================================================.
    protected boolean tvCanUpdate(Record record) {
        return CxfClientUtils.getConnectedUser().canUpdate(listDS.getCxObjectName());
    }

    //=======================================================================.
    protected boolean tvCanDelete(Record record) {
        return CxfClientUtils.getConnectedUser().canDelete(listDS.getCxObjectName());
    }

    //=======================================================================.
    //=======================================================================.
    //listGrid.
    //=== DELETE ============================================================.
    //=======================================================================.
    //=======================================================================.
    protected void doExecDelete(Record record) {
        // Open parameters of the list, when there are any, travel with the delete request so the
        // server receives the same context the view was opened with.
        CxfDSRequest requestProp = new CxfDSRequest();
        if ((getListOpenParameters() != null) &&
                (getListOpenParameters().getAllParams() != null) &&
                (!getListOpenParameters().getAllParams().isEmpty())) {
            requestProp.addAll(getListOpenParameters().getAllParams());
        }
        // Single removal goes through the data source's standard removeData without a callback.
        listDS.removeData(record, null, requestProp);
    }

    //=======================================================================.
    //=======================================================================.
    protected void doExecDelete(Record[] record) {

        // Batch removal gathers the open parameters into one map, lets doAddRemoveLOTParams add
        // more, and sends all records in one removeLOT call; this requires the data source to be a
        // CxfGenericGwtRpcDataSource.
        CxfHashMap allParams = new CxfHashMap();
        if ((getListOpenParameters() != null) &&
                (getListOpenParameters().getAllParams() != null) &&
                (!getListOpenParameters().getAllParams().isEmpty())) {
            allParams.addAll(getListOpenParameters().getAllParams());
        }

        doAddRemoveLOTParams(allParams);

        ((CxfGenericGwtRpcDataSource) listDS).removeLOT(allParams, record);
    }

    //=======================================================================.
    //=======================================================================.
    protected void doAddRemoveLOTParams(CxfHashMap allParams) {
    }

    //=======================================================================.
    //=======================================================================.
    //=== DUPLICATE ========================================================.
    //=======================================================================.
    //=======================================================================.
    protected void doExecDuplicate(final Record record) {

        ((CxfGenericGwtRpcDataSource) listDS).canDuplicateRafale(
        		                            new CxfAsyncCallback<Boolean>() {

            // The data source first tells whether repeated duplication is allowed. If it is,
            // WinExecuteDuplicates returns a count: 0 or 1 opens one new tab in duplication mode,
            // while for example 3 opens the basket tab and refreshes the list. If it is not, the
            // duplication tab opens directly.
            @Override
            protected void doOnSuccess(Boolean canDuplicateRafale) {

                if (canDuplicateRafale) {
                    new WinExecuteDuplicates(listDS, record, new IIntegerCallback() {
                        @Override
                        public void execute(Integer value) {
                            if (value <= 1) {
                                createTabNew(record, true);
                            } else {
                                createTabPanier();
                                if (laListe != null) {
                                    //refresh des listes en cours.
                                    laListe.refresh();
                                }
                            }
                        }
                    });
                } else {
                    createTabNew(record, true);
                }
            }
        });
    }

    //=======================================================================.
    //=======================================================================.
    //=== VIEW ==============================================================.
    //=======================================================================.
    //=======================================================================.
    /**
     * Visualisation d'un objet de la liste.
     *
     * @param listRecord record de la liste a visualiser.
     */
    protected void doExecView(Record listRecord) {
        // Viewing a list record opens or reuses the record's tab in view mode.
        createTabView(listRecord);
    }

    //=======================================================================.
    /**
     * Double click sur la liste d'un objet.
     *
     * @param listRecord record de la liste qui a ete clique.
     */
    protected void doExecDblClick(Record listRecord) {
    	// Overridable; by default a double-click behaves like the view action.
    	doExecView(listRecord);
    }

    //=======================================================================.
    //=======================================================================.
    public IDetailViewFactory getDetailViewFactory() {
        // Both factories are fetched on each call from the views factory that CxfDSUtils returns
        // for the object name.
        return CxfDSUtils.getAllViewsFactory(listDS.getCxObjectName()).getDetailViewFactory();
    }

    //=======================================================================.
    //=======================================================================.
    public IListViewFactory getListViewFactory() {
        return CxfDSUtils.getAllViewsFactory(listDS.getCxObjectName()).getListViewFactory();
    }

    //=======================================================================.
    //=======================================================================.
    protected CxfDetailViewObject getDetailView(Object objID, int openMode) {

        // The detail view is built by the factory with this view as its init source, then given a
        // handler that connects its buttons to the tab methods of this class, so tabs opened from
        // a detail view go through the same create methods and reuse checks as those opened from
        // the list.
        final CxfDetailViewObject detailView =
        		getDetailViewFactory().getDetailView(objID, openMode, this);

        //gestion des actions communes a toutes les entites.
        detailView.setActionHandler(new IDetailViewActionAdapter(listDS) {

            @Override
            public boolean changeCreateAction() {
                return true;
            }
            @Override
            public void doClickCreate() {
                createTabNew(null, false);
            }
            @Override
            public void doClickDuplicate(Record currentRecord) {
                doExecDuplicate(currentRecord);
            }

            @Override
            public boolean changeListeAction() {
                return true;
            }
            @Override
            public void doClickListe(AdvancedCriteria initialSearchCriteria) {
                // The current tab is captured before createTabListe, which selects the list tab;
                // afterwards that captured detail tab is closed, so the list replaces it. Its pane
                // is detached first, then the tab is removed and the pane marked for destroy.
                Tab currentTab = mainTabSet.getSelectedTab();
                createTabListe(initialSearchCriteria);
                Canvas tabPane = currentTab.getPane();
                mainTabSet.updateTab(currentTab, null);
                mainTabSet.removeTab(currentTab);
                tabPane.markForDestroy();
            }
            @Override
            public void doClickSearch() {
                // Same replacement as for the list: the search tab is opened or reselected, then
                // the detail tab that asked for it is closed.
                Tab currentTab = mainTabSet.getSelectedTab();
                createTabSearch();
                Canvas tabPane = currentTab.getPane();
                mainTabSet.updateTab(currentTab, null);
                mainTabSet.removeTab(currentTab);
                tabPane.markForDestroy();
            }
            @Override
            public void doExecuteSearch(AdvancedCriteria searchCriteria) {
                // Running a search reuses doClickListe, so the search tab is replaced by the list
                // filtered with the search criteria.
                doClickListe(searchCriteria);
            }
            @Override
            public void doEnterViewMode(Record currentRecord) {
                // On switching to view mode, the selected tab gets a view title, a logical
                // identifier from the record key and a navigation history entry.
                Tab currentTab = mainTabSet.getSelectedTab();
                if (currentTab != null) {
                	setTabTitleView(currentTab, currentRecord);
                }
            }
            @Override
            public void doEnterEditMode(Record currentRecord) {
                Tab currentTab = mainTabSet.getSelectedTab();
                if (currentTab != null) {
                    // The edit title is set only when the edit icon is not already there, so
                    // repeated edit events leave the title alone; the logical identifier is not
                    // touched in this direction.
                    if (currentTab.getTitle().indexOf(
                    		"toolbar/editForm.png") == -1) {
                        mainTabSet.setTabTitle(currentTab,
                            doGetTabTitleEdit(currentRecord));
                    }
                }
            }
            @Override
            public void doRefreshListMode() {
                // laListe is null until a list tab exists and again after destroy, so the refresh
                // is skipped then.
                if (laListe != null) {
                    laListe.refresh();
                }
            }

            @Override
            public void doClickOrganisation(Record listRecord) {
                doCreateOrganisation(listRecord);
            }

            @Override
            public void doClickStatistique(Record listRecord) {
                createTabStat(listRecord);
            }

            // Rights checks of the detail view go to the same overridable tvCan methods as the
            // list.
            @Override
            public boolean canCreate() {
                return tvCanCreate();
            }

            @Override
            public boolean canUpdate(Record record) {
                return tvCanUpdate(record);
            }

            @Override
            public boolean canDelete(Record record) {
                return tvCanDelete(record);
            }
        });
        return detailView;
    }

    //=======================================================================.
    //=======================================================================.
    protected final void createTabListe(AdvancedCriteria initialSearchCriteria) {

        // The list tab is reused when present: it is reselected and given the new criteria, which
        // reloads it. Otherwise a new tab is built whose pane is the list view from the factory.
        String tabID = getTabIDListe();

        //on regarde si l'onglet n'est pas déjà créé.
        int tabNo = getTabIndexByCXID(tabID);
        if (tabNo >= 0) {
            //l'onglet existe deja.
            mainTabSet.selectTab(tabNo);
            //on redonne la condition du filtre.
            laListe.setNewCriteria(initialSearchCriteria);
            return;
        }

        // The list tab gets no context menu and no close flag, unlike the other tabs, so the user
        // cannot close it.
        Tab tab = new Tab();
        tab.setTitle(doGetTabTitleListe());
        tab.setWidth(80);
        setTabCXID(tab, tabID);

        //la liste.
        laListe = getListViewFactory().getListView(this);
        // Each list action is routed to the matching create or exec method of this class, so tabs
        // opened from the list pass the same reuse and rights checks as elsewhere.
        laListe.setActionHandler(new IListViewActionsLinkedAdapter(listDS) {
            @Override
            public void doSearch() {
                createTabSearch();
            }
            @Override
            public void doCreate() {
                createTabNew(null, false);
            }
            @Override
            public void doDuplicate(Record listRecord) {
                doExecDuplicate(listRecord);
            }
            @Override
            public void doUpdate(Record listRecord) {
                createTabEdit(listRecord);
            }
            @Override
            public void doDelete(Record[] listRecord) {

                // A null or empty selection does nothing. A single record is deleted only when
                // canDelete allows it; two or more go straight to the batch removal.
                if (listRecord != null && listRecord.length != 0) {
                    if (listRecord.length == 1) {
                    	if (canDelete(listRecord[0])){
                    		doExecDelete(listRecord[0]);
                    	}
                    } else {
                        doExecDelete(listRecord);
                    }
                }
            }
            @Override
            public void doView(Record listRecord) {
                doExecView(listRecord);
            }
            @Override
            public void doDblClick(Record listRecord) {
                // When the view was opened as an action without checkboxes, a double-click
                // confirms the choice through viewAction.doViewSelect instead of opening the
                // record.
                if (viewAction != null
                		&& ! getListShowCheckboxes()) {
                    viewAction.doViewSelect();
                } else {
                	doExecDblClick(listRecord);
                }
            }
            @Override
            public void doStat(Record listRecord) {
                createTabStat(listRecord);
            }
            @Override
            public void doShowPanier() {
                createTabPanier();
            }
            @Override
            public void doPanierChanged() {
                //panier - changement dans le panier.
                final String tabID = getTabIDPanier();
                //on regarde si l'onglet n'est pas déjà créée.
                int tabNo = getTabIndexByCXID(tabID);
                // Basket changes matter only while the basket tab is open, which is then reloaded.
                // The grid is member 1 of the basket layout, after the toolbar at member 0, as
                // built in createTabPanier.
                if (tabNo < 0) {
                    return;
                }
                VLayout tabLayout = (VLayout) mainTabSet.getTab(tabNo).getPane();

                CXListGrid panierList = (CXListGrid) tabLayout.getMember(1);
                loadPanier(panierList, false);
            }

            @Override
            public void doOrganisation(Record listRecord) {
                doCreateOrganisation(listRecord);
            }

            @Override
            public void doImportFile() {
                doExecuteImportFile();
            }

            @Override
            public void doImportJSON() {
            	doExecuteImportJSON();
            }

            @Override
            public boolean canCreate() {
                return tvCanCreate();
            }

            @Override
            public boolean canUpdate(Record record) {
                return tvCanUpdate(record);
            }

            @Override
            public boolean canDelete(Record record) {
                return tvCanDelete(record);
            }

            @Override
            public void doContextMenuAction(String menuId, Record[] listRecord){
            	doListContextMenuAction(menuId, listRecord);
            }

        });
        tab.setPane(laListe);

        //chargement de la liste en differe.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            // Loading waits for a deferred command, so the list is already in the tab set when its
            // first fetch with the requested criteria runs.
            @Override
            public void execute() {
                //Rechargement de la liste.
                laListe.setNewCriteria(initialSearchCriteria);
            }
        });
        // The list is inserted at index 0; the tab context menu disables its items when index 0 is
        // selected and the close-all handlers start at index 1, which both depend on the list
        // staying first.
        mainTabSet.addTab(tab, 0);
        mainTabSet.selectTab(0);

        // Once the tab is in place the list is recorded in navigation history, then
        // doAfterTabListeCreated lets subclasses add to it.
        doAddActionListToNavigationHistory();

        doAfterTabListeCreated();
    }

    //=======================================================================.
    protected void doListContextMenuAction(String menuId, Record[] listRecord) {
    }

    //=======================================================================.
    protected void doAddActionListToNavigationHistory() {
        CxfClientUtils.getNavigationHistory().addActionList(listDS,
        		viewParams.getListOpenParameters());
    }

    //=======================================================================.
    protected void doAfterTabListeCreated() {
    	//a surcharger.
    }

    //=======================================================================.
    //=======================================================================.
    private void createTabView(final Record listRecord) {

    	//panel de chargement en cours demarre.
        CxfEventBus.publish("startWorking");

        //on regarde si l'objet n'est pas deja visualise dans un onglet.
        String tabID = getTabIDObject(listRecord.getAttributeAsString(listDS.getCxPKAttribute()));
        // startWorking is published before the lookup, and each of the three paths below publishes
        // stopWorking, directly or inside its deferred command. The record must be non-null
        // because its key is read to build the identifier.
        int tabNo = getTabIndexByCXID(tabID);
        if (tabNo >= 0) {

            //objet existe deja en onglet.
            final Tab tab = mainTabSet.getTab(tabNo);
            mainTabSet.selectTab(tabNo);

            //si edit -> on passe en view.
            if (tab.getTitle().indexOf("toolbar/view.png") == -1) {
            	// A title without the view icon means the tab is in edit mode: the title is
            	// switched at once and the pane is replaced by a new mode-0 view in a deferred
            	// command. The old pane is marked for destroy only after the new one is set.
            	setTabTitleView(tab, listRecord);

                //creer la vue detaillee en differe.
                Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                    @Override
                    public void execute() {
                        Canvas oldPane = tab.getPane();
                        Object objID = listDS.getCxPKValue(listRecord);
                        //mode view.
                        tab.setPane(getDetailView(objID, 0));

                        if (oldPane != null) {
                            oldPane.markForDestroy();
                        }

                        //panel de chargement en cours stoppe.
                        CxfEventBus.publish("stopWorking");
                    }
                });
                return;
            }

            //ok, on est on mode view.
            //on refresh.
            Canvas tabPane = tab.getPane();
            // An existing view tab is kept and only refreshed, when its pane is already a detail
            // view.
            if (tabPane instanceof CxfDetailViewObject) {
            	((CxfDetailViewObject)tabPane).doClickRefresh();
            }

            //panel de chargement en cours stoppe.
            CxfEventBus.publish("stopWorking");

            return;

        } else {

            //objet n'existe pas deja en onglet.
            final Tab tab = new Tab();

            setTabTitleView(tab ,listRecord);

            // A new record tab is closable, shares the tab context menu and is appended after the
            // existing tabs; its pane follows in the deferred command, so until then the tab is
            // empty.
            tab.setWidth(80);
            tab.setContextMenu(tabContextMenu);
            tab.setCanClose(true);
            setTabCXID(tab, tabID);
            mainTabSet.addTab(tab);
            mainTabSet.selectTab(tab);

            //creer la vue detaillee en differe.
            Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                @Override
                public void execute() {
                    //creer la detail view en mode view.
                    Object objID = listDS.getCxPKValue(listRecord);
                    // Mode 0 is view mode, as the comments here and in openTab state.
                    tab.setPane(getDetailView(objID, 0));

                    //panel de chargement en cours stoppe.
                    CxfEventBus.publish("stopWorking");
                }
            });
        }
    }

    //=======================================================================.
    //=======================================================================.
    private void createTabSearch() {

        // An existing search tab is just reselected; startWorking is published only after that
        // check, so the early return needs no stopWorking.
        String tabID = getTabIDSearch();

        //on regarde si l'onglet n'est pas déjà créé.
        int tabNo = getTabIndexByCXID(tabID);
        if (tabNo >= 0) {
            //l'onglet existe deja.
            mainTabSet.selectTab(tabNo);
            return;
        }

        //panel de chargement en cours demarre.
        CxfEventBus.publish("startWorking");

        Tab tab = new Tab();
        tab.setTitle(doGetTabTitleSearch());
        tab.setContextMenu(tabContextMenu);
        tab.setCanClose(true);
        setTabCXID(tab, tabID);
        mainTabSet.addTab(tab);

        mainTabSet.selectTab(tab);

        //creer la vue de l'onglet en differe.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            // Mode 5 with no object key builds the detail view as a search form.
            @Override
            public void execute() {
                //mode recherche.
                tab.setPane(getDetailView(null, 5));

                //panel de chargement en cours stoppe.
                CxfEventBus.publish("stopWorking");
            }
        });
    }

    //=======================================================================.
    //=======================================================================.
    //methode surchargeable pour les derivees si besoin.
    protected void doBeforeCreateTabNew() {
    }

    //=======================================================================.
    //=======================================================================.
    protected void createTabNew(final Record currentRecord, final boolean duplicate) {
    	// Two-argument form: not create-only.
    	createTabNew(currentRecord, duplicate, false);
    }
    protected void createTabNew(final Record currentRecord,
            final boolean duplicate, final boolean isCreateOnly) {

        //verifier autorisation.
        if (!tvCanCreate()) {
            // Without create rights a translated message is shown and nothing opens; the check
            // comes before the hook and the tab lookup.
            CxfClientUtils.say(CxfTraductClient.getString("all.errNoAuthorisation"));
            return;
        }

        //methode surchargeable.
        doBeforeCreateTabNew();

        // Only one new tab exists per tab set: if one is open it is reselected, even when this
        // call asked for duplication or a different source record.
        String tabID = getTabIDNew();

        //on regarde si l'onglet n'est pas déjà créé.
        int tabNo = getTabIndexByCXID(tabID);
        if (tabNo >= 0) {
            //l'onglet existe deja.
            mainTabSet.selectTab(tabNo);
            return;
        }

        //panel de chargement en cours demarre.
        CxfEventBus.publish("startWorking");

        final Tab tab = new Tab();
        tab.setTitle(doGetTabTitleNew());
        tab.setContextMenu(tabContextMenu);
        tab.setCanClose(true);
        setTabCXID(tab, tabID);
        mainTabSet.addTab(tab);
        mainTabSet.selectTab(tab);

        //creer l'onglet en differe.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
                //creer la detail view.
                Object objID = listDS.getCxPKValue(currentRecord);
                // The record key becomes the detail view's object: a record with key 42 passes 42,
                // a record without a key is handed over whole, and a null record leaves the object
                // null. Mode choice below: isCreateOnly true gives 7 whatever duplicate says;
                // otherwise duplicate true gives 4 and false gives 1.
                if ((objID == null) && (currentRecord != null)) {
                    objID = currentRecord;
                }

                //modes : 7 creation seule, 4 duplication, 1 creation.
                tab.setPane(getDetailView(objID, isCreateOnly ?
                		7
                		: (duplicate ? 4
                				: 1)));

                //panel de chargement en cours stoppe.
                CxfEventBus.publish("stopWorking");
            }
        });
    }

    //=======================================================================.
    //=======================================================================.
    //methode surchargeable pour les derivees si besoin.
    protected void doBeforeCreateTabEdit() {
    }

    //=======================================================================.
    //=======================================================================.
    private void createTabEdit(final Record listRecord) {

        //verifier autorisation.
        if (!tvCanUpdate(listRecord)) {
            // Without update rights the call returns silently, unlike createTabNew, and before
            // startWorking so no busy panel is left open.
            return;
        }

        //methode surchargeable.
        doBeforeCreateTabEdit();

        //panel de chargement en cours demarre.
        CxfEventBus.publish("startWorking");

        //on regarde si l'objet n'est pas deja visualise dans un onglet.
        String tabID = getTabIDObject(listRecord.getAttributeAsString(listDS.getCxPKAttribute()));
        int tabNo = getTabIndexByCXID(tabID);
        // Mirror of createTabView with edit mode 2: an existing record tab not yet in edit is
        // retitled and its pane replaced in a deferred command, an existing edit tab is only
        // reselected, and a missing tab is created with an edit title.
        if (tabNo >= 0) {

            //objet existe deja en onglet.
            final Tab tab = mainTabSet.getTab(tabNo);
            mainTabSet.selectTab(tabNo);

            //si view -> on passe en edit.
            if (tab.getTitle().indexOf("toolbar/editForm.png") == -1) {
                mainTabSet.setTabTitle(tab, doGetTabTitleEdit(listRecord));

                //creer la vue detaillee en differe.
                Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                    @Override
                    public void execute() {

                        Canvas oldPane = tab.getPane();

                        Object objID = listDS.getCxPKValue(listRecord);
                        //mode edition.
                        tab.setPane(getDetailView(objID, 2));

                        if (oldPane != null) {
                            oldPane.markForDestroy();
                        }

                        //panel de chargement en cours stoppe.
                        CxfEventBus.publish("stopWorking");
                    }
                });
                return;
            }

            //panel de chargement en cours stoppe.
            CxfEventBus.publish("stopWorking");

            // An existing tab already in edit mode is only reselected; stopWorking closes the busy
            // panel opened above.
            return;

        } else {

            //objet n'existe pas deja en onglet.
            final Tab tab = new Tab();
            tab.setTitle(doGetTabTitleEdit(listRecord));
            tab.setWidth(80);
            tab.setContextMenu(tabContextMenu);
            tab.setCanClose(true);
            setTabCXID(tab, tabID);
            mainTabSet.addTab(tab);
            mainTabSet.selectTab(tab);

            //creer la vue detaillee en differe.
            Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                @Override
                public void execute() {
                    //creer la detail view en mode edition.
                    Object objID = listDS.getCxPKValue(listRecord);
                    tab.setPane(getDetailView(objID, 2));

                    //panel de chargement en cours stoppe.
                    CxfEventBus.publish("stopWorking");
                }
            });
        }
    }

    //=======================================================================.
    //=======================================================================.
    private Menu createContextMenu() {

        // One menu shared by every closable tab; its three items close the selected tab, all
        // others, or all, and each keeps the tab at index 0.
        Menu menu = new Menu();
        menu.setWidth(140);

        //on ne peut pas fermer l'onglet de la liste.
        MenuItemIfFunction enableCondition = new MenuItemIfFunction() {
            @Override
            public boolean execute(Canvas target, Menu menu,
                                            MenuItem item) {
                // Items are enabled only when the selected tab is not at index 0, which is where
                // createTabListe puts the list.
                int selectedTab = mainTabSet.getSelectedTabNumber();
                if (selectedTab != 0) {
                    return true;
                }
                return false;
            }
        };

        //fermer l'onglet selectionne.
        MenuItem closeItem = new MenuItem(CxfTraductClient.getString("all.close"));
        closeItem.setEnableIfCondition(enableCondition);
        closeItem.setKeyTitle("Alt+C");
        KeyIdentifier closeKey = new KeyIdentifier();
        closeKey.setAltKey(true);
        closeKey.setKeyName("C");
        closeItem.setKeys(closeKey);
        closeItem.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(MenuItemClickEvent event) {
                // Close detaches the selected tab's pane, removes the tab, marks the pane for
                // destroy and then selects index 0.
                int selTabNo = mainTabSet.getSelectedTabNumber();
                Tab currentTab = mainTabSet.getTab(selTabNo);

                Canvas tabPane = currentTab.getPane();
                mainTabSet.updateTab(currentTab, null);
                mainTabSet.removeTab(currentTab);
                tabPane.markForDestroy();
                mainTabSet.selectTab(0);
            }
        });

        //fermer tous les onglets sauf l'onglet selectionne.
        MenuItem closeAllButCurrent = new MenuItem(CxfTraductClient.getString("all.closeOthers"));
        closeAllButCurrent.setEnableIfCondition(enableCondition);
        closeAllButCurrent.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(MenuItemClickEvent event) {

                int selected = mainTabSet.getSelectedTabNumber();
                Tab[] tabs = mainTabSet.getTabs();
                // Index 0 and the selected tab are not removed, so at most length minus 2 indices
                // are needed; the enable condition guarantees a selected index above 0 and thus at
                // least two tabs. Example: tabs 0 to 3 with 2 selected collect 1 and 3 when both
                // can close.
                int[] tabsToRemove = new int[tabs.length - 2];// ne pas fermer liste
                int cnt = 0;

                for (int i = 1; i < tabs.length; i++) {
                    if ((i != selected) && (tabs[i].getCanClose())) {
                        tabsToRemove[cnt] = i;
                        cnt++;
                    }
                }

                // The candidates are copied into an array of exact size because removeTabs takes
                // every entry as an index; tabs whose close flag is off are skipped.
                if (cnt > 0) {
                    int[] tabsIndexes = new int[cnt];
                    for (int i = 0; i < cnt; i++) {
                        tabsIndexes[i] = tabsToRemove[i];
                    }
                    mainTabSet.removeTabs(tabsIndexes);
                }
                mainTabSet.selectTab(0);
            }
        });

        //fermer tous les onglets.
        MenuItem closeAll = new MenuItem(CxfTraductClient.getString("all.closeAll"));
        closeAll.setEnableIfCondition(enableCondition);
        closeAll.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(MenuItemClickEvent event) {

                Tab[] tabs = mainTabSet.getTabs();
                // Close all keeps only index 0 and non-closable tabs, so it closes the selected
                // tab too; length minus 1 slots fit every other index.
                int[] tabsToRemove = new int[tabs.length - 1];//ne pas fermer liste
                int cnt = 0;

                for (int i = 1; i < tabs.length; i++) {
                    if (tabs[i].getCanClose()) {
                        tabsToRemove[cnt] = i;
                        cnt++;
                    }
                }

                if (cnt > 0) {
                    int[] tabsIndexes = new int[cnt];
                    for (int i = 0; i < cnt; i++) {
                        tabsIndexes[i] = tabsToRemove[i];
                    }
                    mainTabSet.removeTabs(tabsIndexes);
                }
                mainTabSet.selectTab(0);
            }
        });

        menu.setItems(new MenuItem[] {closeItem,
                                            closeAllButCurrent, closeAll });
        return menu;
    }

    //=======================================================================.
    private void createTabStat(final Record detailRecord) {

        String tabID = getTabIDStat();
        //on regarde si l'onglet n'est pas déjà créée.
        int tabNo = mainTabSet.getTabNumber(tabID);
        // The statistics tab is found by component ID, not by logical identifier; a found tab is
        // removed and rebuilt so its portlets match the new record.
        if (tabNo > 0) {
            //on supprime l'onglet pour le recreer.
            mainTabSet.removeTab(tabNo);
            mainTabSet.selectTab(0);
        }

        //creer une portal view.
        final Tab tab = new Tab();
        tab.setTitle(CxfClientUtils.getCXIconHTML("toolbar/stat.png") + " " +
        		CxfTraductClient.getString("button.stat"));
        tab.setContextMenu(tabContextMenu);
        tab.setCanClose(true);
        tab.setID(tabID);

        CxfPortalView portalView = new CxfPortalView("") {

            //=======================================================================.
            @Override
            protected String doGetPortalPrefKey() {
                // Preference key per scope: object Client with no record gives Client.list., and
                // record key 42 gives Client.42., so list and per-record layouts are stored apart.
                StringBuilder sbKey = new StringBuilder(listDS.getCxObjectName());
                if (detailRecord == null) {
                    sbKey.append(".list.");
                } else {
                    sbKey.append(".");
                    sbKey.append(listDS.getCxPKValue(detailRecord));
                    sbKey.append(".");
                }
                return sbKey.toString();
            }

            //=======================================================================.
            @Override
            protected void doCreateDefaultPortlets() {
                // Default portlets come from the general hook for the list and from the object
                // hook for a record; both are overridable.
                if (detailRecord == null) {
                    doCreateDefaultStatGeneral(this);
                } else {
                    doCreateDefaultStatObject(this, detailRecord);
                }
            }
        };
        tab.setPane(portalView);
        mainTabSet.addTab(tab);
        // The new tab is selected by component ID, the same string used to find it on the next
        // call.
        mainTabSet.selectTab(tab.getID());
    }

    //=======================================================================.
    protected void setTabCXID(Tab tab, String value) {
    	tab.setAttribute(CX_TAB_ID, value);
    }

    //=======================================================================.
    protected String getTabCXID(Tab tab) {
    	return tab.getAttributeAsString(CX_TAB_ID);
    }

    //=======================================================================.
    protected int getTabIndexByCXID(String cxTabID) {
    	// Linear scan returning the first index whose logical identifier matches, ignoring case,
    	// or -1 when none does. Tabs without the attribute, such as statistics and organisation,
    	// read null and do not match.
    	Tab[] tabs = mainTabSet.getTabs();
    	for (int i = 0; i < tabs.length; i++) {
    		if (cxTabID.equalsIgnoreCase(getTabCXID(tabs[i]))) {
    			return i;
    		}
    	}
    	return -1;
    }

    //=======================================================================.
    protected void doCreateDefaultStatGeneral(CxfPortalView portalView) {
        // The base layouts only reset the portal to two columns; subclasses add their portlets.
        portalView.resetColumns(2);
    }

    //=======================================================================.
    protected void doCreateDefaultStatObject(CxfPortalView portalView,
                                                        Record detailRecord) {
        portalView.resetColumns(2);
    }

    //=======================================================================.
    //=======================================================================.
    //=======================================================================.
    public void doCreateOrganisation(final Record listRecord) {

        // The record's key, as a string, selects the organisation to show; the record must be
        // non-null.
        String objID = listRecord.getAttributeAsString(listDS.getCxPKAttribute());
        createTabOrg(objID);
    }

    //=======================================================================.
    private void createTabOrg(String objID) {

        String tabID = getTabIDOrganisation();

        //on regarde si l'onglet n'est pas déjà créée.
        int tabNo = mainTabSet.getTabNumber(tabID);
        // As for statistics, an organisation tab found by component ID is removed and rebuilt for
        // the new object.
        if (tabNo > 0) {
            //on supprime l'onglet pour le recreer.
            mainTabSet.removeTab(tabNo);
            mainTabSet.selectTab(0);
        }

        //creer l'onglet de l'organisation.
        final Tab tab = new Tab();

        tab.setTitle(doGetTabTitleOrganisation());
        tab.setContextMenu(tabContextMenu);
        tab.setCanClose(true);
        tab.setID(tabID);

        // Whether edits are allowed comes from tvCanUpdate with no record. onSave closes the
        // organisation tab and refreshes the list; onGoto asks the event bus to open the chosen
        // object of the same type.
        VLayout tabPanel =
        		new CxfOrganisationView(listDS, objID, tvCanUpdate(null),
        				new CxfOrganisationView.CxfOrgViewActions() {
            @Override
            public void onSave() {
                //retour depuis la vue.
                int tabNo = mainTabSet.getTabNumber(tabID);
                // The tab is looked up again by ID, since other tabs may have shifted its index
                // since creation.
                if (tabNo > 0) {
                    mainTabSet.removeTab(tabNo);
                    mainTabSet.selectTab(0);
                    if (laListe != null) {
                        //refresh des listes en cours.
                        laListe.refresh();
                    }
                }
            }

            @Override
            public void onGoto(String selObjId) {
                //allons sur l'objet selectionne.
                CxfEventBus.publishViewAction(listDS.getCxObjectName(), selObjId);
            }

        });
        tab.setPane(tabPanel);
        mainTabSet.addTab(tab);

        mainTabSet.selectTab(tab.getID());
    }

    //=======================================================================.
    //=======================================================================.
    //=======================================================================.
    //creation du panier.
    //=======================================================================.
    //=======================================================================.
    //=======================================================================.
    protected final void createTabPanier() {

        String tabID = getTabIDPanier();

        //on regarde si l'onglet n'est pas déjà créée.
        int tabNo = getTabIndexByCXID(tabID);
        // An open basket is reselected and reloaded; member 1 of its layout is the grid.
        if (tabNo >= 0) {
            //panier existe deja.
            mainTabSet.selectTab(tabNo);
            VLayout tabLayout = (VLayout) mainTabSet.getTab(tabNo).getPane();

            final CXListGrid panierList = (CXListGrid) tabLayout.getMember(1);
            loadPanier(panierList, false);
            return;
        }

        //creer l'onglet du panier de la liste.
        Tab tab = new Tab();
        tab.setTitle(doGetTabTitlePanier());

        tab.setContextMenu(tabContextMenu);
        tab.setCanClose(true);
        setTabCXID(tab, tabID);

        //creer le panier standard base sur le dataSource de la liste.
        final CXListGrid listPanier = new CXListGrid();

        // The grid is bound to the list's data source for its fields but fetches nothing by
        // itself; loadPanier sets the rows from a fetch response.
        listPanier.setSaveLocally(true);
        listPanier.setDataSource(listDS);
        listPanier.setAutoFetchData(false); // Va venir d'un DSResponse.

        //popup menu.
        if (panierContextMenu == null) {

        	// The email menu appears only when a fresh data object of either data source kind
        	// implements IHasEmail; other data sources count as without email. Once built, the
        	// menu is kept in panierContextMenu for later baskets of this view.
        	boolean hasEmail = listDS instanceof CxfGenericGwtRpcDataSource ?
            		((CxfGenericGwtRpcDataSource)listDS).getNewDataObjectInstance() instanceof IHasEmail
            		: listDS instanceof CxfClientDataSourceInfo ?
            				((CxfClientDataSourceInfo)listDS).getNewDataObjectInstance() instanceof IHasEmail
            				: false;

            if (hasEmail) {

                //menu personnalisable.
                panierContextMenu = new CXContextMenu(new IContextMenuCallback() {

                	@Override
					public boolean isMenuDisabled() {
						return false;
					}

                	@Override
                    public void doContextMenuSelected(String menuID, String menuTitle,
                    		MenuItem menuItem) {

                		// Both email item identifiers start with sendEmail.to. toSearch mails the
                		// whole basket through its criteria; toSelected needs at least one
                		// selected row and uses that row's find-by-id criteria for one row, or an
                		// OR of those criteria for several, e.g. three rows give OR with three
                		// parts.
                		if (menuID.startsWith("sendEmail.to")) {

                			AdvancedCriteria sendEmailCriteria = listDS.getPanierCriteria();

                			if (menuID.equals("sendEmail.toSelected")) {

                				//on envoie email uniquement sur les objets selectionnes.
                				Record[] selectedRecords = listPanier.getSelectedRecords();

                				if (selectedRecords == null || selectedRecords.length == 0) {
                					CxfClientUtils.say(CxfTraductClient.getString("all.selectALine"));
                					return;
                				}
                				if (selectedRecords.length != 1) {
                					//selection multiple : un filtre OR des lignes selectionnees.
                					AdvancedCriteria[] criterias = new AdvancedCriteria[selectedRecords.length];
                					for (int i = 0; i < criterias.length; i++) {
                						criterias[i] = listDS.getFindByIdCriteria(selectedRecords[i]);
                					}
                					sendEmailCriteria = new AdvancedCriteria(OperatorId.OR, criterias);
                				} else {
                					//si juste une ligne, on peut passer directement le filtre d'une ligne.
                					sendEmailCriteria = listDS.getFindByIdCriteria(selectedRecords[0]);
                				}
                			}

                			//sinon on envoie sur tout le panier.
                			ListViewCxsMailType.sendEmail(listDS,sendEmailCriteria);
                		}
                	}
                });

                // The submenu reuses the parent's callback, so choosing one of its items reaches
                // doContextMenuSelected above with that item's identifier.
                CXContextMenu mailToContextMenu = new CXContextMenu(panierContextMenu.getMenuCallback());
                mailToContextMenu.addMenuItem("sendEmail.toSelected", CxfTraductClient.
						getValueMapValue(0, "all.selectActions"));
				mailToContextMenu.addMenuItem("sendEmail.toSearch", CxfTraductClient.
						getValueMapValue(1, "all.selectActions"));

				MenuItem sendEmailMenuItem = panierContextMenu.addSubMenu(
						"sousMenuSendMail",
						CxfTraductClient.getValueMapValue(0, "cxsAlert.actionType"),
				                       	mailToContextMenu);
				sendEmailMenuItem.setIcon("icons/16/email.png");
            }
        }
        // Without email support the basket grid gets no context menu.
        if (panierContextMenu != null) {
            listPanier.setContextMenu(panierContextMenu);
        }

        // Columns mirror the list: taken from the open list view, or from a temporary list view
        // that is marked for destroy once its columns are copied.
        if (laListe != null) {
            //copier les colonnes de la liste.
            listPanier.setFields(laListe.getListeColumns());
        } else {
            //copier les colonnes de la liste en instanciant une listView.
            CxfListViewObject listView = getListViewFactory().getListView(this);
            listPanier.setFields(listView.getListeColumns());
            listView.markForDestroy();
        }

        listPanier.addDoubleClickHandler(new DoubleClickHandler() {
            @Override
            public void onDoubleClick(DoubleClickEvent event) {
                // Double-clicking a basket row opens or reuses that record's view tab.
                if (listPanier.getSelectedRecord() != null) {
                    createTabView(listPanier.getSelectedRecord());
                }
            }
        });

        VLayout tabLayout = new VLayout();

        CXToolbarPanier toolbarPanier = new CXToolbarPanier(
        		new IToolbarPanierActions() {
            @Override
            public void doUpdateLOT() {
                createTabUpdateLOT(listPanier);
            }

            @Override
            public void doEmpty() {
                // Emptying the basket deletes the stored basket preferences on the server and
                // shows a progress window sized by the row count; the call is started before the
                // window is shown. On success the grid is cleared, counts updated and the selected
                // tab closed; if that leaves no tab, a list tab is created.
                Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                    @Override
                    public void execute() {
                        String progressId = "DELETEPREFS." +
                                    listDS.getCxObjectName() +
                                    "." + CxfClientUtils.getConnectedUser().getProfilID();

                        CXServicesUtils.getPreferenceService().deletePrefs(
                                2,
                                listDS.getCxObjectName(),
                                new CxfAsyncCallback<Void>() {
                                    @Override
                                    protected void doOnSuccess(Void result) {
                                        WinProgressBar.end();
                                        // Setting an empty array clears the rows locally, without
                                        // another fetch.
                                        listPanier.setData(new Record[0]);
                                        setPanierNumber(listPanier);
                                        if (laListe != null) {
                                            laListe.refreshPanierTitle();
                                        }
                                        //on supprime l'onglet.
                                        Tab currentTab = mainTabSet.
                                            getSelectedTab();

                                        // The tab closed is whichever one is selected when the
                                        // response arrives.
                                        Canvas tabPane = currentTab.getPane();
                                        mainTabSet.updateTab(currentTab, null);
                                        mainTabSet.removeTab(currentTab);
                                        tabPane.markForDestroy();

                                        if (mainTabSet.getTabs().length == 0) {
                                            createTabListe(null);
                                        }
                                    }
                                });

                        CxfClientUtils.showWorkProgress(progressId, listPanier.getTotalRows());
                    }
                });
            }

            //=======================================================================.
            //=======================================================================.
            @Override
            public void doDelete() {

                ListGridRecord[] selectedRecords = listPanier.getSelectedRecords();
                // A null selection does nothing; otherwise every selected row's key is sent, and
                // rows leave the grid only after the server confirms.
                if (selectedRecords == null) {
                    return;
                }

                List<String> selIDs = new ArrayList<String>();
                for (ListGridRecord selRec : selectedRecords) {
                    selIDs.add(selRec.
                    		getAttributeAsString(listDS.getCxPKAttribute()));
                }

                //on supprime les entites selectionnees en local et sur le serveur.
                CXServicesUtils.getPreferenceService().deletePanierObjIDs(
        				 listDS.getCxObjectName(), selIDs,
                		new CxfAsyncCallback<Void>() {
                    @Override
                    protected void doOnSuccess(Void result) {
                        listPanier.removeSelectedData();
                        // The toolbar count and the list's basket title are brought up to date
                        // after the local removal.
                        listPanier.markForRedraw();
                        setPanierNumber(listPanier);
                        if (laListe != null) {
                            laListe.refreshPanierTitle();
                        }
                    }
                });
            }

            //=======================================================================.
            //=======================================================================.
            @Override
            public void doRefresh() {
                loadPanier(listPanier, false);
            }

            //=======================================================================.
            //=======================================================================.
            @Override
            public void doExport(String format) {

                //tri de l'export selon le tri du panier.
                StringBuilder sortBy = new StringBuilder();
                SortSpecifier[] arrSortBy = listPanier.getSort();
                // Sort specifiers become a comma-separated list of property names with desc after
                // descending ones, e.g. name ascending then date descending give name,date desc
                // when property names equal field names.
                if ((arrSortBy != null) && (arrSortBy.length > 0)) {
                    for (SortSpecifier sortSpecifier : arrSortBy) {
                        if (sortBy.length() > 0) {
                            sortBy.append(",");
                        }
                        sortBy.append(listDS.fieldNameToProperty(sortSpecifier.getField()));
                        if (sortSpecifier.getSortDirection() == SortDirection.DESCENDING) {
                            sortBy.append(" desc");
                        }
                    }
                }

                //callback sur recuperation des donnees
                //creer une url et la proposer a ouvrir.
                IStringCallback exportCallback = new IStringCallback() {
                    @Override
                    public void execute(String tempFileName) {
                        // A null file name means no export file, and nothing opens. A format
                        // beginning with file. adds forSave=true to the temporary-file URL.
                        if (tempFileName == null) {
                            return;
                        }
                        String fileUrl = CxfClientUtils.getCXImgURL("cxtemp", tempFileName);
                        if ((format != null) && (format.startsWith("file."))) {
                            fileUrl += "&forSave=true";
                        }
                        // The URL opens in the browser window named test, which later exports with
                        // the same name reuse.
                        Window.open(fileUrl, "test", "");
                    }
                };

                String extension;
                // No format means xls; any other format string is passed on unchanged as the
                // extension.
                if (format == null) {
                    extension = "xls";
                } else {
                    extension = format;
                }

                List<String> exportFields = new ArrayList<String>();
                ListGridField[] allFields = listPanier.getAllFields();
                // Only visible data columns are exported, leaving out checkbox, expansion and icon
                // columns, with names converted to properties. Export then runs on whichever of
                // the two data source kinds listDS is, with the basket criteria converted for the
                // server; other kinds export nothing.
                for (int i = 0; i < allFields.length; i++) {
                    //recuperer fields visibles.
                    if (listPanier.fieldIsVisible(allFields[i].getName())
                        && !listPanier.isCheckboxField(allFields[i])
                        && !listPanier.isExpansionField(allFields[i])
                        && allFields[i].getType() != ListGridFieldType.ICON) {

                        exportFields.add(listDS.fieldNameToProperty(allFields[i].getName()));
                    }
                }

                //si rpc.
                if (listDS instanceof CxfGenericGwtRpcDataSource) {
                    ((CxfGenericGwtRpcDataSource) listDS).exportList(
                    		extension, exportFields,
                                    listDS.transformCriteriaForServer(
                                        listDS.getPanierCriteria(), null),
                                    sortBy.toString(), null, exportCallback);

                //si list.
                } else if (listDS instanceof CxfClientDataSourceInfo) {
                    ((CxfClientDataSourceInfo) listDS).exportList(
                    		extension, exportFields,
                                    listDS.transformCriteriaForServer(
                                        listDS.getPanierCriteria(), null),
                                    sortBy.toString(), null, exportCallback);
                }
            }
        });

        // Toolbar at member 0 and grid at member 1: setPanierNumber, doPanierChanged and the reuse
        // path of createTabPanier read members by these positions.
        tabLayout.addMember(toolbarPanier);
        tabLayout.addMember(listPanier);
        tab.setPane(tabLayout);
        mainTabSet.addTab(tab);
        mainTabSet.selectTab(tab);

        //charger le panier.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
                // The basket loads in a deferred command, once the tab and grid are in place.
                loadPanier(listPanier, false);
            }
        });
    }

    //=======================================================================.
    private void loadPanier(final CXListGrid listPanier, final boolean closeIfEmpty) {

        // The cache is invalidated so the fetch reaches the server and reflects the current basket
        // criteria.
        listDS.invalidateCache();
        listDS.fetchData(listDS.getPanierCriteria(), new CxfDSCallback() {

            @Override
            protected void doOnSuccess(DSResponse response) {

                // Response rows replace the grid data, and the toolbar count is updated.
                listPanier.setData(response.getData());
                listPanier.markForRedraw();

                setPanierNumber(listPanier);

                // With closeIfEmpty, which only the batch update passes, an empty basket closes
                // its tab, and a list tab is created if no tab remains.
                if (closeIfEmpty) {
                    if (listPanier.getTotalRows() == 0) {
                        int tabNo = getTabIndexByCXID(getTabIDPanier());
                        //on supprime l'onglet du panier vide.
                        Tab currentTab = mainTabSet.getTab(tabNo);

                        Canvas tabPane = currentTab.getPane();
                        mainTabSet.updateTab(currentTab, null);
                        mainTabSet.removeTab(currentTab);
                        tabPane.markForDestroy();

                        if (mainTabSet.getTabs().length == 0) {
                            createTabListe(null);
                        }
                    }
                }
            }
        });
    }

    //=======================================================================.
    private void setPanierNumber(CXListGrid listPanier) {
        //mettre a jour le nombre de lignes du panier.
        Layout panierLayout = (Layout) listPanier.getParentCanvas();
        // The grid's parent is the basket layout whose first member is the toolbar, so this only
        // works on grids built by createTabPanier.
        CXToolbarPanier panierToolbar = (CXToolbarPanier) panierLayout.getMember(0);
        panierToolbar.setNbLines(listPanier.getTotalRows());
    }

    //=======================================================================.
    //=======================================================================.
    //=======================================================================.
    //=======================================================================.
    //=======================================================================.
    private void createTabUpdateLOT(final CXListGrid listPanier) {

        final String tabID = getTabIDUpdateLOT();

        //on regarde si l'onglet n'est pas déjà créée.
        final int tabNo = getTabIndexByCXID(tabID);
        // Only one batch update tab is open at a time; an existing one is reselected and keeps the
        // selection it was built with.
        if (tabNo >= 0) {
            //onglet existe deja.
            mainTabSet.selectTab(tabNo);
            return;
        }

        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {

                //creer l'onglet de modification par lot.
                final Tab tab = new Tab();
                tab.setTitle(doGetTabTitleUpdateLOT());

                tab.setContextMenu(tabContextMenu);
                tab.setCanClose(true);

                setTabCXID(tab, tabID);

                // Keys of the rows selected when the deferred command runs are collected, an empty
                // list when nothing is selected; mode 6 then builds the batch-update form for them
                // with null instead of this view as init source.
                List<String> selIDs = new ArrayList<String>();
                ListGridRecord[] selectedRecords = listPanier.getSelectedRecords();
                if (selectedRecords != null) {
                    for (ListGridRecord selRec : selectedRecords) {
                        selIDs.add(selRec.getAttributeAsString(listDS.getCxPKAttribute()));
                    }
                }

                //mode modification par lot.
                CxfDetailViewObject detailView =
                		getDetailViewFactory().getDetailView(selIDs, 6, null);
                // When the update is done the tab is removed and the list refreshed, and the
                // basket is reloaded with closeIfEmpty while its tab is still open; a cancel just
                // removes the tab.
                detailView.setActionHandler(new IDetailViewActionAdapter(listDS) {
                    @Override
                    public void doUpdateLOTDone() {
                        mainTabSet.removeTab(tab);
                        //rafraichir la liste s'il y a.
                        if (laListe != null) {
                            laListe.refreshVisible();
                            laListe.refreshPanierTitle();
                        }

                        //refresh du panier si encore existant.
                        int tabNo = getTabIndexByCXID(getTabIDPanier());

                        if (tabNo >= 0) {
                            loadPanier(listPanier, true);
                        }
                    }

                    @Override
                    public void doUpdateLOTCancelled() {
                        mainTabSet.removeTab(tab);
                    }

                });
                tab.setPane(detailView);
                mainTabSet.addTab(tab);
                mainTabSet.selectTab(tab);
            }

        });
    }

    //=======================================================================.
    //=======================================================================.
    //=======================================================================.
    //=======================================================================.
    //=======================================================================.
    protected void doExecuteImportFile() {
        // The import window receives the form initial values of viewParams; when it reports back,
        // the visible rows of the list are refreshed if the list exists.
        new WinImportFichier(null, listDS, getFormInitialValues(),
                                                            new IVoidCallback() {
            @Override
            public void execute() {
                if (laListe != null) {
                    laListe.refreshVisible();
                }
            }
        });
    }

    //=======================================================================.
    protected void doExecuteImportJSON() {

        // 1. Choix du fichier.
        new WinSelectFile(CxfTraductClient.getString("button.import"),
        		"cxtemp", false, new IMapCallback() {

			@Override
            public void execute(Map<String, Object> values) {

				// The chosen file's name comes from the cxsDoc_filename entry of the returned map
				// and is passed to importJSON, which needs a CxfGenericGwtRpcDataSource.
				String fileName = (String) values.get("cxsDoc_filename");

		        ((CxfGenericGwtRpcDataSource) listDS).importJSON(
		        					fileName, null,
		        					new CxfAsyncCallback<CxuImportResultInfo>(false)
		        							{
					@Override
					protected void doOnSuccess(CxuImportResultInfo result) {
						// On success the progress bar is closed, the import result shown, and the
						// list refreshed if it exists.
						WinProgressBar.end();
						WinImportFichierErrors.showResult(result);
						if (laListe != null) {
                            laListe.refreshVisible();
                        }
					}
         });
            }
        });
    }

    //=======================================================================.
    //=======================================================================.
    //=======================================================================.
    //destroy.
    //=======================================================================.
    //=======================================================================.
    //=======================================================================.
    @Override
    public void destroy() {

        // Subscriptions are released first, then both menus are destroyed and nulled, then the
        // list view; the null fields make later laListe checks in handlers skip the list.
        for (Subscription theSubscription : allSubscriptions) {
            CxfEventBus.unsubscribe(theSubscription);
        }
        allSubscriptions.clear();

        if (tabContextMenu != null) {
            tabContextMenu.destroy();
            tabContextMenu = null;
        }
        if (panierContextMenu != null) {
            panierContextMenu.destroy();
            panierContextMenu = null;
        }

        if (laListe != null) {
            laListe.destroy();
        }
        laListe = null;

        // The layout's own destroy runs last, after the objects this class created.
        super.destroy();
    }

    //=======================================================================.
    //=======================================================================.
    /**
     * Ouvre la vue (liste ou detaillee selon parametre d'ouverture).
     */
    public void openTab(IViewInitialisation viewParams) {

        // A null argument is replaced by an adapter, and the result replaces the stored
        // viewParams, so later getters read the new parameters.
        if (viewParams == null) {
            viewParams = new IViewInitialisationAdapter();
        }

        this.viewParams = viewParams;

        // The open mode selects the first tab: 3 list with the criteria of the open parameters, 1
        // creation, 7 creation only, 4 duplication, 2 edit, 0 view, 5 search, 8 basket, 11
        // organisation and 10 statistics. Record-based modes use the record of the open
        // parameters, null when there are none; any other mode opens nothing.
        if (viewParams.getOpenMode() == 3) { //liste.
            AdvancedCriteria theCrit = viewParams.getOpenParameters() == null ?
                    	null : viewParams.getOpenParameters().getCriteria();
            createTabListe(theCrit);
        } else if (viewParams.getOpenMode() == 1) { //creation.
            Record theRec = viewParams.getOpenParameters() == null ?
            		null : viewParams.getOpenParameters().getRecord();
            createTabNew(theRec, false);
        }else if (viewParams.getOpenMode() == 7) { //creation seule.
            Record theRec = viewParams.getOpenParameters() == null ?
            		null : viewParams.getOpenParameters().getRecord();
            createTabNew(theRec, false, true);
        } else if (viewParams.getOpenMode() == 4) { //duplication.
            Record theRec = viewParams.getOpenParameters() == null ?
            		null : viewParams.getOpenParameters().getRecord();
            createTabNew(theRec, true);
        } else if (viewParams.getOpenMode() == 2) { //edition.
            Record theRec = viewParams.getOpenParameters() == null ?
            		null : viewParams.getOpenParameters().getRecord();
            createTabEdit(theRec);
        } else if (viewParams.getOpenMode() == 0) { //view.
            Record theRec = viewParams.getOpenParameters() == null ?
            		null : viewParams.getOpenParameters().getRecord();
            createTabView(theRec);
        } else if (viewParams.getOpenMode() == 5) { //recherche.
            createTabSearch();
        } else if (viewParams.getOpenMode() == 8) { //panier.
            createTabPanier();
        } else if (viewParams.getOpenMode() == 11) { //organisation.
            Record theRec = viewParams.getOpenParameters() == null ?
            		null : viewParams.getOpenParameters().getRecord();
            doCreateOrganisation(theRec);
        } else if (viewParams.getOpenMode() == 10) { //statistiques.
            Record theRec = viewParams.getOpenParameters() == null ?
            		null : viewParams.getOpenParameters().getRecord();
            createTabStat(theRec);
        }
    }
}
