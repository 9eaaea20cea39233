/*
 * Builds the detail screen for a region record: a general-information form with a country
 * search-select, a name text field and an order spinner, followed by a linked section for the
 * region's states. The constructors hand the data source, object id, open mode and init handler to
 * the parent, and the nested Factory creates instances for callers that only hold the factory. The
 * linked states can be reached through a toolbar with card switching or through a tab set. Both
 * routes build the list through getViewDepartement, which filters states by the record's cxsReg_id
 * and prefills new states from the record.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxsCountryDS;
import com.jalreria.framework.client.business.CxsRegionDS;
import com.jalreria.framework.client.business.CxsStateDS;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXSearchSelectItem;
import com.jalreria.framework.client.forms.CXSpinnerItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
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

public class DetailViewCxsRegion extends CxfDetailViewObject {

  public DetailViewCxsRegion(Object objID, int openMode, IDetailViewInit initHandler) {
    // Without an explicit data source, the view is bound to the shared region data source
    // instance.
    this(CxsRegionDS.getInstance(), objID, openMode, initHandler);
  }

  public DetailViewCxsRegion(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
    super(ds, objID, openMode, initHandler);

    // this.listDS is read here, so it must already have been set by the parent constructor.
    if (CxfClientLog.isLogEnabled())
      CxfClientLog.logEvent("CREATE DetailViewObject " + this.listDS.getCxObjectName(), "end");

  }

  /**
   * Lets callers create this view without naming the class, with either the default region data
   * source or one they supply.
   */
  public static class Factory implements IDetailViewFactory {
    @Override
    public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
      return new DetailViewCxsRegion(objID, openMode, initHandler);
    }

    @Override
    public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
      return new DetailViewCxsRegion(ds, objID, openMode, initHandler);
    }

  }

  // ---------------------------------------------------------------------------------------------
  @Override
  protected Canvas createForm(final int mode, final Record theRecord) {
    HLayout formLayout = new HLayout();
    SectionStack sectionStack = new CXSectionStack();

    // -----------------------------------------------------------------------------------------
    // Fiche
    // -----------------------------------------------------------------------------------------
    SectionStackSection fsection1 = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
    fsection1.setResizeable(false);
    fsection1.setCanCollapse(true);

    // The form is bound to the view's data source, its current value holder and the open mode; two
    // columns give one label and one value per row.
    CXDynamicForm form1 = new CXDynamicForm(this.listDS, this.currentVm, mode);
    form1.setWidth(400);
    form1.setNumCols(2);
    // The search-select looks up values in the country data source, and the init handler's popup
    // flag is passed through to it.
    form1.setFields(
      new CXSearchSelectItem(this.listDS, CxsCountryDS.getInstance(), this.initHandler.getShowInPopup()),
      new CXTextItem(this.listDS, "cxsReg_nom"),
      new CXSpinnerItem(this.listDS, "cxsReg_order", 50));

    fsection1.addItem(form1);
    fsection1.setExpanded(true);
    sectionStack.addSection(fsection1);
    // -----------------------------------------------------------------------------------------
    // Liens
    // -----------------------------------------------------------------------------------------
    this.doAddLinkedSection(sectionStack, mode, theRecord);
    // -----------------------------------------------------------------------------------------
    // formLayout
    // -----------------------------------------------------------------------------------------
    formLayout.addMember(sectionStack);
    return formLayout;
  }
  // ---------------------------------------------------------------------------------------------

  @Override
  protected CXLinkedToolbar getLinkedObjectsToolbar(final Record theRecord) {

    final ToolStrip toolBar = new ToolStrip();
    toolBar.setHeight(CxfLookConstants.TOOLBAR_HEIGHT);
    toolBar.setWidth100();
    // The card layout holds one card per linked list, and the toolbar buttons switch between those
    // cards.
    final CXCardLayout cardLayout = new CXCardLayout();

    cardLayout.setWidth100();
    cardLayout.setHeight("*");
    ClickHandler clickHandler = new ClickHandler() {
      public void onClick(ClickEvent event) {
        // Clicks from anything other than a toolbar button are ignored, so the cast below cannot
        // fail.
        if (!(event.getSource() instanceof ToolStripButton))
          return;
        ToolStripButton button = (ToolStripButton) event.getSource();
        if ("departements".equals(button.getFacetId())) {
          // The list is built on the first click only and reused afterwards, so repeated clicks
          // show the existing card instead of rebuilding the list.
          if (!cardLayout.containsCard("departements"))
            cardLayout.addCard("departements", getViewDepartement(theRecord));
          cardLayout.showCard("departements");
        }
      }
    };

    // The facet id "departements" must match the id tested in the click handler, or the button
    // would do nothing.
    ToolStripButton departementsButton = CXLinkedToolbar.createButton("chapitre.cxsStates", "departements", clickHandler);
    
    toolBar.addButton(departementsButton);
    toolBar.addSeparator();
    // The toolbar and the card layout are returned together so the caller can place the buttons
    // and the cards they control.
    return new CXLinkedToolbar(toolBar, cardLayout);
  }

  // ---------------------------------------------------------------------------------------------
  // Objets liés
  // ---------------------------------------------------------------------------------------------

  public static TabSet getLinkedObjectsTab(final Record theRecord) {
    TabSet infoTabSet = new CXTabSet(false);

    Tab tabDepartement = new Tab(CxfTraductClient.getString("chapitre.cxsStates"));

    tabDepartement.addTabSelectedHandler(new TabSelectedHandler() {

      @Override
      public void onTabSelected(TabSelectedEvent event) {
        // The pane is created only on the first selection, when it is still null; later selections
        // keep the existing list.
        if (event.getTabPane() == null)
          // lazy loading for optimization
          event.getTab().setPane(getViewDepartement(theRecord));
      }

    });

    infoTabSet.addTab(tabDepartement);
    return infoTabSet;
  }

  // ====================================================================================
  public static ListViewCxsState getViewDepartement(final Record theRecord) {
    ListViewCxsState listeDepartement = new ListViewCxsState(new IListViewInitLinkedAdapter() {
      @Override
      public AdvancedCriteria getListForcedCriteria() {
        // Restricts the listed states to those whose cxsReg_id equals the record's; for a region
        // with id 7, only states with cxsReg_id 7 appear.
        return new AdvancedCriteria("cxsReg_id", OperatorId.EQUALS, theRecord.getAttributeAsInt("cxsReg_id"));
      }
    });

    listeDepartement.setActionHandler(new IListViewActionsLinkedAdapter(CxsStateDS.getInstance()) {

      @Override
      public Record getFormInitialValues() {
        // Starts from an empty record and copies the current record's country and then region
        // table values into it, so a state created from this list comes already linked to this
        // region and its country.
        Record initRecord = new Record();
        CxsCountryDS.getInstance().copyTableOnly(theRecord, initRecord);
        CxsRegionDS.getInstance().copyTableOnly(theRecord, initRecord);
        return initRecord;
      }
    });
    return listeDepartement;
  }
}
