/*
 * Builds the properties window for a chart portlet, which has three parts. A form holds the title,
 * height, counted object ("count"), stacked flag and row property. A grid of aggregate columns
 * lists each column's function, property, title and a filter criteria string. A condition filter
 * builder is bound to the chosen object's data source. The constructor fills the grid from the
 * initial "values" list and builds the condition builder when "count" is already set. Choosing
 * another object destroys and rebuilds the shared filterBuilder and clears the columns and the row
 * property. getProperties returns the form values plus "cond" and a "values" list of
 * PortletCrossTabValue read back from the grid.
 */
package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXPickerIcon;
import com.jalreria.framework.client.forms.CXSelectItem;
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
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.FilterBuilder;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.FormItemIcon;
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
import java.util.List;
import java.util.Map;

/**
 * Define a chart portlet properties.<br/>
 *
 */
public class BaseChartPortletProperties extends WinSelectProperties {
	/**
	 * La definition graphique du filtre.
	 */
	private FilterBuilder filterBuilder;
	
	/**
	 * Le conteneur du filtre.
	 */
	private HLayout filterLayout;
	
	/**
	 * La liste des colonnes du r√©sultat.
	 */
	private CXListGrid colsGrid;

	/**
	 * Window for un chart portlet properties.
	 * @param initValues Initial values.
	 * @param callback Callback after window closed.
	 */
	public BaseChartPortletProperties(String title, Integer mode, Map<String, Object> initValues, IMapCallback callback) {
		// The window is created 750 wide and 500 high; the section stack built below is added to
		// it only at the end of the constructor.
		super(title, mode, initValues, callback, 750, 500);
				
		SectionStack sectionStack = new CXSectionStack();
		SectionStackSection colsSection = new SectionStackSection(CxfTraductClient.getString("cxfPortlet.columns"));
		colsSection.setShowHeader(true);
		colsSection.setResizeable(false);
		colsSection.setCanCollapse(true);
		colsSection.setExpanded(true);
		// Display columns
		colsGrid = new CXListGrid() {
			// Only the "restrButton" cell of each row gets a component, a Filter button that opens
			// the criteria editor for that row's record; every other cell returns null and keeps
			// its normal display.
			@Override
			protected Canvas createRecordComponent(final ListGridRecord record, Integer colNum) {
				if ("restrButton".equals(getFieldName(colNum))) {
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
		// Both record-component settings are needed for createRecordComponent to be called per
		// cell, so the Filter button appears in its own column.
		colsGrid.setShowRecordComponents(true);
		colsGrid.setShowRecordComponentsByCell(true);
		colsGrid.setWrapCells(true);
		// Wrapped cells with non-fixed heights let a row grow to show a long criteria string in
		// the filter column.
		colsGrid.setFixedRecordHeights(false);
		// Aggregate function
		CXTextListField aggrFunction = new CXTextListField("aggFunc", CxfTraductClient.getString("cxfPortlet.aggregateFunction"), 100);
		// The function editor must have a value, picked from the summary value map, and starts on
		// "count" for a new row.
		CXSelectItem aggFunctionEditor = new CXSelectItem();
		aggFunctionEditor.setRequired(true);
		aggFunctionEditor.setValueMap(CxfClientUtils.getSummaryValues());
		aggFunctionEditor.setDefaultValue("count");
		aggrFunction.setEditorProperties(aggFunctionEditor); 
		// Aggregate property
		CXTextListField aggrProperty = new CXTextListField("aggProp", CxfTraductClient.getString("cxfPortlet.aggregateProperty"), 200);
		CXTextItem aggrPropertyEditor = new CXTextItem();
		// event.getItem() is the editor item of the row being edited, so the chosen property is
		// written into that cell rather than into the form.
		PickerIcon aggrPropertySearchIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler() {
			public void onFormItemClick(FormItemIconClickEvent event) {
				doSelectColProperty(event.getItem());			
			}
		});
		aggrPropertyEditor.setIcons(new FormItemIcon[]{aggrPropertySearchIcon});
		aggrProperty.setEditorProperties(aggrPropertyEditor);
		// Remove button
		CXRemoveIconListField removeField = new CXRemoveIconListField("delButton", new IRecordCallback() {
			@Override
			public void execute(Record record) {
				// Removing the record from the grid data also drops it from the list getProperties
				// builds.
				colsGrid.removeData(record);
			}
		});
		// Column title
		CXTextListField titleField = new CXTextListField("aggTitle", CxfTraductClient.getString("all.titre"), 200);
		// Filter
		CXTextListField restrCriteria = new CXTextListField("aggCrit", CxfTraductClient.getString("button.filter"), 200);
		// The filter text is read-only in the grid; it changes only through the window opened by
		// the Filter button, which stores it as JSON.
		restrCriteria.setCanEdit(false);
		ListGridField restrButton = new ListGridField("restrButton", " ", 80);
		// Column list
		colsGrid.setFields(new ListGridField[]{aggrFunction, aggrProperty, titleField, restrCriteria, restrButton, removeField});
		colsSection.addItem(colsGrid);
		// "Add Column" button
		CXButton btnAdd = new CXButton(CxfTraductClient.getString("button.addColumn"), new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Opens an empty editable row, so the "count" default of the function editor
				// applies.
				colsGrid.startEditingNew();
			}
		});
		colsSection.addItem(btnAdd);
		// End
		sectionStack.addSection(colsSection);		
		// Set columns
		try {
			// If the cast or any call in the loop throws, loading stops and the rows already added
			// stay in the grid.
			List<PortletCrossTabValue> values = (List<PortletCrossTabValue>)initValues.get("values");
			if (values != null) {
				for (int columnIndex = 0; columnIndex < values.size(); columnIndex++) {
					PortletCrossTabValue valueInfo = values.get(columnIndex);
					ListGridRecord newRecord = new ListGridRecord();
					// The four attributes use the same keys getProperties reads back, so a saved
					// column list round-trips unchanged.
					newRecord.setAttribute("aggFunc", valueInfo.getAggregateFunction());
					newRecord.setAttribute("aggProp", valueInfo.getAggregateProperty());
					newRecord.setAttribute("aggCrit", valueInfo.getAggregateCriteria());
					newRecord.setAttribute("aggTitle", valueInfo.getAggregateTitle());
					colsGrid.addData(newRecord);
				}
			}
		} catch (Exception e) { 	
		}
		// Condition
		SectionStackSection filterSection = new SectionStackSection(CxfTraductClient.getString("all.condition"));
		filterSection.setShowHeader(true);
		filterSection.setResizeable(false);
		filterSection.setCanCollapse(true);
		filterSection.setExpanded(true);
		// filterLayout holds at most one builder at a time, which doDelChangeCountObject swaps
		// out.
		filterLayout = new HLayout();
		filterSection.addItem(filterLayout);
		sectionStack.addSection(filterSection);
		// Init filter
		try {
			// The condition builder is built only when an object name was saved under "count". If
			// an exception occurs before the builder is created, filterBuilder stays null and
			// getProperties adds no "cond".
			String objectName = (String)initValues.get("count");
			if (objectName != null) {
				CxfGwtRpcDataSource objDS = CxfDSUtils.getDSFactory(objectName).getDS();
				filterBuilder = CXDynamicForm.createFilterBuilder(objDS);
				filterLayout.addMember(filterBuilder);
				// Set initial criteria
				AdvancedCriteria initCriteria = (AdvancedCriteria)initValues.get("cond");
				// A saved condition is restored only if present; otherwise the builder starts
				// empty.
				if (initCriteria != null) {
					filterBuilder.setCriteria(initCriteria);
				}
			}
		} catch (Exception err) {
		}
		// Lay out all content in window
		addItem(sectionStack);
	}

	/**
	 * Create the chart properties form.
	 */
	@Override
	protected void doInitForm() {				
		// Object name
		CXComboBoxItem countObjectItem = CXDynamicForm.createSelectObjectNameItem("count", CxfTraductClient.getString("all.objectName"));
		// Both this combo and the row property item span three of the form's six columns.
		countObjectItem.setColSpan(3);
		countObjectItem.addChangedHandler(new ChangedHandler() {
			@Override
			public void onChanged(ChangedEvent event) {
				// Any change of object resets the filter, the column list and the row property
				// through doChangeCountObject.
				doChangeCountObject();
			}
		});
		
		// Row property
		CXTextItem rowPropertyItem = new CXTextItem("rowProp", CxfTraductClient.getString("cxfPortlet.rowProperty"));
		rowPropertyItem.setColSpan(3);
		PickerIcon rowPropertySearchIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler() {
			public void onFormItemClick(FormItemIconClickEvent event) {
				doSelectRowProperty();			
			}
		});
		rowPropertyItem.setIcons(new FormItemIcon[]{rowPropertySearchIcon});
		
		// Height	
		CXIntegerItem heightItem = new CXIntegerItem("height", CxfTraductClient.getString("all.height"));
		heightItem.setValidators(new Validator[]{new CXValidatorInteger(Integer.valueOf(100))});
		heightItem.setWidth(100);
		
		// Lay out fields
		theForm.setWidth(650);
		// Six columns with widths alternating flexible and fixed give room for the spanned items.
		theForm.setNumCols(6);
		theForm.setColWidths(new Object[]{"*",100,"*",150,"*",100});
		theForm.setFields(new CXTextItem("title", CxfTraductClient.getString("all.titre"), "3"), heightItem,
				          countObjectItem, new CXCheckboxItem("stacked", "isStacked"), 
				          rowPropertyItem, new CXSpacerItem(2));
		// Set required
		theForm.getItem("count").setRequired(true);
		theForm.getItem("rowProp").setRequired(true);
		
		// The extension key is this class's name, not getClass(), so subclasses share the same
		// registered extension.
		if (ExtensionViewFactory.exists(BaseChartPortletProperties.class.getName())) {
			ExtensionViewFactory.get(BaseChartPortletProperties.class.getName()).extendWindow(this);
		}
	}
	
	/**
	 * Call when object name change, to change filter and clear column list.
	 */
	protected void doChangeCountObject() {
		// Remove filter
		if (filterBuilder != null) {
			// The old builder is removed and destroyed, and the field is set to null so
			// getProperties never reads criteria from a destroyed builder.
			filterLayout.removeMembers(filterBuilder);
			filterBuilder.markForDestroy();
			filterBuilder = null;
		}
		
		// Clear column list
		colsGrid.setData(new Record[0]);
		// Clear rowProperty
		theForm.getItem("rowProp").setValue("");
		// Create new filter
		String objectName = theForm.getValueAsString("count");
		// If the new name has no data source factory, the method returns early, with columns and
		// row property already cleared and no condition builder, so "cond" is omitted.
		IDSFactory dsFactory = CxfDSUtils.getDSFactory(objectName);
		if (dsFactory == null) {
			return;
		}
		CxfGwtRpcDataSource objDS = dsFactory.getDS();
		filterBuilder = CXDynamicForm.createFilterBuilder(objDS);
		filterLayout.addMember(filterBuilder);
	}
	
	/**
	 * Do select rowProp.
	 */
	protected void doSelectRowProperty() {
		// Properties can only be listed for a chosen object, so nothing opens while "count" is
		// null or blank.
		String objectName = theForm.getValueAsString("count");
		if ((objectName == null) || (objectName.trim().length() == 0)) {
			return;
		}
		
	    // The chosen property name is written straight into the form's "rowProp" field.
	    new WinSelectAppProperty(objectName, new IStringCallback() {					
			@Override
			public void execute(String value) {
				theForm.setValue("rowProp", value);
			}
		});
	}
	
	/**
	 * Do select colProp.
	 */
	protected void doSelectColProperty(final FormItem formItem) {
		// Same guard as for the row property; without an object there is nothing to choose from.
		String objectName = theForm.getValueAsString("count");
		if ((objectName == null) || (objectName.trim().length() == 0)) {
			return;
		}
		
	    // The chosen value goes into the grid editor item passed in, not into theForm.
	    new WinSelectAppProperty(objectName, new IStringCallback() {					
			@Override
			public void execute(String value) {
				formItem.setValue(value);
			}
		});
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected Map<String, Object> getProperties() {
		// Starts from the base class map and adds the condition and the column list to it.
		Map<String, Object> properties = super.getProperties();
		
		// Get the filter
		if (filterBuilder != null) {
			// With no builder, this method adds no "cond" entry.
			properties.put("cond", filterBuilder.getCriteria());
		}
		
		// Get column list
		RecordList recordList = colsGrid.getDataAsRecordList();
		int nbRows = recordList.getLength();
		// Create results
		List<PortletCrossTabValue> values = new ArrayList<PortletCrossTabValue>();
		// Each grid row becomes one PortletCrossTabValue, in grid order. For example, two rows
		// "count"/"id" and "sum"/"amount" give a two-element list; aggCrit stays the JSON string
		// set by changeShowFilter or loaded at start.
		for (int i = 0; i < nbRows; i++) {
			Record colRecord = recordList.get(i);
			PortletCrossTabValue newValue = new PortletCrossTabValue();			
			newValue.setAggregateFunction(colRecord.getAttribute("aggFunc"));
			newValue.setAggregateProperty(colRecord.getAttribute("aggProp"));
			newValue.setAggregateCriteria(colRecord.getAttribute("aggCrit"));
			newValue.setAggregateTitle(colRecord.getAttribute("aggTitle"));
			values.add(newValue);
		}
		// Overwrites any "values" entry the base map may hold.
		properties.put("values", values);
		
		return properties;
	}
	
	/**
	 * Display filter in a new window when the filter button is clicked.
	 */
	private void changeShowFilter(final ListGridRecord record) {
		// The criteria editor needs the object's data source, so the button does nothing until an
		// object is chosen.
		String objectName = theForm.getValueAsString("count");
		
		if ((objectName == null) || (objectName.trim().length() == 0)) {
			return;
		}
		
		// A new builder is created for each click. An existing JSON criteria string on the row is
		// parsed back so the user edits the current filter.
		final FilterBuilder fb = CXDynamicForm.createFilterBuilder(CxfDSUtils.getDSFactory(objectName).getDS());
		if (record.getAttribute("aggCrit") != null) {
			AdvancedCriteria criteria = CxfClientUtils.jsonToCriteria(record.getAttribute("aggCrit"));
			fb.setCriteria(criteria);
		}

		// Open a window to edit criteria
		new WinSelectObject(fb, CxfTraductClient.getString(objectName), 700, 300, new IWinSelect() {
			@Override
			public boolean canSelect() {
				// Selection is always allowed, so an empty filter can be confirmed and clears the
				// column's criteria.
				return true;
			}
			@Override
			public void execute() {
				AdvancedCriteria criteria = fb.getCriteria();
				// Missing or empty criteria store null, meaning no column filter; otherwise the
				// criteria are saved as JSON, the form loaded back on the next click.
				if ((criteria == null) || (criteria.getCriteria() == null) || (criteria.getCriteria().length == 0)) {
					record.setAttribute("aggCrit", (String)null);
				} else {
					String jsonCriteria = CxfClientUtils.criteriaToJSON(criteria);
					record.setAttribute("aggCrit", jsonCriteria);
				}					
				// The row index is looked up from the record each time, since rows may have been
				// added or removed. Both the row and its button cell are refreshed so the new
				// criteria text shows.
				colsGrid.refreshRow(colsGrid.getRecordIndex(record));
				colsGrid.refreshRecordComponent(colsGrid.getRecordIndex(record), colsGrid.getFieldNum("restrButton"));
			}
		});	
	}
}
