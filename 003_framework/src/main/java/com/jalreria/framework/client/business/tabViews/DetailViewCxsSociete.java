/*
 * Builds the company detail view: one section with the name, parent, codes, phone, address fields
 * and an image, a second with email, web address and registration numbers, then the linked
 * sections added by the superclass. Related services, users, agencies and child companies are
 * reachable through a card-swapping toolbar or a tab set. Both routes call the same static
 * getView* factories and build each list only the first time it is opened. Each factory filters
 * its list on this company's id and pre-fills new rows from the company record. An extension
 * registered under "cxsSociete", if present, may add further buttons or tabs after the built-in
 * ones.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxsAgenceDS;
import com.jalreria.framework.client.business.CxsServiceDS;
import com.jalreria.framework.client.business.CxsSocieteDSList;
import com.jalreria.framework.client.business.CxsUtilisateurDS;
import com.jalreria.framework.client.forms.CXAdresseItemsGenerator;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXSearchSelectItem;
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
import com.smartgwt.client.widgets.form.fields.events.BlurEvent;
import com.smartgwt.client.widgets.form.fields.events.BlurHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.LayoutSpacer;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.smartgwt.client.widgets.tab.events.TabSelectedEvent;
import com.smartgwt.client.widgets.tab.events.TabSelectedHandler;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

public class DetailViewCxsSociete extends CxfDetailViewObject {
	
	public DetailViewCxsSociete(Object objID, int openMode, IDetailViewInit initHandler) {
		this(CxsSocieteDSList.getInstance(), objID, openMode, initHandler);
	}
	
	public DetailViewCxsSociete(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
		super(ds, objID, openMode, initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE DetailViewObject "+listDS.getCxObjectName(),"end");
		}
	}

	public static class Factory implements IDetailViewFactory {
		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsSociete(objID, openMode, initHandler);
		}
		
		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsSociete(ds, objID, openMode, initHandler);
		}
	}
	
	@Override
	protected boolean showStatButton() {
		return true;
	}
	
	@Override
	public int getMinPopupWidth() {
		return 800;
	}

	@Override
	public int getMinPopupHeight() {
		return 600;
	}

	@Override
	protected Canvas createForm(int mode, final Record theRecord) {
		HLayout formLayout = new HLayout();
		
	    SectionStack sectionStack = new CXSectionStack();
	 
	    SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
	    firstSection.setResizeable(false);
	    
	    // Four columns, label and field twice, with the two field columns sized 85 and 155 and the
	    // label columns taking the remaining width.
	    CXDynamicForm form1 = new CXDynamicForm(listDS,currentVm,mode);
	    form1.setNumCols(4);
	    form1.setWidth(460);
	    form1.setColWidths(new Object[] {"*", 85, "*", 155});
	    
	    CXAdresseItemsGenerator adrItems = new CXAdresseItemsGenerator(listDS);
	    
	    form1.setFields(
	    		new CXTextItem(listDS,"cxsSoc_nom", "3"),
	    		new CXSearchSelectItem(listDS,CxsSocieteDSList.getInstance(),"cxsSoc_parent","3",new ISearchActionsAdapter("cxsSoc_parent","cxsSoc_parentTitle", initHandler.getShowInPopup())),
	    		new CXTextItem(listDS,"cxsSoc_code"),
	    		new CXTextItem(listDS,"cxsSoc_nomCommercial"),
	    		new CXTextItem(listDS,"cxsAge_tel"),
	    		new CXTextItem(listDS,"cxsAge_fax"),
	    		adrItems.get("cxsAdr_adr1"),
	    		adrItems.get("cxsAdr_adr2"),
	    		adrItems.get("cxsAdr_cp"),
	    		adrItems.get("cxsAdr_ville"),
	    		adrItems.get("cxsCou_id"),
	    		adrItems.get("cxsSta_id")
	    );

	    // The image form is built separately from form1 and placed to its right in one horizontal
	    // layout, with a spacer absorbing the leftover width.
	    CXDynamicForm formImage = CXDynamicForm.createImageForm(listDS,currentVm,mode,"cxsSoc_image", null,theRecord);
	    
	    firstSection.addItem(new CXHLayout(true,
		    		form1,
		    		formImage,
		    		new LayoutSpacer()));
	    
	    firstSection.setExpanded(true);
	    sectionStack.addSection(firstSection);

	    
	    SectionStackSection secondSection = new SectionStackSection(CxfTraductClient.getString("chapitre.complInfo"));
	    secondSection.setResizeable(false);
	    
	    CXDynamicForm form2 = new CXDynamicForm(listDS,currentVm,mode);
	    // Autofocus is off here so that opening the view leaves focus on the first form.
	    form2.setAutoFocus(false);
	    form2.setNumCols(4);
	    form2.setWidth(700);
	    form2.setColWidths(new Object[] {"100", "100", "100", "*"});
	    form2.setFields(
	    		new CXTextItem(listDS,"cxsAge_email","3"),
	    		new CXTextItem(listDS,"cxsAge_http","3"),
	    		new CXTextItem(listDS,"cxsSoc_numeroAPE"),
	    		
	    		new CXTextItem(listDS,"cxsSoc_numeroSIRET")
	    );
	    
	    // The email blur handler is attached only in entry mode; in other modes the web address is
	    // never derived.
	    if (isInModeSaisie()) {
	    	form2.getItem("cxsAge_email").addBlurHandler(new BlurHandler() {
				@Override
				public void onBlur(BlurEvent event) {
					if (currentVm.getValue("cxsAge_email") != null && currentVm.getValue("cxsAge_http") == null) {
						currentVm.setValue("cxsAge_http", "www."+currentVm.getValueAsString("cxsAge_email").substring(currentVm.getValueAsString("cxsAge_email").indexOf('@') + 1));
					}
				}
			});
	    }
	    
	    secondSection.addItem(form2);
	    // The second section starts collapsed in mode 1 and expanded in every other mode.
	    secondSection.setExpanded(mode!=1);
	    sectionStack.addSection(secondSection);
	    // The superclass adds its linked-object section after the two field sections, so the order
	    // of these calls sets the order on screen.
	    doAddLinkedSection(sectionStack, mode, theRecord);

	    formLayout.addMember(sectionStack);
	    
		return formLayout;
	}
	
	@Override
	protected CXLinkedToolbar getLinkedObjectsToolbar(final Record theRecord) {
		ToolStrip toolBar = new ToolStrip();
		toolBar.setHeight(CxfLookConstants.TOOLBAR_HEIGHT);
		toolBar.setWidth100();
		// Each linked list gets its own card in this layout, and the layout fills the height left
		// below the toolbar.
		final CXCardLayout cardLayout = new CXCardLayout();
		cardLayout.setWidth100();
		cardLayout.setHeight("*");
		
		// One handler serves all four buttons and dispatches on the button's facet id. A card is
		// created on its first click and reused afterwards, so a list keeps its state when the
		// user switches away and back. Clicks from anything other than a ToolStripButton, and
		// unknown facet ids, do nothing.
		ClickHandler clickHandler = new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				if (! (event.getSource() instanceof ToolStripButton)) {
					return;
				}
				ToolStripButton button = (ToolStripButton) event.getSource();
				if ("services".equals(button.getFacetId())) {
					if (! cardLayout.containsCard("services")) {
						cardLayout.addCard("services", getViewService(theRecord));
					}
					cardLayout.showCard("services");
				} else if ("utilisateurs".equals(button.getFacetId())) {
					if (! cardLayout.containsCard("utilisateurs")) {
						cardLayout.addCard("utilisateurs", getViewUtilisateur(theRecord));
					}
					cardLayout.showCard("utilisateurs");
				} else if ("agences".equals(button.getFacetId())) {
					if (! cardLayout.containsCard("agences")) {
						cardLayout.addCard("agences", getViewAgence(theRecord));
					}
					cardLayout.showCard("agences");
				} else if ("enfants".equals(button.getFacetId())) {
					if (! cardLayout.containsCard("enfants")) {
						cardLayout.addCard("enfants", getViewEnfants(theRecord));
					}
					cardLayout.showCard("enfants");
				}
			}
		};
		
		// The second argument is the facet id, which must match a string tested in the click
		// handler, or the button shows nothing.
		ToolStripButton servicesButton = CXLinkedToolbar.createButton("chapitre.cxsServices", "services", clickHandler);
		toolBar.addButton(servicesButton);
		toolBar.addSeparator();
		
		ToolStripButton utilisateursButton = CXLinkedToolbar.createButton("chapitre.cxsUtilisateurs", "utilisateurs", clickHandler);
		toolBar.addButton(utilisateursButton);
		toolBar.addSeparator();
		
		ToolStripButton agencesButton = CXLinkedToolbar.createButton("chapitre.cxsAgences", "agences", clickHandler);
		toolBar.addButton(agencesButton);
		toolBar.addSeparator();
		
		ToolStripButton enfantsButton = CXLinkedToolbar.createButton("chapitre.childSocietes", "enfants", clickHandler);
		toolBar.addButton(enfantsButton);
		toolBar.addSeparator();
		
		// The toolbar and card layout are wrapped together so the caller receives both as one
		// component.
		CXLinkedToolbar cxLinkedToolbar = new CXLinkedToolbar(toolBar,cardLayout);
		
		// Extensions run after the four built-in buttons are added, so they can only append to the
		// toolbar or work on what it already holds.
		if (ExtensionViewFactory.exists("cxsSociete")) {
			ExtensionViewFactory.get("cxsSociete").extendLinkedObjectsToolbar(cxLinkedToolbar, theRecord);
		}
	
		return cxLinkedToolbar;
	}
	
	/**
	 * A tab-based alternative to the toolbar that offers the same four lists. Each tab builds its
	 * pane the first time it is selected, and only when the tab has no pane yet, so the list is
	 * not rebuilt on later selections.
	 */
	public static TabSet getLinkedObjectsTab(final Record theRecord) {
		TabSet infoTabSet = new CXTabSet(false);
		
		Tab tabService = new Tab(CxfTraductClient.getString("chapitre.cxsServices"));
		tabService.addTabSelectedHandler(new TabSelectedHandler() {
			public void onTabSelected(TabSelectedEvent event) {
				if (event.getTabPane() == null)
					event.getTab().setPane(getViewService(theRecord));
			}
		});
		infoTabSet.addTab(tabService);
		
		Tab tabUtilisateur = new Tab(CxfTraductClient.getString("chapitre.cxsUtilisateurs"));
		tabUtilisateur.addTabSelectedHandler(new TabSelectedHandler() {
			public void onTabSelected(TabSelectedEvent event) {
				if (event.getTabPane() == null)
					event.getTab().setPane(getViewUtilisateur(theRecord));
			}
		});
		infoTabSet.addTab(tabUtilisateur);
		
		Tab tabAgence = new Tab(CxfTraductClient.getString("chapitre.cxsAgences"));
		tabAgence.addTabSelectedHandler(new TabSelectedHandler() {
			public void onTabSelected(TabSelectedEvent event) {
				if (event.getTabPane() == null)
					event.getTab().setPane(getViewAgence(theRecord));
			}
		});
		infoTabSet.addTab(tabAgence);
		
		Tab tabEnfants = new Tab(CxfTraductClient.getString("chapitre.childSocietes"));
		tabEnfants.addTabSelectedHandler(new TabSelectedHandler() {
			public void onTabSelected(TabSelectedEvent event) {
				if (event.getTabPane() == null)
					event.getTab().setPane(getViewEnfants(theRecord));
			}
		});
		infoTabSet.addTab(tabEnfants);
		
		// Extension tabs are added after the four built-in tabs.
		if (ExtensionViewFactory.exists("cxsSociete")) {
			ExtensionViewFactory.get("cxsSociete").extendLinkedObjectsTab(infoTabSet, theRecord);
		}
			
		return infoTabSet;
	}
	
	/**
	 * The service list is always filtered to rows whose cxsSoc_id equals this company's id. A
	 * service created from the list starts with values copied from the company record by the
	 * company data source's copyTableOnly.
	 */
	public static ListViewCxsService getViewService(final Record theRecord) {
		ListViewCxsService listeServices = new ListViewCxsService(new IListViewInitLinkedAdapter() {
			
			@Override
			public AdvancedCriteria getListForcedCriteria() {
				return new AdvancedCriteria("cxsSoc_id", OperatorId.EQUALS, theRecord.getAttributeAsInt("cxsSoc_id"));
			}
		});
		
		listeServices.setActionHandler(new IListViewActionsLinkedAdapter(CxsServiceDS.getInstance()) {
			@Override
			public Record getFormInitialValues() {
				Record initRecord = new Record();
				CxsSocieteDSList.getInstance().copyTableOnly(theRecord, initRecord);
				return initRecord;
			}
		});
		
		return listeServices;
	}
	
	/**
	 * The user list uses the same company filter. Initial values for a new user are gathered from
	 * the same record twice, first by the company data source and then by the agency data source,
	 * into one record.
	 */
	public static ListViewCxsUtilisateur getViewUtilisateur(final Record theRecord) {
		ListViewCxsUtilisateur listeUtilisateurs = new ListViewCxsUtilisateur(new IListViewInitLinkedAdapter() {
			
			@Override
			public AdvancedCriteria getListForcedCriteria() {
				return new AdvancedCriteria("cxsSoc_id", OperatorId.EQUALS, theRecord.getAttributeAsInt("cxsSoc_id"));
			}
		});
		
		listeUtilisateurs.setActionHandler(new IListViewActionsLinkedAdapter(CxsUtilisateurDS.getInstance()) {
			@Override
			public Record getFormInitialValues() {
				Record initRecord = new Record();
				CxsSocieteDSList.getInstance().copyTableOnly(theRecord, initRecord);
				CxsAgenceDS.getInstance().copyTableOnly(theRecord, initRecord);
				return initRecord;
			}
		});
		return listeUtilisateurs;
	}
	
	/**
	 * Child companies are those whose cxsSoc_parent equals this company's id. A new child gets
	 * this company's cxsSoc_id copied into its cxsSoc_parent: for company 12 the list shows
	 * companies with parent 12, and a new child starts with cxsSoc_parent set to 12.
	 */
	public static ListViewCxsSociete getViewEnfants(final Record theRecord) {
		ListViewCxsSociete listeEnfants = new ListViewCxsSociete(new IListViewInitLinkedAdapter() {
			
			@Override
			public AdvancedCriteria getListForcedCriteria() {
				return new AdvancedCriteria("cxsSoc_parent", OperatorId.EQUALS, theRecord.getAttributeAsInt("cxsSoc_id"));
			}
		});
		listeEnfants.setActionHandler(new IListViewActionsLinkedAdapter(CxsSocieteDSList.getInstance()) {
			@Override
			public Record getFormInitialValues() {
				Record initRecord = new Record();
				CxsSocieteDSList.getInstance().copyValue(theRecord,"cxsSoc_id",initRecord,"cxsSoc_parent");
				return initRecord;
			}
		});
		return listeEnfants;
	}
	
	/**
	 * The agency list combines two conditions with AND: the same company filter, and a name not
	 * equal to "SIEGE", so an agency with exactly that name is excluded. New agencies are
	 * pre-filled from the company record like services.
	 */
	public static ListViewCxsAgence getViewAgence(final Record theRecord) {
		ListViewCxsAgence listeAgences = new ListViewCxsAgence(new IListViewInitLinkedAdapter() {
			@Override
			public AdvancedCriteria getListForcedCriteria() {
				return new AdvancedCriteria(OperatorId.AND,
						new AdvancedCriteria[] {
							new AdvancedCriteria("cxsSoc_id", OperatorId.EQUALS, theRecord.getAttributeAsInt("cxsSoc_id")),
							new AdvancedCriteria("cxsAge_nom",OperatorId.NOT_EQUAL, "SIEGE")});
			}
		});
		listeAgences.setActionHandler(new IListViewActionsLinkedAdapter(CxsAgenceDS.getInstance()) {
			@Override
			public Record getFormInitialValues() {
				Record initRecord = new Record();
				CxsSocieteDSList.getInstance().copyTableOnly(theRecord, initRecord);
				return initRecord;
			}
		});
		return listeAgences;
	}
}
