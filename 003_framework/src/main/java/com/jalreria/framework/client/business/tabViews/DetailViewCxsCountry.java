/*
 * Builds the detail screen for a country record: a form with its name, identifier and display
 * order, followed by linked lists of the country's regions and departments. The linked lists can
 * be reached in two ways: through a toolbar that switches cards in a card layout, or through a
 * standalone tab set. Both paths build their lists with getViewRegion and getViewDepartement,
 * which filter each list on the country's cxsCou_id and prefill new child records from the country
 * record. Each list is built only when it is first shown, so no fetch happens until the user asks
 * for that list.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxsCountryDS;
import com.jalreria.framework.client.business.CxsRegionDS;
import com.jalreria.framework.client.business.CxsStateDS;
import com.jalreria.framework.client.forms.CXDynamicForm;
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

public class DetailViewCxsCountry extends CxfDetailViewObject
{
  /**
   * Constructeur redéfinit seulement pour ajouter la DataSource par defaut.
   * @param objID		Identifiant de l'enregistrement à selectionner (null si aucun)
   * @param openMode	Mode d'affichage de la vue DETAIL_VIEW_?
   * @param initHandler	Gestionnaire de fin de chargement.
   */
  public DetailViewCxsCountry(Object objID, final int openMode, IDetailViewInit initHandler)
  {
    // Appel le constructeur avec la DS par défaut.
    this(CxsCountryDS.getInstance(), objID, openMode, initHandler);
  }
  
  /**
   * Constructeur qui définit la DS spécifique.
   * @param ds DataSource a utiliser.
   * @param objID Identifiant de l'enregistrement à selectionner (null si aucun)
   * @param openMode	Mode d'ouverture de la vue
   * @param initHandler Gestionnaire de fin de chargement à appeler lorsque l'utilisateur à valider sa saisie.
   */
  public DetailViewCxsCountry(CxfGwtRpcDataSource ds, Object objID, final int openMode, IDetailViewInit initHandler)
  {
    // The parent constructor must run first because it sets listDS, which the log line below reads
    // to get the object name.
    super(ds, objID, openMode, initHandler);
    if (CxfClientLog.isLogEnabled()) CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
  }

  /**
   * Classe d'instanciation de l'objet par réflexion.
   */
  public static class Factory implements IDetailViewFactory 
  {
    /**
     * Uses the default CxsCountryDS instance.
     */
    public CxfDetailViewObject getDetailView(Object objID, final int openMode, IDetailViewInit initHandler)
    {
      return new DetailViewCxsCountry(objID, openMode, initHandler);
    }
    
    /**
     * Uses the caller's data source instead of the default one.
     */
    public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, final int openMode, IDetailViewInit initHandler)
    {
      return new DetailViewCxsCountry(ds, objID, openMode, initHandler);
    }
  }  
  
  @Override
  protected Canvas createForm(int mode, Record theRecord)
  {
    HLayout formLayout = new HLayout();
    SectionStack sectionStack = new CXSectionStack();

    SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
    firstSection.setResizeable(false);
    firstSection.setCanCollapse(true);

    // The form is bound to currentVm, so its values are shared with the rest of the view, and the
    // mode decides whether the fields can be edited.
    final CXDynamicForm form1 = new CXDynamicForm(listDS, currentVm, mode);
    form1.setWidth("400");
    form1.setNumCols(2);
    // Two columns give one title and one field per row; the order spinner cannot go below 0.
    form1.setFields(
        new CXTextItem(listDS, "cxsCou_nom"),
        new CXTextItem(listDS, "cxsCou_id", 100), 
        new CXSpinnerItem(listDS, "cxsCou_order", 50).cxSetMin(0));
    firstSection.addItem(form1);
    firstSection.setExpanded(true);
    sectionStack.addSection(firstSection);

    // Runs after the general section has been added, so the linked objects section sits below it
    // in the stack.
    doAddLinkedSection(sectionStack, mode, theRecord);
    
    formLayout.addMember(sectionStack);

    return formLayout;
  }

  @Override
  protected CXLinkedToolbar getLinkedObjectsToolbar(final Record theRecord)
  {
    ToolStrip toolBar = new ToolStrip();
    toolBar.setHeight(CxfLookConstants.TOOLBAR_HEIGHT);
    toolBar.setWidth100();
    
    // Permet de mémoriser la liste des objets affichés dans la vue en CACHE (évite le fetch lors du basculemment mais ne permet pas la mise à jour)
    final CXCardLayout cardLayout = new CXCardLayout();
    cardLayout.setWidth100();
    cardLayout.setHeight("*");
    
    // One handler serves both buttons and uses the button's facet id to pick the card.
    final ClickHandler clickHandler = new ClickHandler()
    {
      @Override
      public void onClick(ClickEvent event)
      {
        // Events from any source other than a ToolStripButton are ignored, because only buttons
        // carry a facet id.
        if (!(event.getSource() instanceof ToolStripButton)) return;
        ToolStripButton button = (ToolStripButton) event.getSource();
        if ("regions".equals(button.getFacetId()))
        {
          // Example: the first click on the regions button builds the region list and adds it as
          // the "regions" card. Later clicks find that card already there and only show it, so the
          // cached list is reused and nothing is fetched again.
          if (!cardLayout.containsCard("regions"))
          {
            cardLayout.addCard("regions", getViewRegion(theRecord));
          }
          cardLayout.showCard("regions");
        }
        else if ("departements".equals(button.getFacetId()))
        {
          if (!cardLayout.containsCard("departements"))
          {
            cardLayout.addCard("departements", getViewDepartement(theRecord));
          }
          cardLayout.showCard("departements");
        }
      }
    };
    // The second argument is the facet id, and it must match the string that the click handler
    // compares against.
    ToolStripButton regionsButton = CXLinkedToolbar.createButton("chapitre.cxsRegions", "regions", clickHandler);
    toolBar.addButton(regionsButton);
    toolBar.addSeparator();
    ToolStripButton departementsButton = CXLinkedToolbar.createButton("chapitre.cxsStates", "departements", clickHandler);
    toolBar.addButton(departementsButton);

    toolBar.addSeparator();
    // The card layout is handed over together with the toolbar, so the cards the buttons switch
    // between live in that returned object.
    return new CXLinkedToolbar(toolBar, cardLayout);
  }
  
  /**
   * A static tab-based version of the linked lists that does not need a view instance; each tab
   * starts with no pane.
   */
  public static TabSet getLinkedObjectsTab(final Record theRecord)
  {
    TabSet infoTabSet = new CXTabSet(false);
    
    Tab tabRegion =  new Tab(CxfTraductClient.getString("chapitre.cxsRegions"));
    tabRegion.addTabSelectedHandler(new TabSelectedHandler()
    {
      public void onTabSelected(TabSelectedEvent event)
      {
        // Si la vue n'a pas encore été créée, alors on l'ajoute au panneau de l'onglet.
        if (event.getTabPane() == null) 
        { 
          event.getTab().setPane(getViewRegion(theRecord));
        }
      }
    });
    infoTabSet.addTab(tabRegion);
    
    Tab tabDepartement =  new Tab(CxfTraductClient.getString("chapitre.cxsStates"));
    tabDepartement.addTabSelectedHandler(new TabSelectedHandler()
    {
      public void onTabSelected(TabSelectedEvent event)
      {
        // Si la vue n'a pas encore été créée, alors on l'ajoute au panneau de l'onglet.
        if (event.getTabPane() == null) 
        { 
          event.getTab().setPane(getViewDepartement(theRecord));
        }
      }
    });
    infoTabSet.addTab(tabDepartement);
    
    return infoTabSet;
  }
  
  /**
   * Returns a region list restricted to the given country, with a create action that starts from
   * that country's fields.
   */
  public static ListViewCxsRegion getViewRegion(final Record theRecord)
  {
    ListViewCxsRegion listeRegion = new ListViewCxsRegion(new IListViewInitLinkedAdapter()
    {
      @Override
      public AdvancedCriteria getListForcedCriteria()
      {
        // The filter is built from theRecord each time it is requested, so only regions whose
        // cxsCou_id equals this country's id are listed.
        return new AdvancedCriteria("cxsCou_id", OperatorId.EQUALS, theRecord.getAttribute("cxsCou_id"));
      }
    });
    listeRegion.setActionHandler(new IListViewActionsLinkedAdapter(CxsRegionDS.getInstance()) {
      public Record getFormInitialValues()
      {
        Record initRecord = new Record();
        // Copies the country's own table fields, including cxsCou_id, into the new region's
        // starting values, so a region created here is already linked to the country.
        CxsCountryDS.getInstance().copyTableOnly(theRecord, initRecord);
        return initRecord;
      }
    });
    return listeRegion;
  }
  /**
   * Works the same way as getViewRegion, but for departments: it filters on cxsCou_id and prefills
   * new records with the country's table fields.
   */
  public static ListViewCxsState getViewDepartement(final Record theRecord)
  {
    ListViewCxsState listeDepartement = new ListViewCxsState(new IListViewInitLinkedAdapter()
    {
      @Override
      public AdvancedCriteria getListForcedCriteria()
      {
        return new AdvancedCriteria("cxsCou_id", OperatorId.EQUALS, theRecord.getAttribute("cxsCou_id"));
      }
    });
    listeDepartement.setActionHandler(new IListViewActionsLinkedAdapter(CxsStateDS.getInstance()) {
      public Record getFormInitialValues()
      {
        Record initRecord = new Record();
        CxsCountryDS.getInstance().copyTableOnly(theRecord, initRecord);
        return initRecord;
      }
    });
    return listeDepartement;
  }
}
