/*
 * Builds the detail screen for a cxsLocal record on top of CxfDetailViewObject.
 * initDynamicFormItemsManager registers one factory per field key or widget id, and
 * getBaseCustomScreen lays out sections that refer to those same keys, so a key used in the layout
 * has a factory here. The search items cascade through the shared ValuesManager: a site change
 * clears the building, a building choice copies its site and address, and a local type choice
 * reloads the characteristics. Two pieces of state are shared across the factories: the address
 * item generator, created lazily and dropped on destroy, and the characteristics section, set when
 * its widget is built and reused on type change and on data load. The linked users list, shown as
 * a toolbar card or as a tab, is filtered by the record's cxsLoc_id.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxsAdresseDS;
import com.jalreria.framework.client.business.CxsBatimentDS;
import com.jalreria.framework.client.business.CxsLocalDS;
import com.jalreria.framework.client.business.CxsLocalTypeDS;
import com.jalreria.framework.client.business.CxsSiteDS;
import com.jalreria.framework.client.business.CxsUtilisateurDS;
import com.jalreria.framework.client.customScreen.CScrFieldInfo;
import com.jalreria.framework.client.customScreen.CScrFormInfo;
import com.jalreria.framework.client.customScreen.CScrFormItemRuntimeViewFactory;
import com.jalreria.framework.client.customScreen.CScrScreenInfo;
import com.jalreria.framework.client.customScreen.CScrSectionInfo;
import com.jalreria.framework.client.customScreen.CScrWidgetInfo;
import com.jalreria.framework.client.customScreen.CScrWidgetRuntimeViewFactory;
import com.jalreria.framework.client.forms.CXAdresseItemsGenerator;
import com.jalreria.framework.client.forms.CXDoubleItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXSearchSelectItem;
import com.jalreria.framework.client.forms.CXSpacerItem;
import com.jalreria.framework.client.forms.ISearchActionsAdapter;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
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
import com.smartgwt.client.widgets.form.fields.events.BlurEvent;
import com.smartgwt.client.widgets.form.fields.events.BlurHandler;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.smartgwt.client.widgets.tab.events.TabSelectedEvent;
import com.smartgwt.client.widgets.tab.events.TabSelectedHandler;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetailViewCxsLocal extends CxfDetailViewObject {

	/**
	 * Widget id used both when the widget factory is registered and when the layout places it, so
	 * the two strings must stay identical.
	 */
	private final static String WIDGET_CARACTERISTIQUES = "dynamicValues";
	private final static String WIDGET_IMAGE = "wdgImage";

	/**
	 * Created on first use by getAdrItems and shared by the six address field factories; reset to
	 * null in destroyChildren.
	 */
	private CXAdresseItemsGenerator adrItems;
	/**
	 * Assigned only when the characteristics widget factory runs, so it stays null until that
	 * widget is built; each use checks for null first.
	 */
	private CXCaracteristicsSection caracteristicsSection;

	/**
	 * Registered wherever detail views are looked up by factory; both overloads build this view,
	 * the first one through the default data source.
	 */
	public static class Factory implements IDetailViewFactory {
		
		@Override
		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsLocal(objID, openMode, initHandler);
		}

		@Override
		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
			return new DetailViewCxsLocal(ds, objID, openMode, initHandler);
		}
	}

	/**
	 * Falls back to the CxsLocalDS singleton as the list data source.
	 */
	public DetailViewCxsLocal(Object objID, int openMode, IDetailViewInit initHandler) {
		this(CxsLocalDS.getInstance(), objID, openMode, initHandler);
	}

	public DetailViewCxsLocal(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
		super(ds, objID, openMode, initHandler);
		// listDS is inherited and is available here because the super constructor has already run.
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
	}

	@Override
	public int getMinPopupWidth() {
		return 875;
	}

	@Override
	public int getMinPopupHeight() {
		return 450;
	}

	/**
	 * Plain cast used by the anonymous factories to reach this class's fields; it throws
	 * ClassCastException if the view is not a DetailViewCxsLocal.
	 */
	public static DetailViewCxsLocal getThis(CxfDetailViewObject theView) {
		return (DetailViewCxsLocal) theView;
	}

	@Override
	protected void initDynamicFormItemsManager() {
		DynamicFormItemsManager itemsManager = getDynamicFormItemsManager();

		// Site selector. Both clearing and changing the site clear the building fields in the
		// values manager, so no building from a previous site stays selected.
		itemsManager.addFormItem("cxsSit_id", new CScrFormItemRuntimeViewFactory() {
			@Override
			protected FormItem createRuntime(final CxfDetailViewObject theView, final ValuesManager theVM, final int mode, Record theRecord) {
				return new CXSearchSelectItem(listDS, CxsSiteDS.getInstance(), new ISearchActionsAdapter(theView.getInitHandler().getShowInPopup()) {
					@Override
					public void doClear(FormItem searchItem) {
						super.doClear(searchItem);
						CxsBatimentDS.getInstance().clearTableOnly(searchItem.getForm().getValuesManager());
					}
					@Override
					public void doChanged(Record[] selRecords, FormItem searchItem) {
						super.doChanged(selRecords, searchItem);
						CxsBatimentDS.getInstance().clearTableOnly(searchItem.getForm().getValuesManager());
					}
				}.setSearchOpenModeToList());
			}
		});

		// Building selector, whose search is constrained by the site currently held in the values
		// manager.
		itemsManager.addFormItem("cxsBat_id", new CScrFormItemRuntimeViewFactory() {
			@Override
			protected FormItem createRuntime(final CxfDetailViewObject theView, final ValuesManager theVM, final int mode, Record theRecord) {
				return new CXSearchSelectItem(listDS, CxsBatimentDS.getInstance(), new ISearchActionsAdapter(theView.getInitHandler().getShowInPopup()) {
					@Override
					public AdvancedCriteria getForcedCriteria(FormItem searchItem) {
						// With no site chosen the criterion filters on -1 instead of being
						// dropped, so the search stays restricted rather than listing every
						// building.
						Integer siteID = (Integer) searchItem.getForm().getValuesManager().getValue("cxsSit_id");
						if (siteID == null)
							siteID = Integer.valueOf(-1);
						return new AdvancedCriteria("cxsSit_id", OperatorId.EQUALS, siteID);
					}
					@Override
					public void doChanged(Record[] selRecords, FormItem searchItem) {
						super.doChanged(selRecords, searchItem);
						// Only the first selected record is read; an empty selection array would
						// throw here.
						Record selectedRecord = selRecords[0];
						// Copies the building's site fields into the form; address fields are
						// copied only in entry mode, so view mode keeps the address loaded with
						// the record.
						CxsSiteDS.getInstance().copyTableOnly(selectedRecord, searchItem.getForm().getValuesManager());
						if (isInModeSaisie(mode))
							CxsAdresseDS.getInstance().copyTableOnly(selectedRecord, searchItem.getForm().getValuesManager());
					}
					@Override
					public void doClear(FormItem searchItem) {
						super.doClear(searchItem);
						if (isInModeSaisie(mode))
							CxsAdresseDS.getInstance().clearTableOnly(searchItem.getForm().getValuesManager());
					}
					@Override
					public Map<String, Object> getInitialValues(FormItem searchItem) {
						ValuesManager vm = searchItem.getForm().getValuesManager();
						return CxsSiteDS.getInstance().getTableValues(vm);
					}
				}.setSearchOpenModeToList());
			}
		});

		// Local type selector; the characteristics criteria read cxsLot_id, so a new type requires
		// the section to be reloaded.
		itemsManager.addFormItem("cxsLot_id", new CScrFormItemRuntimeViewFactory() {
			@Override
			protected FormItem createRuntime(final CxfDetailViewObject theView, final ValuesManager theVM, final int mode, Record theRecord) {
				return new CXSearchSelectItem(listDS, CxsLocalTypeDS.getInstance(), new ISearchActionsAdapter(theView.getInitHandler().getShowInPopup()) {

					@Override
					public void doChanged(Record[] selRecords, FormItem searchItem) {
						super.doChanged(selRecords, searchItem);
						if (getThis(theView).caracteristicsSection != null) {
							// Rafraichir les caracteristiques
							getThis(theView).caracteristicsSection.loadSection(getFormSectionStack());
						}
					}
				}.setSearchOpenModeToList());
			}

		});

		itemsManager.addFormItem("cxsSer_id", new CScrFormItemRuntimeViewFactory() {
			@Override
			protected FormItem createRuntime(final CxfDetailViewObject theView, final ValuesManager theVM, final int mode, Record theRecord) {
				// Service item built by the shared CommonViewCxsService class, with the same
				// list-mode search adapter as the other selectors.
				return new CommonViewCxsService.CxsServiceItem(listDS, new ISearchActionsAdapter(theView.getInitHandler().getShowInPopup()).setSearchOpenModeToList());
			}
		});

		// Simple fields only name an item type; the items manager builds them without custom
		// behaviour.
		itemsManager.addFormItem("cxsLoc_etage", "text");

		itemsManager.addFormItem("cxsLoc_codeGeo", "text");

		itemsManager.addFormItem("cxsLoc_numero", "text");

		itemsManager.addFormItem("cxsLoc_description", "textareaAutoFit");

		itemsManager.addFormItem("cxsLoc_maxPeople", "integer");

		// Count of users, read-only: in view mode it is shown and disabled, in any other mode it
		// is replaced by a CXSpacerItem so it cannot be entered.
		itemsManager.addFormItem("cxsLoc_nbUti", new CScrFormItemRuntimeViewFactory("integer") {
			@Override
			protected FormItem createRuntime(final CxfDetailViewObject theView, final ValuesManager theVM, final int mode,  Record theRecord) {
				if (isInModeView(mode)) {
					FormItem formItem = super.createRuntime(theView, theVM, mode, theRecord);
					CXDynamicForm.disableField(formItem);
					return formItem;
				}
				else
					return new CXSpacerItem(2);
			}
		});

		// Same pattern as cxsLoc_nbUti, for the service count.
		itemsManager.addFormItem("cxsLoc_nbSer", new CScrFormItemRuntimeViewFactory("integer") {
			@Override
			protected FormItem createRuntime(final CxfDetailViewObject theView, final ValuesManager theVM, final int mode,  Record theRecord) {
				if (isInModeView(mode)) {
					FormItem formItem = super.createRuntime(theView, theVM, mode, theRecord);
					CXDynamicForm.disableField(formItem);
					return formItem;
				}
				else
					return new CXSpacerItem(2);
			}
		});

		// Length field. In entry mode, leaving it recomputes the surface from length times width,
		// e.g. 4.5 and 3 give 13.5.
		itemsManager.addFormItem("cxsLoc_longueur", new CScrFormItemRuntimeViewFactory("double") {
			@Override
			protected FormItem createRuntime(final CxfDetailViewObject theView, final ValuesManager theVM, final int mode,  Record theRecord) {
				FormItem formItem = super.createRuntime(theView, theVM, mode, theRecord);
				if (isInModeSaisie(mode))
					formItem.addBlurHandler(new BlurHandler() {
						public void onBlur(BlurEvent event) {
							// Recomputes only when the item is a CXDoubleItem that reports a
							// change on blur and both dimensions are set, so merely tabbing
							// through or leaving one side empty keeps the current surface.
							if (event.getItem() instanceof CXDoubleItem && ((CXDoubleItem) event.getItem()).isChangedOnBlur() && theVM.getValue("cxsLoc_longueur") != null && theVM.getValue("cxsLoc_largeur") != null) {
								// Values are parsed from their string form; Double.valueOf throws
								// NumberFormatException if the text is not a number.
								Double longueur = Double.valueOf(theVM.getValueAsString("cxsLoc_longueur"));
								Double largeur = Double.valueOf(theVM.getValueAsString("cxsLoc_largeur"));
								theVM.setValue("cxsLoc_surface", (longueur.doubleValue() * largeur.doubleValue()));
							}
						}
					});
				return formItem;
			}

		});

		// Width field with the same blur computation as the length field, so the surface is
		// updated whichever dimension is edited last.
		itemsManager.addFormItem("cxsLoc_largeur", new CScrFormItemRuntimeViewFactory("double") {
			@Override
			protected FormItem createRuntime(final CxfDetailViewObject theView, final ValuesManager theVM, final int mode,  Record theRecord) {
				FormItem formItem = super.createRuntime(theView, theVM, mode, theRecord);
				if (isInModeSaisie(mode))
					formItem.addBlurHandler(new BlurHandler() {
						public void onBlur(BlurEvent event) {
							if (event.getItem() instanceof CXDoubleItem && ((CXDoubleItem) event.getItem()).isChangedOnBlur() && theVM.getValue("cxsLoc_longueur") != null && theVM.getValue("cxsLoc_largeur") != null) {
								Double longueur = Double.valueOf(theVM.getValueAsString("cxsLoc_longueur"));
								Double largeur = Double.valueOf(theVM.getValueAsString("cxsLoc_largeur"));
								theVM.setValue("cxsLoc_surface", (longueur.doubleValue() * largeur.doubleValue()));
							}
						}
					});
				return formItem;
			}
		});

		// Entering a surface directly clears length and width in entry mode, so a surface that was
		// not derived from them is not left next to stale dimensions.
		itemsManager.addFormItem("cxsLoc_surface", new CScrFormItemRuntimeViewFactory("double") {
			@Override
			protected FormItem createRuntime(final CxfDetailViewObject theView, final ValuesManager theVM, final int mode,  Record theRecord) {
				FormItem formItem = super.createRuntime(theView, theVM, mode, theRecord);
				if (isInModeSaisie(mode))
					formItem.addChangedHandler(new ChangedHandler() {
						public void onChanged(ChangedEvent event) {
							event.getForm().getValuesManager().clearValue("cxsLoc_longueur");
							event.getForm().getValuesManager().clearValue("cxsLoc_largeur");
						}
					});
				return formItem;
			}
		});

		// The six address items are taken from the one generator, so they are built together and
		// share its behaviour; each factory only picks its key out of the map.
		itemsManager.addFormItem("cxsAdr_adr1", new CScrFormItemRuntimeViewFactory() {
			@Override
			protected FormItem createRuntime(CxfDetailViewObject theView, ValuesManager theVM, int mode, Record theRecord) {
				return DetailViewCxsLocal.getThis(theView).getAdrItems().get("cxsAdr_adr1");
			}
		});

		itemsManager.addFormItem("cxsAdr_adr2", new CScrFormItemRuntimeViewFactory() {
			@Override
			protected FormItem createRuntime(CxfDetailViewObject theView, ValuesManager theVM, int mode, Record theRecord) {
				return DetailViewCxsLocal.getThis(theView).getAdrItems().get("cxsAdr_adr2");
			}
		});

		itemsManager.addFormItem("cxsAdr_cp", new CScrFormItemRuntimeViewFactory() {
			@Override
			protected FormItem createRuntime(CxfDetailViewObject theView, ValuesManager theVM, int mode, Record theRecord) {
				return DetailViewCxsLocal.getThis(theView).getAdrItems().get("cxsAdr_cp");
			}
		});

		itemsManager.addFormItem("cxsAdr_ville", new CScrFormItemRuntimeViewFactory() {
			@Override
			protected FormItem createRuntime(CxfDetailViewObject theView, ValuesManager theVM, int mode, Record theRecord) {
				return DetailViewCxsLocal.getThis(theView).getAdrItems().get("cxsAdr_ville");
			}
		});

		itemsManager.addFormItem("cxsCou_id", new CScrFormItemRuntimeViewFactory() {
			@Override
			protected FormItem createRuntime(CxfDetailViewObject theView, ValuesManager theVM, int mode, Record theRecord) {
				return DetailViewCxsLocal.getThis(theView).getAdrItems().get("cxsCou_id");
			}
		});

		itemsManager.addFormItem("cxsSta_id", new CScrFormItemRuntimeViewFactory() {
			@Override
			protected FormItem createRuntime(CxfDetailViewObject theView, ValuesManager theVM, int mode, Record theRecord) {
				return DetailViewCxsLocal.getThis(theView).getAdrItems().get("cxsSta_id");
			}
		});

		// Image widget placed in the general section.
		itemsManager.addWidget(WIDGET_IMAGE, listDS.getCxFieldTitle("cxsLoc_image"), new CScrWidgetRuntimeViewFactory() {
			@Override
			public Canvas createRuntime(final CxfDetailViewObject theView, final ValuesManager theVM, int mode, Record theRecord) {
				CXDynamicForm formImage = null;
				// Sans image propre au local, on affiche celle du type de local
				if (mode == 1 && theRecord != null &&
				    CxfClientUtils.isValeurVide(theRecord.getAttribute("cxsLoc_image")) &&
				    CxfClientUtils.isValeurNonVide(theRecord.getAttribute("cxsLot_image")) ) {
					formImage = CXDynamicForm.createImageForm(listDS, theVM, mode, "cxsLocalType", "cxsLot_image", null, theRecord, 100);
				}
				// Any other case, including a null record, falls back to the local's own image
				// field.
				if (formImage == null)
					formImage = CXDynamicForm.createImageForm(listDS, theVM, mode, "cxsLoc_image", null, theRecord, 100);
				return formImage;
			}
		});

		// Characteristics widget; creating it also stores the section on the view so type changes
		// and data loads can reload it.
		itemsManager.addWidget(WIDGET_CARACTERISTIQUES, CxfTraductClient.getString("cxsCustomAttribute"), new CScrWidgetRuntimeViewFactory() {
			@Override
			public Canvas createRuntime(final CxfDetailViewObject theView, final ValuesManager theVM, int mode, Record theRecord) {
				getThis(theView).caracteristicsSection =
						new CXCaracteristicsSection(listDS, theVM, mode) {
						@Override
						protected String doCustomiseFieldKey(String orderKey, String parentType) {
							if ("cxsLocalType".equalsIgnoreCase(parentType))
								return "1."+orderKey;
							else
								return "0."+orderKey;
						}
						@Override
						protected AdvancedCriteria doGetCaracteristiquesCriteria() {
							// Builds objectName = cxsLocal AND (parentType IS NULL OR (parentType
							// = cxsLocalType AND parentId = type id)); without a type only the
							// parentType IS NULL branch is added.
							List<AdvancedCriteria> listCriteria = new ArrayList<>();
							listCriteria.add(new AdvancedCriteria("cxsCua_parentType", OperatorId.IS_NULL));
							// Read at each reload rather than once, so the criteria follow the
							// type currently selected in the form.
							Integer idLocalType = (Integer) theVM.getValue("cxsLot_id");
							if (idLocalType != null)
								listCriteria.add(new AdvancedCriteria(OperatorId.AND,
																			new AdvancedCriteria[] {
																					new AdvancedCriteria("cxsCua_parentType", OperatorId.EQUALS, "cxsLocalType"),
																					new AdvancedCriteria("cxsCua_parentId", OperatorId.EQUALS, idLocalType)
																			}));
							AdvancedCriteria caractCriteria = new AdvancedCriteria(OperatorId.AND,
																					new AdvancedCriteria[] {
																							new AdvancedCriteria("cxsCua_objectName", OperatorId.EQUALS, "cxsLocal"),
																							new AdvancedCriteria(OperatorId.OR, listCriteria.toArray(new AdvancedCriteria[listCriteria.size()]))
																					});

							return caractCriteria;
						}
					};
				// The layout is what gets placed on the screen; the section object is kept for the
				// later reloads.
				return getThis(theView).caracteristicsSection.getCaractLayout();
			}
		});

	}

	@Override
	public CScrScreenInfo getBaseCustomScreen() {
		CScrScreenInfo screenInfo = new CScrScreenInfo();
		CScrSectionInfo section;
		CScrFormInfo form;

		section = new CScrSectionInfo("chapitre.generalInfo", true);
		section.addWidgetImageForm(WIDGET_IMAGE);
		{
			form = new CScrFormInfo();
			form.setAutoFocus();
			form.setCols(2);
			form.setWidth("400");
			form.addRow("cxsSit_id", 2);
			form.addRow("cxsBat_id", 2);
			form.addRow(new String[] {"cxsLoc_etage", "cxsLoc_codeGeo"});
			form.addRow("cxsLoc_numero", 2);
			form.addRow("cxsLot_id", 2);
			section.addForm(form);
		}
		{
			// Second form pairs each dimension with a count in a four-column grid, matching the
			// four column widths given below.
			form = new CScrFormInfo();
			form.setCols(2);
			form.setWidth("350");
			form.setColWidths("*,80,*,80");
			form.addRow(new CScrFieldInfo("cxsLoc_longueur").setWidth(80), new CScrFieldInfo("cxsLoc_nbUti").setWidth(80));
			form.addRow(new CScrFieldInfo("cxsLoc_largeur").setWidth(80), new CScrFieldInfo("cxsLoc_nbSer").setWidth(80));
			form.addRow(new CScrFieldInfo("cxsLoc_surface").setWidth(80), new CScrFieldInfo("cxsLoc_maxPeople").setWidth(80));
			form.addRow("cxsSer_id", 2);
			form.addRow("cxsLoc_description", 2);
			section.addForm(form);
		}
		screenInfo.addSection(section);

		// Complementary section is open in view mode and closed in edit mode.
		section = new CScrSectionInfo("chapitre.complInfo", true);
		section.setClosedInView(false);
		section.setClosedInEdit(true);
		{
			form = new CScrFormInfo();
			form.setCols(2);
			form.setWidth("400");
			// The address form is flagged for view mode, in line with the address fields being
			// copied only in entry mode elsewhere.
			form.setModeView(true);
			form.setColWidths("*,85,*,165");
			form.addRow("cxsAdr_adr1", 2);
			form.addRow("cxsAdr_adr2", 2);
			form.addRow(new String[] {"cxsAdr_cp", "cxsAdr_ville"});
			form.addRow("cxsCou_id", 2);
			form.addRow("cxsSta_id", 2);
			section.addForm(form);
		}
		screenInfo.addSection(section);

		// Characteristics section, closed in both modes; the id caract lets it be referenced
		// independently of its title.
		section = new CScrSectionInfo("chapitre.caracteristiques", true);
		section.setId("caract");
		section.setClosedInView(true);
		section.setClosedInEdit(true);
		section.addWidgetForm(new CScrWidgetInfo(WIDGET_CARACTERISTIQUES));
		screenInfo.addSection(section);

		return screenInfo;
	}

	@Override
	protected CXLinkedToolbar getLinkedObjectsToolbar(Record theRecord) {
		ToolStrip toolBar = new ToolStrip();
		toolBar.setHeight(CxfLookConstants.TOOLBAR_HEIGHT);
		toolBar.setWidth100();

		final CXCardLayout cardLayout = new CXCardLayout();
		cardLayout.setWidth100();
		cardLayout.setHeight("*");

		// Final copy so the click handler can capture the record.
		final Record theObjectRecord = theRecord;

		ClickHandler clickHandler = new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Events from anything other than a ToolStripButton are ignored.
				if (!(event.getSource() instanceof ToolStripButton))
					return;

				ToolStripButton button = (ToolStripButton)event.getSource();
				if ("utilisateurs".equals(button.getFacetId())) {
					// The users list is built on the first click only and reused on later clicks.
					if (!cardLayout.containsCard("utilisateurs"))
						cardLayout.addCard("utilisateurs", getViewUtilisateur(theObjectRecord));
					cardLayout.showCard("utilisateurs");
				}
			}
		};

		ToolStripButton utilisateursButton = CXLinkedToolbar.createButton("chapitre.cxsUtilisateurs", "utilisateurs", clickHandler);
		toolBar.addButton(utilisateursButton);

		toolBar.addSeparator();

		CXLinkedToolbar cxLinkedToolbar = new CXLinkedToolbar(toolBar, cardLayout);

		// Lets a registered cxsLocal extension add its own buttons and cards after the built-in
		// ones.
		if (ExtensionViewFactory.exists("cxsLocal"))
			ExtensionViewFactory.get("cxsLocal").extendLinkedObjectsToolbar(cxLinkedToolbar, theObjectRecord);

		return cxLinkedToolbar;
	}

	// Méthodes publiques ...
	public static TabSet getLinkedObjectsTab(Record theRecord) {
		final Record theObjectRecord = theRecord;

		TabSet infoTabSet = new CXTabSet(false);
		{
			Tab tabUtilisateurs = new Tab(CxfTraductClient.getString("chapitre.cxsUtilisateurs"));
			tabUtilisateurs.addTabSelectedHandler(new TabSelectedHandler() {
			public void onTabSelected(TabSelectedEvent event) {
				// The users list is built on the first selection of the tab only; later selections
				// keep the existing pane.
				if (event.getTabPane() == null)
					event.getTab().setPane(getViewUtilisateur(theObjectRecord));
				}
			});
			infoTabSet.addTab(tabUtilisateurs);
		}

		if (ExtensionViewFactory.exists("cxsLocal"))
			ExtensionViewFactory.get("cxsLocal").extendLinkedObjectsTab(infoTabSet, theObjectRecord);

		return infoTabSet;
	}

	@Override
	protected void doOnFormDataLoaded() {
		if (caracteristicsSection != null)
			caracteristicsSection.loadSection(getFormSectionStack());
		if (!isInModeView()) {
			// Outside view mode, when a building is set but its site is not, the building is
			// fetched and its site fields copied into the form, so the site selector and the
			// building's site filter are filled.
			if (currentVm.getValue("cxsBat_id") != null && currentVm.getValue("cxsSit_id") == null) {
				CxsBatimentDS.getInstance().fetchData(CxsBatimentDS.getInstance().getFindByIdCriteria(currentVm.getValue("cxsBat_id")), new CxfDSCallback() {
					@Override
					protected void doOnReturnData(Record[] result) {
						// Uses the first record returned; an empty result would throw here.
						CxsSiteDS.getInstance().copyTableOnly(result[0], currentVm);
					}
				});
			}
		}
	}

	@Override
	protected void doAddLinkedSection(SectionStack sectionStack, int mode, Record theRecord) {
		// Extension sections are added before the ones added by the superclass.
		if (ExtensionViewFactory.exists("cxsLocal"))
			ExtensionViewFactory.get("cxsLocal").extendCreateForm(getThis(), sectionStack, currentVm, mode, theRecord);

		super.doAddLinkedSection(sectionStack, mode, theRecord);
	}

	/**
	 * Users list restricted to this local's cxsLoc_id; a record without that attribute cannot
	 * supply the id.
	 */
	public static ListViewCxsUtilisateur getViewUtilisateur(final Record theRecord) {
		ListViewCxsUtilisateur listeUtilisateur = new ListViewCxsUtilisateur(new IListViewInitLinkedAdapter() {
			@Override
			public AdvancedCriteria getListForcedCriteria() {
				return new AdvancedCriteria("cxsLoc_id", OperatorId.EQUALS, theRecord.getAttributeAsInt("cxsLoc_id"));
			}
		});
		listeUtilisateur.setActionHandler(new IListViewActionsLinkedAdapter(CxsUtilisateurDS.getInstance()) {
			@Override
			public Record getFormInitialValues() {
				// A user created from this list starts with the local's and building's fields and
				// the minimal address fields of the local.
				Record initRecord = new Record();
				CxsLocalDS.getInstance().copyTableOnly(theRecord, initRecord);
				CxsBatimentDS.getInstance().copyTableOnly(theRecord, initRecord);
				CxsAdresseDS.getInstance().copyTableMini(theRecord, initRecord);
				return initRecord;
			}
		});
		return listeUtilisateur;
	}

	// Gestion des champs du formulaire
	public CXAdresseItemsGenerator getAdrItems() {
		// Built on first call and then shared until destroyChildren resets it.
		if (adrItems == null)
			adrItems = new CXAdresseItemsGenerator(listDS);
		return adrItems;
	}

	// Destruction de la page ...
	@Override
	protected void destroyChildren() {
		super.destroyChildren();
		// Dropping the generator makes the next getAdrItems call build a new one with fresh items.
		adrItems = null;
	}

}
