/*
 * Lets the user edit a pie chart portlet's settings and returns them as a property map. The
 * constructor builds a condition section and a colors section, then reloads saved values from the
 * incoming map. `doInitForm` builds the form fields. The "count" object drives the rest: changing
 * it rebuilds the filter builder, reloads the "join" choices and clears the group-by values. The
 * picker icons open selection windows whose results go into "aggProp" or are appended to "prop".
 * `getProperties` merges the filter criteria and the color rows into the map from the superclass.
 * "prop" holds the group-by properties as one comma-joined string, and the multi combo item shows
 * the same list split apart; each handler that changes one rewrites the other.
 */
package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxfSelectFieldsDS;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXPickerIcon;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXSpacerItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.ExtensionViewFactory;
import com.jalreria.framework.client.widgets.CXHLayoutSpacer;
import com.jalreria.framework.client.widgets.CXListFooter;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.client.windows.IInitWinSelectFieldAdapter;
import com.jalreria.framework.client.windows.WinSelectAppProperty;
import com.jalreria.framework.client.windows.WinSelectField;
import com.jalreria.framework.client.windows.WinSelectProperties;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.ListGridComponent;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.types.MultiComboBoxLayoutStyle;
import com.smartgwt.client.types.RowEndEditAction;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.FilterBuilder;
import com.smartgwt.client.widgets.form.fields.FormItemIcon;
import com.smartgwt.client.widgets.form.fields.MultiComboBoxItem;
import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *
 * Properties of the pie chart portlet
 * 
 * Form fields : title, object name, aggregate function, aggregate property,
 * join property, group by properties (multi select with search icon) and height.
 * Below the form : a condition section (filter builder) and a colors section
 * (value / color grid).
 *
 */
public class PiePortletProperties extends WinSelectProperties{
	/**
	 * Name of the multi combo item showing the group-by list; its values are mirrored into the
	 * form value "prop" as a comma-joined string.
	 */
	private static final String GROUP_BY_MULTI_ITEM = "groupByMulti";
	/** filterBuilder to add to the form */
	private FilterBuilder filterBuilder;
	/**
	 * Container for the current filter builder; it stays empty until a "count" object is known and
	 * is emptied and refilled whenever that object changes.
	 */
	private HLayout filterLayout;

	//Color grid
	/** Grid to enter values and colors */
	private CXListGrid colorsGrid;

	/**
	 * Constructor
	 * 
	 * @param pTitle
	 *            title
	 * @param pMode
	 *            mode
	 * @param pProps
	 *            properties
	 * @param pCallback
	 *            callback
	 */
	public PiePortletProperties(final String pTitle, final Integer pMode, final Map<String, Object> pProps,
			final IMapCallback pCallback) {
		super(pTitle, pMode, pProps, pCallback, 650, 400);

		// create the sections
		final SectionStack complStack = new CXSectionStack();
		final SectionStackSection filterSection = new SectionStackSection(CxfTraductClient.getString("all.condition"));
		filterSection.setShowHeader(true);
		filterSection.setResizeable(false);
		filterSection.setCanCollapse(true);
		filterSection.setExpanded(true);
		// Left empty here; a filter builder is added later once a data source for the selected
		// object exists.
		filterLayout = new HLayout();
		filterSection.addItem(filterLayout);
		complStack.addSection(filterSection);

		// colors grid
		final SectionStackSection colorsSection = new SectionStackSection(CxfTraductClient.getString("all.color"));
		colorsSection.setShowHeader(true);
		colorsSection.setResizeable(false);
		colorsSection.setCanCollapse(true);
		colorsSection.setExpanded(false);

		// Each row is one value-to-color pair; `getProperties` turns the rows into a map keyed by
		// value.
		this.colorsGrid = new CXListGrid();
		this.colorsGrid.setCanEdit(true);
		this.colorsGrid.setAutoSaveEdits(true);
		this.colorsGrid.setFields(
				new ListGridField[] { new CXTextListField("value", CxfTraductClient.getString("all.value")),
						new CXTextListField("color", CxfTraductClient.getString("all.color")) });

		this.colorsGrid.setModalEditing(true);
		this.colorsGrid.setEditEvent(ListGridEditEvent.CLICK);
		// Together with click editing and auto-save, lets the user fill several rows in a row
		// without extra clicks, with each edit kept as it is made.
		this.colorsGrid.setListEndEditAction(RowEndEditAction.NEXT);
		final CXListFooter listControls = new CXListFooter();

		final ToolStripButton addFieldsButton = new ToolStripButton();
		addFieldsButton.setIcon("icons/16/add.png");
		addFieldsButton.setTooltip(CxfTraductClient.getString("button.add"));

		addFieldsButton.addClickHandler(new ClickHandler() {
			public void onClick(final ClickEvent pEvent) {
				PiePortletProperties.this.colorsGrid.startEditingNew();
			}
		});
		final ToolStripButton deleteButton = new ToolStripButton();
		deleteButton.setIcon("icons/16/remove.png");
		deleteButton.setTooltip(CxfTraductClient.getString("button.delete"));
		deleteButton.addClickHandler(new ClickHandler() {
			public void onClick(final ClickEvent pEvent) {
				// remove
				PiePortletProperties.this.colorsGrid.removeSelectedData();
			}
		});

		listControls.setMembers(new Canvas[] { new CXHLayoutSpacer(), addFieldsButton, deleteButton });
		this.colorsGrid.setGridComponents(
				new Object[] { ListGridComponent.HEADER, ListGridComponent.BODY, listControls });

		colorsSection.addItem(this.colorsGrid);
		complStack.addSection(colorsSection);

		this.addItem(complStack);

		// Saved settings are reloaded in three independent steps (object and condition, colors,
		// group-by), so a failure in one does not stop the others.
		String countObject = null;
		// ObjectName
		try {
			countObject = (String) pProps.get("count");
			if (countObject != null) {
				// The saved object name selects the data source whose fields the filter builder
				// offers.
				final CxfGwtRpcDataSource objDS = CxfDSUtils.getDSFactory(countObject).getDS();
				// Init filter builder with criteria
				this.filterBuilder = CXDynamicForm.createFilterBuilder(objDS);
				this.filterLayout.addMember(this.filterBuilder);

				// Can be null
				final AdvancedCriteria initCriteria = (AdvancedCriteria) pProps.get("cond");
				if (initCriteria != null) {
					this.filterBuilder.setCriteria(initCriteria);
				}
				// Init "join" select using Link selector
				final CxfGenericGwtRpcServiceAsync serviceAsync = ((CxfGenericGwtRpcDataSource) objDS)
						.getServiceAsync();
				serviceAsync.getLinkedFields(countObject, new CxfAsyncCallback<Map<String, String>>() {
					@Override
					protected void doOnSuccess(final Map<String, String> pResult) {
						if (pResult == null) {
							return;
						}
						// Copying into a LinkedHashMap keeps the server's order and adds a blank
						// entry last so the join can be cleared; for example {"owner": "Owner
						// (Person)"} becomes that entry followed by "" -> "".
						final LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
						linkedHashMap.putAll(pResult);
						linkedHashMap.put("", "");
						PiePortletProperties.this.theForm.getItem("join").setValueMap(linkedHashMap);
					}
				});
			}
		} catch (final Exception e) {
			// do nothing
		}

		//Colors  map
		try {
			final Map<String, String> colorsMap = (Map<String, String>) pProps.get("colors");
			if (colorsMap != null && !colorsMap.isEmpty()) {
				// Rows are rebuilt in the saved map's key order; `getProperties` stores them in a
				// HashMap, so row order is not kept between saves.
				for (final String val : colorsMap.keySet()) {
					final ListGridRecord newRecord = new ListGridRecord();
					newRecord.setAttribute("value",val);
					newRecord.setAttribute("color",colorsMap.get(val));
					this.colorsGrid.addData(newRecord);
				}
			}
		} catch (final Exception e) {
			// do nothing
		}

		// Group by property (if any)
		final String groupByProperties = (String) pProps.get("prop");
		if(CxfClientUtils.isValeurNonVide(groupByProperties)) {
			// The stored comma list is split back into separate values, so "A,B" shows as two
			// entries "A" and "B" in the multi item.
			theForm.setValue(GROUP_BY_MULTI_ITEM, groupByProperties.split(","));
		}

	}

	@Override
	protected void doInitForm() {
		final CXComboBoxItem countObjectItem = CXDynamicForm
				.createSelectObjectNameItem("count", CxfTraductClient.getString("all.objectName"));
		countObjectItem.setColSpan(3);
		countObjectItem.addChangedHandler(new ChangedHandler() {
			public void onChanged(final ChangedEvent pEvent) {
				doChangeCountObject();
			}
		});

		final CXSelectItem aggFunctionItem = new CXSelectItem("aggFunc",
				CxfTraductClient.getString("cxfPortlet.aggregateFunction"));
		aggFunctionItem.setRequired(true);
		aggFunctionItem.setValueMap(CxfClientUtils.getSummaryValues());
		aggFunctionItem.setDefaultValue("count"); // Usual case
		aggFunctionItem.addChangedHandler(new ChangedHandler() {
			public void onChanged(final ChangedEvent pEvent) {
				doChangeAggFunction();
			}
		});

		final CXTextItem aggPropertyItem = new CXTextItem("aggProp",
				CxfTraductClient.getString("cxfPortlet.aggregateProperty"));
		final PickerIcon aggPropertyIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler() {
			public void onFormItemClick(final FormItemIconClickEvent pEvent) {
				// The picker only opens when the item is editable, so a read-only form cannot
				// change the aggregate property.
				if (pEvent.getItem().getCanEdit()) {
					doSelectAggProperty();
				}
			}
		});
		aggPropertyItem.setIcons(new FormItemIcon[] { aggPropertyIcon });
		aggPropertyItem.setWidth(150);

		final CXSelectItem joinPropertyItem = new CXSelectItem("join",
				CxfTraductClient.getString("cxfPortlet.joinProperty"));
		joinPropertyItem.setColSpan(3);

		// Group by properties, edited through a combo box with a search icon
		final MultiComboBoxItem groupByMultiItem = new MultiComboBoxItem(GROUP_BY_MULTI_ITEM,
				CxfTraductClient.getString("all.property"));
		groupByMultiItem.setLayoutStyle(MultiComboBoxLayoutStyle.FLOW);
		// Unknown values are accepted so that names typed in or picked through the search icon
		// stay in the list even when the combo box has no option for them.
		groupByMultiItem.setAddUnknownValues(true);
		groupByMultiItem.setUseInsertionOrder(true);
		groupByMultiItem.setShouldSaveValue(true);
		groupByMultiItem.setColSpan(3);
		groupByMultiItem.setComboBoxWidth(200);
		final CXComboBoxItem groupByComboItem = new CXComboBoxItem();
		groupByComboItem.setShowPickerIcon(false);

		final PickerIcon groupByComboIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler() {
			public void onFormItemClick(final FormItemIconClickEvent pEvent) {
				doSelectProperty();
			}
		});
		groupByComboItem.setIcons(new FormItemIcon[] { groupByComboIcon });

		groupByMultiItem.setComboBoxProperties(groupByComboItem);
		groupByMultiItem.addChangedHandler(new ChangedHandler() {
			@Override			
			public void onChanged(final ChangedEvent event) {
				// Rewrites "prop" from the item's current list: no values gives null, one value is
				// stored as is, and several are joined with commas.
				final String[] vals = groupByMultiItem.getValues();
				if(vals.length==0) { //No value of prop
					PiePortletProperties.this.theForm.setValue("prop",(String)null);					
				}
				else if(vals.length==1) { //Single value
					PiePortletProperties.this.theForm.setValue("prop",vals[0]);
				}					
				else {
					// values joined in order
					final StringBuilder sb = new StringBuilder();
					for(int i=0;i<vals.length;i++) {
						if(i>0) {
							sb.append(",");
						}
						// The multi combo keeps values in insertion order, so selecting A then B
						// then C stores "A,B,C", the order in which "prop" is split back.
						sb.append(vals[i]);
					}
					PiePortletProperties.this.theForm.setValue("prop",sb.toString());
				}
				
			}
		});


		this.theForm.setWidth(400);
		this.theForm.setNumCols(4);
		this.theForm.setColWidths(new Object[] { "*", 100, "*", 150 });
		// The title item spans three columns and the spacer two, to fit the four-column layout set
		// above.
		this.theForm.setFields(new CXTextItem("title", CxfTraductClient.getString("all.titre"), "3"), countObjectItem,
				aggFunctionItem, aggPropertyItem, joinPropertyItem, groupByMultiItem,
				new CXIntegerItem("height", CxfTraductClient.getString("all.height"), 100), new CXSpacerItem(2));

		//Update form at the end
		this.theForm.getItem("count").setRequired(true);
		if(theForm.getItem("prop")!=null) {
			this.theForm.getItem("prop").setRequired(true);
		}		
		if(theForm.getItem(GROUP_BY_MULTI_ITEM)!=null) {			
			this.theForm.getItem(GROUP_BY_MULTI_ITEM).setRequired(true);
		}	

		// extension
		if (ExtensionViewFactory.exists(PiePortletProperties.class.getName())) {
			ExtensionViewFactory.get(PiePortletProperties.class.getName()).extendWindow(this);
		}
	}

	/**
	 * If the aggregate function has changed to 'count', clears the aggregate property
	 */
	protected void doChangeAggFunction() {
		// `String.valueOf` turns a null value into "null", so an unset function never matches and
		// leaves "aggProp" unchanged.
		if ("count".equals(String.valueOf(this.theForm.getValue("aggFunc")))) {
			this.theForm.setValue("aggProp", "");
		}
	}

	/**
	 * If the 'count' object has changed
	 */
	protected void doChangeCountObject() {
		// Destroy filterBuilder
		if (this.filterBuilder != null) {
			// The old builder is detached before it is destroyed, so the layout never holds a
			// destroyed member; its criteria belonged to the previous object and are discarded.
			this.filterLayout.removeMembers(this.filterBuilder);
			this.filterBuilder.markForDestroy();
			this.filterBuilder = null;
		}
		// The old object's relations are cleared at once, so they cannot be picked while the new
		// list is still loading from the server.
		this.theForm.getItem("join").setValueMap(new LinkedHashMap());
		this.theForm.getItem("join").setValue("");
		// "prop" and the multi item are both reset, since group-by properties of the old object do
		// not apply to the new one.
		if (this.theForm.getItem("prop") != null) {
			this.theForm.getItem("prop").setValue("");
		} else {
			this.theForm.setValue("prop", (String)null);
		}
		if (this.theForm.getItem("groupByMulti") != null) {
			this.theForm.getItem("groupByMulti").setValue((Object)null);
		}

		// Init filter builder with criteria
		final String objectName = this.theForm.getValueAsString("count");
		IDSFactory dsFactory = CxfDSUtils.getDSFactory(objectName);
		// With no factory for the name (for example an empty selection), the method stops, leaving
		// no filter builder and an empty join list.
		if (dsFactory == null) {
			return;
		}
		final CxfGwtRpcDataSource objDS = dsFactory.getDS();
		this.filterBuilder = CXDynamicForm.createFilterBuilder(objDS);
		this.filterLayout.addMember(this.filterBuilder);

		// Relations select
		final CxfGenericGwtRpcServiceAsync serviceAsync = ((CxfGenericGwtRpcDataSource) dsFactory
				.getDS()).getServiceAsync();
		// Loads the relations asynchronously; the "join" choices only fill in when the callback
		// runs, with the same blank entry added last as in the constructor.
		serviceAsync.getLinkedFields(objectName, new CxfAsyncCallback<Map<String, String>>() {
			@Override
			protected void doOnSuccess(final Map<String, String> pResult) {
				if (pResult == null) {
					return;
				}
				final LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
				linkedHashMap.putAll(pResult);

				linkedHashMap.put("", "");
				PiePortletProperties.this.theForm.getItem("join").setValueMap(linkedHashMap);
			}
		});
	}

	/**
	 * Click on the groupby property
	 */
	protected void doSelectProperty() {
		// Nothing can be picked until an object is chosen, because the window lists properties of
		// a named object.
		final String objectName = this.theForm.getValueAsString("count");
		if ((objectName == null) || (objectName.trim().length() == 0)) {
			return;
		}
		String linkedSelect = this.theForm.getValueAsString("join");
		String newObjectName = objectName;
		if ((linkedSelect != null) && (linkedSelect.trim().length() > 0)) {
			// linked object name is between parentheses in the display value
			linkedSelect = this.theForm.getItem("join").getDisplayValue();
			linkedSelect = linkedSelect.substring(linkedSelect.indexOf("(") + 1);
			linkedSelect = linkedSelect.substring(0, linkedSelect.indexOf(")"));
			newObjectName = linkedSelect;
		}

		new WinSelectAppProperty(newObjectName, new IStringCallback() {
			public void execute(final String pResult) {
				// Each pick is appended: with "prop" = "A", choosing "B" gives "A,B", and the
				// multi item is then reset from that string to ["A", "B"].
				if(PiePortletProperties.this.theForm.getValue("prop")==null) {
					PiePortletProperties.this.theForm.setValue("prop", pResult);
				}
				else {
					PiePortletProperties.this.theForm.setValue("prop", PiePortletProperties.this.theForm.getValueAsString("prop")+","+pResult);
				}		
				PiePortletProperties.this.theForm.setValue(GROUP_BY_MULTI_ITEM, PiePortletProperties.this.theForm.getValueAsString("prop").split(","));

			}
		});
	}

	/**
	 * Click on the aggProperty
	 */
	protected void doSelectAggProperty() {
		final String objectName = this.theForm.getValueAsString("count");
		if ((objectName == null) || (objectName.trim().length() == 0)) {
			return;
		}

		// Without a function the kind of property needed is unknown, so the picker does not open.
		final String aggFunct = this.theForm.getValueAsString("aggFunc");
		if ((aggFunct == null) || (aggFunct.trim().length() == 0)) {
			return;
		}

		// Any property for the count
		if ("count".equals(aggFunct)) {
			// For "count", any property of the object can be picked.
			new WinSelectAppProperty(objectName, new IStringCallback() {
				public void execute(final String pResult) {
					PiePortletProperties.this.theForm.setValue("aggProp", pResult);
				}
			});
		} else {
			// otherwise numeric elements only
			final CxfGwtRpcDataSource theDS = CxfDSUtils.getDSFactory(objectName).getDS();
			// For any other function, the list is limited by the flags "hideLinkedIds" and
			// "onlyNumeric", and is built from the object's own data source.
			final CxfSelectFieldsDS fieldsDS = new CxfSelectFieldsDS(theDS, "hideLinkedIds", "onlyNumeric");

			new WinSelectField(fieldsDS, new IInitWinSelectFieldAdapter()) {
				@Override
				protected void doSelect() {
					// The chosen name is read from the selected record's "selProperty" attribute,
					// and the window closes itself after storing it.
					final String selectValue = this.fieldsList.getSelectedRecord().getAttribute("selProperty");
					PiePortletProperties.this.theForm.setValue("aggProp", selectValue);
					destroy();
				}
			};
		}
	}

	@Override
	protected Map<String, Object> getProperties() {
		final Map<String, Object> properties = super.getProperties();

		// add filterbuilder
		if (this.filterBuilder != null) {
			// "cond" is only written when a filter builder exists, so with no object selected the
			// key is left out rather than set to null.
			properties.put("cond", this.filterBuilder.getCriteria());
		}

		// Add the colors
		final Map<String,String> colorsMap = new HashMap<String, String>();

		for (final Record record : this.colorsGrid.getDataAsRecordList().toArray()) {
			// Rows missing either a value or a color are skipped; if two rows share a value, the
			// later row wins, so ("A", "red") then ("A", "blue") gives {"A": "blue"}.
			if(record.getAttribute("value")!=null && record.getAttribute("color")!=null) {
				colorsMap.put(record.getAttribute("value"),record.getAttribute("color"));
			}
		}
		// An empty color map is not stored, so "colors" is absent rather than empty when no row is
		// complete.
		if(!colorsMap.isEmpty()) {
			properties.put("colors",colorsMap);
		}
		

		return properties;
	}
}
