/*
 * Builds the properties window of a cross-tab portlet: a form for title, height, counted object,
 * link property, column property and row properties, above a section stack holding a grid of
 * aggregate columns and two condition builders. The constructor fills the stack from the initial
 * values "values", "count" with "cond", "linkProp" with "linkCond", and "rowProp". Changing the
 * counted object discards both condition builders and clears the columns and row properties.
 * Changing the link property rebuilds the link builder only when its object part differs from
 * oldLinkObjectName. getProperties adds the criteria and the column list to the superclass map.
 * Row properties live twice, as the comma-joined "rowProp" value and as the multi-combo item's
 * array, and handlers keep the two in step.
 */
package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXPickerIcon;
import com.jalreria.framework.client.forms.CXSpacerItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.forms.CXValidatorInteger;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.gwtrpc.IRecordCallback;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.listgrid.CXRemoveIconListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.ExtensionViewFactory;
import com.jalreria.framework.client.widgets.CXButton;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.client.windows.IWinSelect;
import com.jalreria.framework.client.windows.WinSelectAppProperty;
import com.jalreria.framework.client.windows.WinSelectObject;
import com.jalreria.framework.client.windows.WinSelectProperties;
import com.jalreria.framework.shared.info.PortletCrossTabValue;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.RecordList;
import com.smartgwt.client.types.MultiComboBoxLayoutStyle;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.FilterBuilder;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.FormItemIcon;
import com.smartgwt.client.widgets.form.fields.MultiComboBoxItem;
import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;
import com.smartgwt.client.widgets.form.validator.Validator;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CrossTabPortletProperties extends WinSelectProperties {

	/** Panneau de la liste des colonnes */
	private CXListGrid colsGrid;

	/** Panneau de la barre de navigation */
	private SectionStack sectionStack;

	/** Gestionnaire source des conditions */
	private FilterBuilder mainFilterBuilder;

	/** Panneau source des conditions */
	private HLayout mainFilterLayout;

	/** Gestionnaire lien interne des conditions */
	private FilterBuilder linkFilterBuilder;

	/** Panneau lien des conditions */
	private HLayout linkFilterLayout;

	/** Lien interne precedemment renseigne */
	private String oldLinkObjectName = null;

	/**
	 * Name of the multi-combo item holding row properties as an array; the same list is kept as
	 * the comma-joined "rowProp" form value.
	 */
	private static final String ROW_PROPERTIES_MULTI_ITEM = "rowPropMulti";

	/**
	 * Constructeur
	 * 
	 * @param title      Titre pour la fenetre
	 * @param mode       Mode d'ouverture de la fenetre
	 * @param initValues Valeurs initiales de la fenetre
	 * @param callback   Fonction de callback de la fenetre
	 */
	public CrossTabPortletProperties(String title, Integer mode, Map<String, Object> initValues,
			IMapCallback callback) {
		// The window is opened at 750 by 500.
		super(title, mode, initValues, callback, 750, 500);

		// Sections are added in a fixed order, so their indexes are fixed too: columns at 0,
		// counted-object conditions at 1 and link conditions at 2. setSectionTitle, expandSection,
		// showSection and hideSection rely on these numbers.
		sectionStack = new CXSectionStack();

		// liste des colonnes
		SectionStackSection colsSection = new SectionStackSection(CxfTraductClient.getString("cxfPortlet.columns"));
		colsSection.setShowHeader(true);
		colsSection.setResizeable(false);
		colsSection.setCanCollapse(true);
		colsSection.setExpanded(true);

		// Only "restrButton" cells get a component, a Filter button that opens changeShowFilter
		// for that row; rows whose aggFunc is "formula" get none. A new row with no aggFunc still
		// gets a button, because "formula" does not equal null.
		colsGrid = new CXListGrid() {
			protected Canvas createRecordComponent(final ListGridRecord record, Integer colNum) {
				String fieldName = this.getFieldName(colNum);
				if ("restrButton".equals(fieldName) && !"formula".equals(record.getAttribute("aggFunc"))) {
					IButton button = new IButton();
					button.setHeight(18);
					button.setWidth(65);
					button.setTitle(CxfTraductClient.getString("button.filter"));
					button.addClickHandler(new ClickHandler() {
						@Override
						public void onClick(ClickEvent event) {
							changeShowFilter(record);
						}
					});
					return button;
				} else {
					return null;
				}
			}
		};
		colsGrid.setWidth100();
		colsGrid.setMinHeight(100);
		colsGrid.setCanEdit(true);
		colsGrid.setShowRecordComponents(true);
		// Components are placed per cell rather than per row, so the button appears only in the
		// "restrButton" column.
		colsGrid.setShowRecordComponentsByCell(true);
		colsGrid.setWrapCells(true);
		colsGrid.setFixedRecordHeights(false);
		colsGrid.setShowRowNumbers(true);

		CXTextListField aggFunctField = new CXTextListField("aggFunc",
				CxfTraductClient.getString("cxfPortlet.aggregateFunction"), 100);

		final LinkedHashMap<String, String> values = CxfClientUtils.getSummaryValues();
		// "formula" is an extra choice besides the summary functions; rows using it have no filter
		// button.
		values.put("formula", CxfTraductClient.getString("all.formula"));

		aggFunctField.setValueMap(values);
		// New rows start with the "count" function.
		aggFunctField.setDefaultValue("count");

		CXTextListField aggPropField = new CXTextListField("aggProp",
				CxfTraductClient.getString("cxfPortlet.aggregateProperty"), 250);
		CXTextItem aggEditorItem = new CXTextItem();
		// The search icon opens the property picker for the counted object and writes the chosen
		// name into this cell's editor item.
		PickerIcon searchOneIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler() {
			@Override
			public void onFormItemClick(FormItemIconClickEvent event) {
				doSelectColProperty(event.getItem());
			}
		});
		aggEditorItem.setIcons(new FormItemIcon[] { searchOneIcon });
		aggPropField.setEditorProperties(aggEditorItem);

		CXRemoveIconListField deleteField = new CXRemoveIconListField("delButton", new IRecordCallback() {
			@Override
			public void execute(Record record) {
				colsGrid.removeData(record);
			}
		});

		CXTextListField aggTitleField = new CXTextListField("aggTitle", CxfTraductClient.getString("all.titre"), 200);
		CXTextListField aggCritField = new CXTextListField("aggCrit", CxfTraductClient.getString("button.filter"), 250);
		// aggCrit holds a row's criteria as JSON and is set only through changeShowFilter, so it
		// is not edited by hand.
		aggCritField.setCanEdit(false);

		ListGridField restrButton = new ListGridField("restrButton", " ", 80);

		colsGrid.setFields(new ListGridField[] { aggFunctField, aggPropField, aggTitleField, restrButton, deleteField,
				aggCritField });

		colsSection.addItem(colsGrid);

		CXButton btnAdd = new CXButton(CxfTraductClient.getString("button.addColumn"), new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Opens an inline editor for a new row at the end of the grid.
				colsGrid.startEditingNew();
			}
		});
		colsSection.addItem(btnAdd);

		sectionStack.addSection(colsSection);

		// Initialisation des colonnes
		try {
			// "values" is cast unchecked to a list of PortletCrossTabValue; a wrong type or any
			// other exception is swallowed below, leaving only the rows added so far.
			List<PortletCrossTabValue> cols = (List<PortletCrossTabValue>) initValues.get("values");
			ListGridRecord newRec = null;
			PortletCrossTabValue info = null;

			if (cols != null) {
				for (int i = 0; i < cols.size(); i++) {
					info = cols.get(i);
					newRec = new ListGridRecord();
					newRec.setAttribute("aggFunc", info.getAggregateFunction());
					newRec.setAttribute("aggProp", info.getAggregateProperty());
					newRec.setAttribute("aggCrit", info.getAggregateCriteria());
					newRec.setAttribute("aggTitle", info.getAggregateTitle());

					// Each value becomes one row in list order, with the same four attributes that
					// getProperties reads back.
					colsGrid.addData(newRec);
				}
			}
		} catch (Exception ignore) {
		}

		// liste des conditions source
		SectionStackSection mainFilterSection = new SectionStackSection(CxfTraductClient.getString("all.condition"));
		mainFilterSection.setShowHeader(true);
		mainFilterSection.setResizeable(false);
		mainFilterSection.setCanCollapse(true);
		// Collapsed by default; it is expanded below only when the initial criteria are not empty.
		mainFilterSection.setExpanded(false);

		mainFilterLayout = new HLayout();

		mainFilterSection.addItem(mainFilterLayout);

		sectionStack.addSection(mainFilterSection);

		// Initialisation des conditions
		String objectName = null;

		try {
			// "count" names the counted object. Without a data source factory for it,
			// mainFilterBuilder stays null and getProperties writes no "cond".
			objectName = (String) initValues.get("count");
			if (objectName != null) {
				IDSFactory dsFactory = CxfDSUtils.getDSFactory(objectName);
				if (dsFactory != null) {
					CxfGwtRpcDataSource objDS = dsFactory.getDS();

					// Section 1 is titled with the object's title followed by the conditions
					// label.
					sectionStack.setSectionTitle(1,
							objDS.getCxObjectTitle() + " : " + CxfTraductClient.getString("all.condition"));

					mainFilterBuilder = CXDynamicForm.createFilterBuilder(objDS);
					mainFilterLayout.addMember(mainFilterBuilder);

					AdvancedCriteria initCriteria = (AdvancedCriteria) initValues.get("cond");
					if (!CxfClientUtils.isCriteriaEmpty(initCriteria)) {
						mainFilterBuilder.setCriteria(initCriteria);
						// Expanding only for non-empty criteria keeps an unused condition section
						// collapsed.
						sectionStack.expandSection(1);
					}
				}
			}

		} catch (Exception ignore) {
		}

		// liste des conditions lien
		SectionStackSection linkFilterSection = new SectionStackSection(CxfTraductClient.getString("all.condition"));
		linkFilterSection.setShowHeader(true);
		linkFilterSection.setResizeable(false);
		linkFilterSection.setCanCollapse(true);
		linkFilterSection.setExpanded(false);

		linkFilterLayout = new HLayout();

		linkFilterSection.addItem(linkFilterLayout);

		sectionStack.addSection(linkFilterSection);

		// The stack is added to the window only after all three sections exist.
		addItem(sectionStack);

		// The link section stays hidden until a link property resolves to a known object.
		sectionStack.hideSection(2);

		// Initialisation du lien
		try {
			objectName = (String) initValues.get("linkProp");
			if (objectName != null) {
				// Only the part before the first dot names the object: "order.customer" gives
				// "order".
				if (objectName.indexOf(".") != -1) {
					objectName = objectName.substring(0, objectName.indexOf("."));
				}

				IDSFactory dsFactory = CxfDSUtils.getDSFactory(objectName);
				if (dsFactory != null) {
					CxfGwtRpcDataSource objDS = dsFactory.getDS();
					sectionStack.setSectionTitle(2,
							objDS.getCxObjectTitle() + " : " + CxfTraductClient.getString("all.condition"));

					sectionStack.showSection(2);

					linkFilterBuilder = CXDynamicForm.createFilterBuilder(objDS);
					// Recording the object name lets onLinkPropertyChanged keep this builder, and
					// its criteria, while the object part stays the same.
					oldLinkObjectName = objDS.getCxObjectName();
					linkFilterLayout.addMember(linkFilterBuilder);

					AdvancedCriteria initCriteria = (AdvancedCriteria) initValues.get("linkCond");
					if (!CxfClientUtils.isCriteriaEmpty(initCriteria)) {
						linkFilterBuilder.setCriteria(initCriteria);
						sectionStack.expandSection(2);
					}
				}
			}
		} catch (Exception ignore) {
		}

		// The saved comma-joined row properties are split back into the multi-combo item, e.g.
		// "a,b" becomes ["a","b"].
		String rowProperties = (String) initValues.get("rowProp");

		if (CxfClientUtils.isValeurNonVide(rowProperties)) {
			String[] keys = rowProperties.split(",");
			theForm.setValue(ROW_PROPERTIES_MULTI_ITEM, keys);
		}
	}

	/**
	 * Creates the form items, wires their change and picker handlers, and lays them out on four
	 * columns.
	 */
	@Override
	protected void doInitForm() {

		// cxobject
		final CXComboBoxItem countItem = CXDynamicForm.createSelectObjectNameItem("count",
				CxfTraductClient.getString("all.objectName"));
		// A new counted object invalidates columns, row properties and both condition builders, so
		// all of them are reset.
		countItem.addChangedHandler(new ChangedHandler() {
			@Override
			public void onChanged(ChangedEvent event) {
				doChangeCountObject();
			}
		});

		final CXTextItem colPropItem = new CXTextItem("colProp", CxfTraductClient.getString("cxfPortlet.colProperty"));
		PickerIcon dateIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler() {
			@Override
			public void onFormItemClick(FormItemIconClickEvent event) {
				doSelectColProperty(event.getItem());
			}
		});
		colPropItem.setIcons(new FormItemIcon[] { dateIcon });

		final MultiComboBoxItem rowPropertiesMultiItem = new MultiComboBoxItem(ROW_PROPERTIES_MULTI_ITEM,
				CxfTraductClient.getString("all.property"));
		rowPropertiesMultiItem.setLayoutStyle(MultiComboBoxLayoutStyle.FLOW);
		// Unknown values are accepted, so property names can be typed in as well as picked.
		rowPropertiesMultiItem.setAddUnknownValues(true);
		rowPropertiesMultiItem.setUseInsertionOrder(true);
		rowPropertiesMultiItem.setShouldSaveValue(true);
		rowPropertiesMultiItem.setComboBoxWidth(200);

		CXComboBoxItem itemView = new CXComboBoxItem();
		itemView.setShowPickerIcon(false);
		PickerIcon rowIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler() {
			@Override
			public void onFormItemClick(FormItemIconClickEvent event) {
				doSelectRowProperty();
			}
		});
		itemView.setIcons(new FormItemIcon[] { rowIcon });
		// The inner combo shows no picker arrow; its search icon opens doSelectRowProperty, which
		// appends to the list.
		rowPropertiesMultiItem.setComboBoxProperties(itemView);

		// Keeps "rowProp" in step with the item: no values set it to null, one value is stored as
		// is, and several are joined.
		rowPropertiesMultiItem.addChangedHandler(new ChangedHandler() {
			@Override
			public void onChanged(ChangedEvent event) {
				String[] values = rowPropertiesMultiItem.getValues();
				if (values.length == 0) {
					theForm.setValue("rowProp", (String) null);
				} else if (values.length == 1) {
					theForm.setValue("rowProp", values[0]);
				} else {
					StringBuilder sb = new StringBuilder();

					for (int i = 0; i < values.length; i++) {
						if (i > 0) {
							sb.append(",");
						}
						// Several values are joined in order: ["a","b","c"] gives "a,b,c".
						sb.append(values[i]);
					}

					theForm.setValue("rowProp", sb.toString());
				}
			}
		});

		CXTextItem linkPropItem = new CXTextItem("linkProp", CxfTraductClient.getString("cxfPortlet.linkProperty"));
		PickerIcon linkIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler() {
			@Override
			public void onFormItemClick(FormItemIconClickEvent event) {
				doSelectLinkProperty();
			}
		});
		// Typing in the field and picking through the icon both end in onLinkPropertyChanged, so
		// the link section follows either way.
		linkPropItem.addChangedHandler(new ChangedHandler() {
			@Override
			public void onChanged(ChangedEvent event) {
				onLinkPropertyChanged();
			}
		});
		linkPropItem.setIcons(new FormItemIcon[] { linkIcon });

		// taille de la colonne
		CXIntegerItem largItem = new CXIntegerItem("largCol", CxfTraductClient.getString("cxfPortlet.largCol"));
		largItem.setValidators(new Validator[] { new CXValidatorInteger(20, 200) });
		largItem.setWidth(50);

		// hauteur du widget
		CXIntegerItem heightItem = new CXIntegerItem("height", CxfTraductClient.getString("all.height"));
		heightItem.setValidators(new Validator[] { new CXValidatorInteger(100) });
		heightItem.setWidth(50);

		theForm.setWidth(650);
		theForm.setNumCols(4);
		// Four columns hold two title and value pairs per row, with value columns 450 and 50 wide;
		// the width-2 spacers fill the rest of a row, so link, column and row properties each sit
		// on their own row.
		theForm.setColWidths("*", 450, "*", 50);
		theForm.setFields(new CXTextItem("title", CxfTraductClient.getString("all.titre")), heightItem, countItem,
				largItem, linkPropItem, new CXSpacerItem(2), colPropItem, new CXSpacerItem(2), rowPropertiesMultiItem,
				new CXSpacerItem(2));

		// The counted object is required, since columns, conditions and pickers all depend on it.
		theForm.getItem("count").setRequired(true);

		// The null checks let this work whether or not the form has a "rowProp" item; without one,
		// the value is held only as a form value.
		if (theForm.getItem("rowProp") != null) {
			theForm.getItem("rowProp").setRequired(true);
		}
		if (theForm.getItem(ROW_PROPERTIES_MULTI_ITEM) != null) {
			theForm.getItem(ROW_PROPERTIES_MULTI_ITEM).setRequired(true);
		}

		// An extension registered under this class name may change the window after all fields are
		// set.
		if (ExtensionViewFactory.exists(CrossTabPortletProperties.class.getName())) {
			ExtensionViewFactory.get(CrossTabPortletProperties.class.getName()).extendWindow(this);
		}
	}

	/**
	 * Modification de l'objet pour la valeur globale
	 */
	protected void doChangeCountObject() {

		// The old builder is removed from its layout and marked for destruction; nulling the field
		// keeps getProperties from writing stale "cond" criteria.
		if (mainFilterBuilder != null) {
			mainFilterLayout.removeMembers(mainFilterBuilder);
			mainFilterBuilder.markForDestroy();
			mainFilterBuilder = null;
		}

		// The link builder is dropped too, and oldLinkObjectName is cleared so the next link
		// change always rebuilds.
		if (linkFilterBuilder != null) {
			linkFilterLayout.removeMembers(linkFilterBuilder);
			linkFilterBuilder.markForDestroy();
			linkFilterBuilder = null;
			oldLinkObjectName = null;
		}

		// Vide les propriétes
		colsGrid.setData(new Record[0]);
		theForm.getItem("colProp").setValue("");
		if (theForm.getItem("rowProp") != null) {
			theForm.getItem("rowProp").setValue("");
		} else {
			theForm.setValue("rowProp", (String) null);
		}
		if (theForm.getItem(ROW_PROPERTIES_MULTI_ITEM) != null) {
			theForm.getItem(ROW_PROPERTIES_MULTI_ITEM).setValue((Object) null);
		}

		// With no factory, for instance when the selection is empty, the window is left with no
		// condition builder.
		String objectName = theForm.getValueAsString("count");
		IDSFactory dsFactory = CxfDSUtils.getDSFactory(objectName);
		if (dsFactory == null) {
			return;
		}

		CxfGwtRpcDataSource objDS = dsFactory.getDS();
		mainFilterBuilder = CXDynamicForm.createFilterBuilder(objDS);
		mainFilterLayout.addMember(mainFilterBuilder);

		// The link section is hidden, but the "linkProp" value itself is not cleared here.
		sectionStack.hideSection(2);
	}

	/**
	 * Selection de la propriete de liaison
	 */
	protected void doSelectLinkProperty() {
		// Only the object part goes to the picker: "order.customer" gives "order". A null, blank
		// or dotless value is passed unchanged.
		String linkObjectName = theForm.getValueAsString("linkProp");
		if ((linkObjectName != null) && (linkObjectName.trim().length() > 0) && (linkObjectName.indexOf('.') != -1)) {
			linkObjectName = linkObjectName.substring(0, linkObjectName.indexOf("."));
		}

		new WinSelectAppProperty(linkObjectName, true, new IStringCallback() {
			@Override
			public void execute(String propertyName) {
				// The callback calls onLinkPropertyChanged itself so the link section matches the
				// picked property.
				theForm.setValue("linkProp", propertyName);
				onLinkPropertyChanged();
			}
		});
	}

	/**
	 * Modification de la propriete de liaison
	 */
	protected void onLinkPropertyChanged() {

		String linkObjectName = theForm.getValueAsString("linkProp");
		if ((linkObjectName != null) && (linkObjectName.trim().length() > 0) && (linkObjectName.indexOf('.') != -1)) {
			linkObjectName = linkObjectName.substring(0, linkObjectName.indexOf("."));
		}

		// An empty object name hides the link section and discards its builder, so no "linkCond"
		// is saved.
		if (CxfClientUtils.isValeurVide(linkObjectName)) {
			sectionStack.hideSection(2);

			if (linkFilterBuilder != null) {
				linkFilterLayout.removeMembers(linkFilterBuilder);
				linkFilterBuilder.markForDestroy();
				linkFilterBuilder = null;
				oldLinkObjectName = null;
			}

			return;
		}

		// A non-empty name always shows the section, even if the lookup below fails.
		sectionStack.showSection(2);

		// Same object as before keeps the builder and its criteria, e.g. moving from
		// "order.customer" to "order.date" keeps the "order" builder.
		if (Objects.equals(linkObjectName, oldLinkObjectName)) {
			return;
		}

		// Another object makes the old criteria meaningless, so the builder is discarded before a
		// new one is built.
		if (linkFilterBuilder != null) {
			linkFilterLayout.removeMembers(linkFilterBuilder);
			linkFilterBuilder.markForDestroy();
			linkFilterBuilder = null;
			oldLinkObjectName = null;
		}

		IDSFactory dsFactory = CxfDSUtils.getDSFactory(linkObjectName);
		// For an unknown object the section stays shown but empty, and oldLinkObjectName stays
		// null.
		if (dsFactory == null) {
			return;
		}

		CxfGwtRpcDataSource objDS = dsFactory.getDS();
		sectionStack.setSectionTitle(2, objDS.getCxObjectTitle() + " : " + CxfTraductClient.getString("all.condition"));

		linkFilterBuilder = CXDynamicForm.createFilterBuilder(objDS);
		linkFilterLayout.addMember(linkFilterBuilder);

		// The data source's own object name is stored and compared with the next derived name.
		oldLinkObjectName = objDS.getCxObjectName();
	}

	/**
	 * Selectionne une propriete d'affichage
	 */
	protected void doSelectRowProperty() {

		// Row properties can only be picked once a counted object is chosen; otherwise the call
		// does nothing.
		String objectName = theForm.getValueAsString("count");
		if ((objectName == null) || (objectName.trim().length() == 0)) {
			return;
		}

		new WinSelectAppProperty(objectName, new IStringCallback() {
			@Override
			public void execute(String propertyName) {
				// The picked name is appended to the string, so "a" plus "b" gives "a,b", and the
				// multi item is rebuilt from the split string. Duplicates are not filtered.
				if (theForm.getValue("rowProp") == null) {
					theForm.setValue("rowProp", propertyName);
				} else {
					theForm.setValue("rowProp",
							theForm.getValueAsString("rowProp") + "," + propertyName);
				}
				theForm.setValue(ROW_PROPERTIES_MULTI_ITEM,
						theForm.getValueAsString("rowProp").split(","));
			}
		});
	}

	/**
	 * Selectionne la propriete de colonne
	 * 
	 * @param formItem composant de saisie de la propriete
	 */
	protected void doSelectColProperty(final FormItem formItem) {

		// formItem is either the form's "colProp" item or a grid cell editor; the picked name goes
		// back to that same item.
		String objectName = theForm.getValueAsString("count");
		if ((objectName == null) || (objectName.trim().length() == 0)) {
			return;
		}

		new WinSelectAppProperty(objectName, new IStringCallback() {
			@Override
			public void execute(String propertyName) {
				formItem.setValue(propertyName);
			}
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Map<String, Object> getProperties() {
		// Starts from the superclass map; "cond" and "linkCond" are only overwritten when their
		// builders exist.
		Map<String, Object> properties = super.getProperties();

		if (mainFilterBuilder != null) {
			properties.put("cond", mainFilterBuilder.getCriteria());
		}

		if (linkFilterBuilder != null) {
			properties.put("linkCond", linkFilterBuilder.getCriteria());
		}

		// Each grid row becomes one PortletCrossTabValue in grid order, mirroring how the
		// constructor loaded them.
		RecordList recList = colsGrid.getDataAsRecordList();
		int nbRows = recList.getLength();

		List<PortletCrossTabValue> values = new ArrayList<PortletCrossTabValue>();

		PortletCrossTabValue newVal = null;
		Record colRec = null;
		for (int i = 0; i < nbRows; i++) {
			colRec = recList.get(i);
			newVal = new PortletCrossTabValue();
			newVal.setAggregateFunction(colRec.getAttribute("aggFunc"));
			newVal.setAggregateProperty(colRec.getAttribute("aggProp"));
			newVal.setAggregateCriteria(colRec.getAttribute("aggCrit"));
			newVal.setAggregateTitle(colRec.getAttribute("aggTitle"));

			values.add(newVal);
		}
		properties.put("values", values);

		return properties;
	}

	/** Modifie le filtre d'une expression */
	private void changeShowFilter(final ListGridRecord record) {
		// A fresh filter builder on the counted object is built for each call; without a counted
		// object or factory, nothing opens.
		String objectName = theForm.getValueAsString("count");
		if ((objectName == null) || (objectName.trim().length() == 0)) {
			return;
		}

		IDSFactory dsFactory = CxfDSUtils.getDSFactory(objectName);
		if (dsFactory == null) {
			return;
		}

		final FilterBuilder fb = CXDynamicForm.createFilterBuilder(dsFactory.getDS());
		// An existing JSON criteria on the row is loaded so it can be edited.
		if (record.getAttribute("aggCrit") != null) {
			AdvancedCriteria criteria = CxfClientUtils.jsonToCriteria(record.getAttribute("aggCrit"));
			fb.setCriteria(criteria);
		}

		new WinSelectObject(fb, CxfTraductClient.getString(objectName), 700, 300, new IWinSelect() {

			@Override
			public void execute() {
				// Null or empty criteria clear aggCrit; otherwise they are stored as JSON.
				AdvancedCriteria criteria = fb.getCriteria();
				if (criteria == null || criteria.getCriteria() == null || criteria.getCriteria().length == 0) {
					record.setAttribute("aggCrit", (String) null);
				} else {
					String jsonCriteria = CxfClientUtils.criteriaToJSON(criteria);
					record.setAttribute("aggCrit", jsonCriteria);
				}
				// Both the row and the button cell are refreshed so the new aggCrit text and the
				// button are redrawn.
				colsGrid.refreshRow(colsGrid.getRecordIndex(record));
				colsGrid.refreshRecordComponent(colsGrid.getRecordIndex(record), colsGrid.getFieldNum("restrButton"));
			}

			@Override
			public boolean canSelect() {
				// Confirming is always allowed, including with empty criteria.
				return true;
			}
		});
	}
}
