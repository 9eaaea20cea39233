/*
 * Builds the detail screen for a building record and the lists of premises and users linked to it.
 * initDynamicFormItemsManager registers one factory per field or widget name, and
 * getBaseCustomScreen lays out those same names in sections, so every name in the layout must
 * match a registered one. The address fields all come from a single CXAdresseItemsGenerator per
 * view, created lazily and cleared in destroyChildren. The characteristics widget stores its
 * section on the view, so doOnFormDataLoaded can fill it once record data has arrived. Linked
 * lists are offered either as toolbar buttons over a card layout or as tabs; both build each list
 * on first use and filter it by the building id.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxsAdresseDS;
import com.jalreria.framework.client.business.CxsBatimentDS;
import com.jalreria.framework.client.business.CxsBatimentTypeDS;
import com.jalreria.framework.client.business.CxsLocalDS;
import com.jalreria.framework.client.business.CxsSiteDS;
import com.jalreria.framework.client.business.CxsUtilisateurDS;
import com.jalreria.framework.client.customScreen.CScrBlankInfo;
import com.jalreria.framework.client.customScreen.CScrFieldInfo;
import com.jalreria.framework.client.customScreen.CScrFormInfo;
import com.jalreria.framework.client.customScreen.CScrFormItemRuntimeViewFactory;
import com.jalreria.framework.client.customScreen.CScrScreenInfo;
import com.jalreria.framework.client.customScreen.CScrSectionInfo;
import com.jalreria.framework.client.customScreen.CScrWidgetInfo;
import com.jalreria.framework.client.customScreen.CScrWidgetRuntimeViewFactory;
import com.jalreria.framework.client.forms.CXAdresseItemsGenerator;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXSearchSelectItem;
import com.jalreria.framework.client.forms.ISearchActionsAdapter;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.DynamicFormItemsManager;
import com.jalreria.framework.client.views.ExtensionViewFactory;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.views.IListViewActionsLinkedAdapter;
import com.jalreria.framework.client.views.IListViewInitLinkedAdapter;
import com.jalreria.framework.client.widgets.CXCaracteristicsSection;
import com.jalreria.framework.client.widgets.CXCardLayout;
import com.jalreria.framework.client.widgets.CXLinkedToolbar;
import com.jalreria.framework.client.widgets.CXTabSet;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.smartgwt.client.widgets.tab.events.TabSelectedEvent;
import com.smartgwt.client.widgets.tab.events.TabSelectedHandler;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

public class DetailViewCxsBatiment extends CxfDetailViewObject {

	/**
	 * Key under which the characteristics widget is registered and then placed in the layout; both
	 * uses must keep the same string.
	 */
	private static final String WIDGET_CARACTERISTIQUES = "dynamicValues";
	/**
	 * Created on the first getAdrItems call and cleared in destroyChildren, so the six address
	 * factories of one form build all draw their items from the same generator.
	 */
	private CXAdresseItemsGenerator adrItems;
	/**
	 * Set only by the characteristics widget factory; it stays null if that widget is never built,
	 * and doOnFormDataLoaded then skips loading.
	 */
	private CXCaracteristicsSection caracteristicsSection;

	/**
	 * Binds the view to the shared building data source instance.
	 */
	public DetailViewCxsBatiment(Object objID, int openMode, IDetailViewInit initHandler) {
		this(CxsBatimentDS.getInstance(), objID, openMode, initHandler);
	}

	public DetailViewCxsBatiment(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
		super(ds, objID, openMode, initHandler);
		
		// Logs only when client logging is enabled, and only after the parent constructor has
		// completed.
		if (CxfClientLog.isLogEnabled()) CxfClientLog.logEvent("CREATE DetailViewObject "+listDS.getCxObjectName(), "end");
	}
	
	/**
	 * Lets the framework create this view without knowing its class; each overload forwards to the
	 * constructor with the same arguments.
	 */
	public static class Factory implements IDetailViewFactory {
		@Override
		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsBatiment(objID, openMode, initHandler);
		}
		@Override
		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode,	IDetailViewInit initHandler) {
			return new DetailViewCxsBatiment(ds, objID, openMode, initHandler);
			
		}
	}
	
	/**
	 * Lower bound on the width when this view is shown in a popup; the height bound follows.
	 */
	@Override
	public int getMinPopupWidth() { 
		return 900;
	}
	
	@Override
	public int getMinPopupHeight() { 
		return 400;
	}
	
	/**
	 * Unchecked cast: it throws ClassCastException if the view passed in is not a
	 * DetailViewCxsBatiment. The factories below use it to reach this view's address items and
	 * characteristics field.
	 */
	public static DetailViewCxsBatiment getThis(CxfDetailViewObject theView) {
		return (DetailViewCxsBatiment) theView;
	}
	
	/**
	 * Each entry maps a field name to a factory that is called whenever the form is built for a
	 * given mode and record. Names registered with a plain type string such as "text" or "phone"
	 * get the framework's default item for that type.
	 */
	@Override
	protected void initDynamicFormItemsManager() {
		DynamicFormItemsManager itemsManager = getDynamicFormItemsManager();
		
		// Building type and site are lookups over their own data sources. The search adapter
		// receives the current view's popup setting and opens searches in list mode.
		itemsManager.addFormItem("cxsBatt_id", new CScrFormItemRuntimeViewFactory() {
			@Override
			protected FormItem createRuntime(CxfDetailViewObject theView, ValuesManager theVM, int mode, Record theRecord) {
				return new CXSearchSelectItem(listDS, CxsBatimentTypeDS.getInstance(), new ISearchActionsAdapter(theView.getInitHandler().getShowInPopup()).setSearchOpenModeToList());
			}
		});
		itemsManager.addFormItem("cxsSit_id", new CScrFormItemRuntimeViewFactory() {
			@Override
			protected FormItem createRuntime(CxfDetailViewObject theView, ValuesManager theVM, int mode, Record theRecord) {
				return new CXSearchSelectItem(listDS, CxsSiteDS.getInstance(), new ISearchActionsAdapter(theView.getInitHandler().getShowInPopup()).setSearchOpenModeToList());
			}
		});
		itemsManager.addFormItem("cxsBat_nom", "text");
		itemsManager.addFormItem("cxsBat_nbrEtages", "integer");
		itemsManager.addFormItem("cxsBat_tel", "phone");
		itemsManager.addFormItem("cxsBat_fax", "phone");
		// Surface
		itemsManager.addFormItem("cxsBat_surface", new CScrFormItemRuntimeViewFactory("double") {
			@Override
			protected FormItem createRuntime(CxfDetailViewObject theView, ValuesManager theVM, int mode, Record theRecord) {
				FormItem formItem = super.createRuntime(theView, theVM, mode, theRecord);
				if ( isInModeSaisie(mode) ) {
					// champ non modifiable par l'utilisateur
					formItem.setVisible(false);
				}
				return formItem;
			}
		}.setWidth(100));
		// Nombre d'utilisateurs
		itemsManager.addFormItem("cxsBat_nbUti", new CScrFormItemRuntimeViewFactory("integer") {
			@Override
			protected FormItem createRuntime(CxfDetailViewObject theView, ValuesManager theVM, int mode, Record theRecord) {
				FormItem formItem = super.createRuntime(theView, theVM, mode, theRecord);
				if ( isInModeSaisie(mode) ) {
					// champ non modifiable par l'utilisateur
					formItem.setVisible(false);
				}
				return formItem;
			}
		}.setWidth(100));
		// The address items are not built here; each address factory takes its item by key from
		// the view's shared generator, which creates that generator on first access.
		itemsManager.addFormItem("cxsAdr_adr1", new CScrFormItemRuntimeViewFactory() {
			@Override
			protected FormItem createRuntime(CxfDetailViewObject theView, ValuesManager theVM, int mode, Record theRecord) {
				return getThis(theView).getAdrItems().get("cxsAdr_adr1");
			}
		});
		itemsManager.addFormItem("cxsAdr_adr2", new CScrFormItemRuntimeViewFactory() {
			@Override
			protected FormItem createRuntime(CxfDetailViewObject theView, ValuesManager theVM, int mode, Record theRecord) {
				return getThis(theView).getAdrItems().get("cxsAdr_adr2");
			}
		});
		itemsManager.addFormItem("cxsAdr_cp", new CScrFormItemRuntimeViewFactory() {
			@Override
			protected FormItem createRuntime(CxfDetailViewObject theView, ValuesManager theVM, int mode, Record theRecord) {
				return getThis(theView).getAdrItems().get("cxsAdr_cp");
			}
		});
		itemsManager.addFormItem("cxsAdr_ville", new CScrFormItemRuntimeViewFactory() {
			@Override
			protected FormItem createRuntime(CxfDetailViewObject theView, ValuesManager theVM, int mode, Record theRecord) {
				return getThis(theView).getAdrItems().get("cxsAdr_ville");
			}
		});
		itemsManager.addFormItem("cxsCou_id", new CScrFormItemRuntimeViewFactory() {
			@Override
			protected FormItem createRuntime(CxfDetailViewObject theView, ValuesManager theVM, int mode, Record theRecord) {
				return getThis(theView).getAdrItems().get("cxsCou_id");
			}
		});
		itemsManager.addFormItem("cxsSta_id", new CScrFormItemRuntimeViewFactory() {
			@Override
			protected FormItem createRuntime(CxfDetailViewObject theView, ValuesManager theVM, int mode, Record theRecord) {
				return getThis(theView).getAdrItems().get("cxsSta_id");
			}
		});
		// The image is a separate widget rather than a form field; the section places it through
		// addWidgetImageForm under the same name.
		itemsManager.addWidget("cxsBat_image", listDS.getCxFieldTitle("cxsBat_image"), new CScrWidgetRuntimeViewFactory() {
			@Override
			protected Canvas createRuntime(CxfDetailViewObject theView, ValuesManager theVM, int mode, Record theRecord) {
				return CXDynamicForm.createImageForm(listDS, theVM, mode, "cxsBat_image", null, theRecord, 100);
			}
		});

		// A new characteristics section is built on every form build, and it replaces the
		// reference held by the view; only its layout is handed to the form.
		itemsManager.addWidget(WIDGET_CARACTERISTIQUES, CxfTraductClient.getString("cxsCustomAttribute"), new CScrWidgetRuntimeViewFactory() {
			@Override
			public Canvas createRuntime(CxfDetailViewObject theView, ValuesManager theVM, int mode, Record theRecord) {
				CXCaracteristicsSection newCaracteristicsSection = new CXCaracteristicsSection(listDS, theVM, mode);
				getThis(theView).setCaracteristicsSection(newCaracteristicsSection);
				return newCaracteristicsSection.getCaractLayout(); 
			}
		});


	}

	/**
	 * Two sections are laid out. The first holds the image, a general form and an address form;
	 * the second holds the characteristics. In the general form, site, type and name each span two
	 * cells, the floor count is paired with a blank cell, and the other fields sit two to a row.
	 */
	@Override
	public CScrScreenInfo getBaseCustomScreen() {
		CScrScreenInfo screenInfo = new CScrScreenInfo();
		
		CScrSectionInfo section = new CScrSectionInfo("chapitre.generalInfo", true);

		section.addWidgetImageForm("cxsBat_image");
		CScrFormInfo form = new CScrFormInfo();
		form.setAutoFocus();
		form.setCols(2);
		form.setWidth("350");
		form.setColWidths("*,100,*,100");
		form.addRow("cxsSit_id", 2);
		form.addRow("cxsBatt_id", 2);
		form.addRow("cxsBat_nom", 2);
		form.addRow(new CScrFieldInfo("cxsBat_nbrEtages"), new CScrBlankInfo());
		form.addRow(new String[] { "cxsBat_tel", "cxsBat_fax" });
		form.addRow(new String[] { "cxsBat_nbUti", "cxsBat_surface" });

		section.addForm(form);
		
		CScrFormInfo form1 = new CScrFormInfo();
		form1.setCols(2);
		form1.setWidth("400");
		form1.setColWidths("*,85,*,165");
		form1.addRow("cxsAdr_adr1", 2);
		form1.addRow("cxsAdr_adr2", 2);
		form1.addRow(new String[] {"cxsAdr_cp", "cxsAdr_ville"});
		form1.addRow("cxsCou_id", 2);
		form1.addRow("cxsSta_id", 2);
		
		section.addForm(form1);
		
		screenInfo.addSection(section);

		// The id "caract" names this section, and it starts closed in both view and edit modes, so
		// its content stays folded until the user opens it.
		CScrSectionInfo section1 = new CScrSectionInfo("chapitre.caracteristiques", true);
		section1.setId("caract");
		section1.setClosedInView(true);
		section1.setClosedInEdit(true);
		section1.addWidgetForm(new CScrWidgetInfo(WIDGET_CARACTERISTIQUES));
		screenInfo.addSection(section1);
		
		
		return screenInfo;
	}
	
	/**
	 * Each button carries a facet id that the shared click handler uses to pick a list. A list is
	 * created on the first click and kept as a card, so later clicks only switch cards and do not
	 * rebuild or reload the list.
	 */
	@Override
	protected CXLinkedToolbar getLinkedObjectsToolbar(final Record theRecord) {
		final ToolStrip toolBar = new ToolStrip();
		toolBar.setHeight(CxfLookConstants.TOOLBAR_HEIGHT);
		toolBar.setWidth100();

		final CXCardLayout cardLayout = new CXCardLayout();
		cardLayout.setWidth100();
		cardLayout.setHeight("*");

		ClickHandler clickHandler = new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// Ignores clicks from any source other than a toolbar button, since only
					// buttons carry a facet id.
					if (! (event.getSource() instanceof ToolStripButton))
						return;
					ToolStripButton button = (ToolStripButton) event.getSource();
					if ("locaux".equals(button.getFacetId())) {
						if (! cardLayout.containsCard("locaux"))  {
							cardLayout.addCard("locaux", getViewLocal(theRecord));
						}
						cardLayout.showCard("locaux");
					}
					else if ("utilisateurs".equals(button.getFacetId())) {
						if (! cardLayout.containsCard("utilisateurs"))  {
							cardLayout.addCard("utilisateurs", getViewUtilisateur(theRecord));
						}
						cardLayout.showCard("utilisateurs");
					}
				}
			};

		// The locaux button
		ToolStripButton locauxButton = CXLinkedToolbar.createButton("chapitre.cxsLocaux", "locaux", clickHandler);
		toolBar.addButton(locauxButton);
		toolBar.addSeparator();

		// The utilisateurs button
		ToolStripButton utilisateursButton = CXLinkedToolbar.createButton("chapitre.cxsUtilisateurs", "utilisateurs", clickHandler);
		toolBar.addButton(utilisateursButton);
		toolBar.addSeparator();

		final CXLinkedToolbar cxLinkedToolbar = new CXLinkedToolbar(toolBar, cardLayout);

		// A registered "cxsBatiment" extension can add its own buttons and cards after the two
		// built-in ones.
		if (ExtensionViewFactory.exists("cxsBatiment"))
			ExtensionViewFactory.get("cxsBatiment").extendLinkedObjectsToolbar(cxLinkedToolbar, theRecord);

		return cxLinkedToolbar;
	}
	
	/**
	 * This is the tab-based alternative to the toolbar. A tab's pane is built only when the tab is
	 * selected and has no pane yet, so each list is created once per tab set. The method is static
	 * and works from the record alone.
	 */
	public static TabSet getLinkedObjectsTab(final Record theRecord) {
		TabSet infoTabSet = new CXTabSet(false);

		Tab tabLocal = new Tab(CxfTraductClient.getString("chapitre.cxsLocaux"));
		tabLocal.addTabSelectedHandler(new TabSelectedHandler() {
				@Override
				public void onTabSelected(TabSelectedEvent event) {
					if (event.getTabPane() == null)
						event.getTab().setPane(getViewLocal(theRecord));
				}
			});
		infoTabSet.addTab(tabLocal);

		Tab tabUtilisateur = new Tab(CxfTraductClient.getString("chapitre.cxsUtilisateurs"));
		tabUtilisateur.addTabSelectedHandler(new TabSelectedHandler() {
				@Override
				public void onTabSelected(TabSelectedEvent event) {
					if (event.getTabPane() == null)
						event.getTab().setPane(getViewUtilisateur(theRecord));
				}
			});
		infoTabSet.addTab(tabUtilisateur);

		// A registered extension can append tabs after the two built-in ones.
		if (ExtensionViewFactory.exists("cxsBatiment"))
			ExtensionViewFactory.get("cxsBatiment").extendLinkedObjectsTab(infoTabSet, theRecord);
		
		return infoTabSet;
	}

	/**
	 * Lists the premises whose cxsBat_id equals this building's id. New premises created from this
	 * list start with the site and building columns copied from the building record.
	 */
	public static ListViewCxsLocal getViewLocal(final Record theRecord) {
		final ListViewCxsLocal listeLocal = new ListViewCxsLocal(new IListViewInitLinkedAdapter() {
				@Override
				public AdvancedCriteria getListForcedCriteria() {
					// The criterion reads the id from the record each time it is requested, not
					// once when the list is built.
					return new AdvancedCriteria("cxsBat_id", OperatorId.EQUALS, theRecord.getAttributeAsInt("cxsBat_id"));
				}
			});
		listeLocal.setActionHandler(new IListViewActionsLinkedAdapter(CxsLocalDS.getInstance()) {
				@Override
				public Record getFormInitialValues() {
					Record initRecord = new Record();
					CxsSiteDS.getInstance().copyTableOnly(theRecord, initRecord);
					CxsBatimentDS.getInstance().copyTableOnly(theRecord, initRecord);
					return initRecord;
				}
			});
		return listeLocal;
	}
	
	/**
	 * Lists the users attached to this building. New users start with the building columns and a
	 * reduced set of address columns copied from the building record.
	 */
	public static ListViewCxsUtilisateur getViewUtilisateur(final Record theRecord) {
		final ListViewCxsUtilisateur listeUtilisateur = new ListViewCxsUtilisateur(new IListViewInitLinkedAdapter() {
				@Override
				public AdvancedCriteria getListForcedCriteria() {
					return new AdvancedCriteria("cxsBat_id", OperatorId.EQUALS, theRecord.getAttributeAsInt("cxsBat_id"));
				}
			});
		listeUtilisateur.setActionHandler(new IListViewActionsLinkedAdapter(CxsUtilisateurDS.getInstance()) {
				@Override
				public Record getFormInitialValues() {
					Record initRecord = new Record();
					CxsBatimentDS.getInstance().copyTableOnly(theRecord, initRecord);
					CxsAdresseDS.getInstance().copyTableMini(theRecord, initRecord);
					return initRecord;
				}
			});
		return listeUtilisateur;
	}

	protected void setCaracteristicsSection(CXCaracteristicsSection caractSection) {
		caracteristicsSection = caractSection;
	}
	
	/**
	 * Lazily creates the generator against the view's data source; it returns the same instance
	 * until destroyChildren clears it.
	 */
	public CXAdresseItemsGenerator getAdrItems() {
		if (adrItems == null) {
			adrItems = new CXAdresseItemsGenerator(listDS);
		}
		return adrItems;
	}
	
	/**
	 * Clearing the generator after the parent teardown means the next form build gets fresh
	 * address items instead of the ones used by the previous build.
	 */
	@Override
	protected void destroyChildren() {
		super.destroyChildren();
		adrItems = null;
	}

	/**
	 * Runs after record data has loaded. It fills the characteristics from the form's section
	 * stack, and does nothing if that widget was never built.
	 */
	@Override
	protected void doOnFormDataLoaded() {
		if (caracteristicsSection != null)
			caracteristicsSection.loadSection(getFormSectionStack());
	}
}
