/*
 * Builds the edit screen for an override of one property of an object: a general form to pick the
 * object, the property, and the uppercase, required, decimals and default-value settings, plus
 * tabs for validators, a required condition and indexes. When data loads, doOnFormDataLoaded first
 * runs doOnPropertyChanged to set field visibility and fill both grids from the table description,
 * then replaces them with the validators and indexes stored in the record. doBeforeSave flushes
 * pending grid edits, then turns the validator and index rows back into JSON strings in
 * cxsOvr_validators and cxsOvr_indexes. The grids are created inside createForm, so every later
 * handler depends on createForm having run first.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxfNamedFieldsDS;
import com.jalreria.framework.client.business.CxfSelectFieldsDS;
import com.jalreria.framework.client.business.CxfValidatorsDS;
import com.jalreria.framework.client.business.CxsOverridesDS;
import com.jalreria.framework.client.data.CxfHelpSystem;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXPickerIcon;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IRecordCallback;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.listgrid.CXRemoveIconListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.client.widgets.CXTabSet;
import com.jalreria.framework.client.windows.IInitWinSelectFieldAdapter;
import com.jalreria.framework.client.windows.WinSelectAppProperty;
import com.jalreria.framework.client.windows.WinSelectField;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.CxuTableDescInfo;
import com.jalreria.framework.shared.info.CxuTableFieldDescInfo;
import com.jalreria.framework.shared.info.CxuTableIndexDescInfo;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.smartgwt.client.core.Function;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.FormItemIcon;
import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.events.EditCompleteEvent;
import com.smartgwt.client.widgets.grid.events.EditCompleteHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.tab.Tab;

import java.util.ArrayList;
import java.util.List;

//------------------------------------------------------------------------------
//
//  DetailViewCxsOverrides : DetailViewObject for CxsOverrides
//
//------------------------------------------------------------------------------
public class DetailViewCxsOverrides extends CxfDetailViewObject {

	/**
	 * Attribute names shared by the indexes data source and the grid columns; the stored JSON uses
	 * the shorter keys "n", "f" and "nn" instead.
	 */
	private static final String INDEX_NON_NULL = "nonNull";

	private static final String INDEX_FIELDS = "fields";

	private static final String INDEX_NAME = "name";

	// Grid validators
	private CXListGrid validatorGrid;

	// Grid index
	private CXListGrid indexesGrid;

	// DS index
	private CxfNamedFieldsDS indexesDS;

	/**
	 * Lets the view framework build this view either on the default override data source or on a
	 * supplied one.
	 */
	public static class Factory implements IDetailViewFactory
	{
		public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler)
		{
			return (new DetailViewCxsOverrides(objID, openMode, initHandler));
		}

		public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler)
		{
			return (new DetailViewCxsOverrides(ds, objID, openMode, initHandler));
		}
	}

	/**
	 * Constructor of class
	 * @param objID
	 * @param openMode
	 * @param initHandler Interface d'initialisation de la vue
	 */
	public DetailViewCxsOverrides(Object objID, int openMode, IDetailViewInit initHandler)
	{
		// Uses the shared CxsOverridesDS instance when no data source is given.
		this(CxsOverridesDS.getInstance(), objID, openMode, initHandler);
	}
        public DetailViewCxsOverrides(CxfGwtRpcDataSource ds , Object objID, int openMode, IDetailViewInit initHandler)
        {
                // Chaine la création du form
                super(ds, objID, openMode, initHandler);
                // Logging is skipped entirely unless it is enabled; listDS is inherited from the
                // superclass.
                if ( CxfClientLog.isLogEnabled() )
                {
                	CxfClientLog.logEvent("CREATE DetailViewObject "+listDS.getCxObjectName(), "end");
                }
        }
//-----------------------------------------------------------------------------
// Form creation
//-----------------------------------------------------------------------------
        @Override
	protected Canvas createForm(int mode, Record theRecord)
	{
    		// Layout is a horizontal layout holding a section stack: a collapsible general section
    		// with the main form, and a headerless section with the tab set.
    		HLayout formLayout = new HLayout();

        		SectionStack sectionStack = new CXSectionStack();
        		SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));

        		firstSection.setResizeable(true);
        		firstSection.setCanCollapse(true);

        		// ___________________________________________________________________________
        		// FIRST SECTION FORM
        		// ___________________________________________________________________________
        		final CXDynamicForm theForm = new CXDynamicForm(listDS, currentVm, mode);
    			theForm.setWidth(400);
	    		theForm.setNumCols(4);
	    		// Four columns: the "*" columns share the remaining width, and the two 100-pixel
	    		// columns hold the narrower cells.
	    		theForm.setColWidths(new Object[]{"*", 100, "*", 100});

	    		//__________________________________________________________________________
	    		// OBJECT
	    		CXComboBoxItem objectItem = CXDynamicForm.createSelectObjectNameItem(listDS, "cxsOvr_objectName");
	    		// Spans the three columns after its title so the object selector fills the row.
	    		objectItem.setColSpan(3);
			// Changing the object clears the property, because the old property may not exist on
			// the new object.
			objectItem.addChangedHandler(new ChangedHandler() {
				public void onChanged(ChangedEvent event) {
					doOnObjectChanged();
				}
			});
	    		//__________________________________________________________________________
	    		// PROPERTY
	    		CXTextItem propertyItem = new CXTextItem(listDS, "cxsOvr_property");
	    		propertyItem.setColSpan(3);
	    		// The property cannot be typed; it is set only through the search picker below,
	    		// which opens doSelectProperty.
	    		propertyItem.setCanEdit(false);

	    		// No picker in view mode, so the property stays read-only there.
	    		if (!isInModeView())
	    		{
				PickerIcon searchPropertyIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler()
				{
					public void onFormItemClick(FormItemIconClickEvent event)
					{
						doSelectProperty();
					}
				});

	    			propertyItem.setIcons(new FormItemIcon[]{searchPropertyIcon});
	    		}
	    		//__________________________________________________________________________
	    		// UPPERCASE
	    		CXSelectItem uppercase = new CXSelectItem(listDS, "cxsOvr_uppercase");
	    		// Options come from the "all.noyes" value map; doOnPropertyChanged writes "1" or
	    		// "0" into this item.
	    		uppercase.setValueMap(CxfTraductClient.getValueMap("all.noyes"));
	    		//__________________________________________________________________________
	    		// REQUIRED
	    		CXSelectItem required  = new CXSelectItem(listDS, "cxsOvr_required");
	    		required.setValueMap(CxfTraductClient.getValueMap("all.noyes"));
	    		//__________________________________________________________________________
	    		// DECIMALS
	    		CXIntegerItem decimals  = new CXIntegerItem(listDS, "cxsOvr_decimals");
	    		decimals.setWidth(100);
	    		//__________________________________________________________________________
	    		// DEFAULT VALUE
	    		CXComboBoxItem defaultValue  = new CXComboBoxItem(listDS, "cxsOvr_defaultValue");
	    		// Offers placeholder tokens as suggestions; as a combo box it still accepts any
	    		// typed value.
	    		defaultValue.setValueMap(new String[] {"${APP:DATE}", "${APP:DATETIME}", "${APP:USER}", "${APP:USERID}"});

	    		// SET ALL FORM FIELDS
	    		theForm.setFields(objectItem, propertyItem, required, decimals, defaultValue, uppercase);

	    		firstSection.addItem(theForm);
        		firstSection.setExpanded(true);

	    		sectionStack.addSection(firstSection);

	    		// Second section (no header) holding the tabs
	    		SectionStackSection secondSection = new SectionStackSection("pas de titre");

	    		// Header hidden so the tab set fills the section directly.
	    		secondSection.setShowHeader(false);
	    		secondSection.setResizeable(true);
	    		secondSection.setCanCollapse(false);

	    		CXTabSet tabSet = new CXTabSet(false);

	    		//__________________________________________________________________________
	    		// VALIDATORS
	    		Tab tabValidator = new Tab(CxfTraductClient.getString("all.validators"));
	    		// The icon handler appends a property placeholder to the edited validator value.
	    		// Example: value "x>" and chosen property "amount" gives "x>${P:amount}". Nothing
	    		// happens when no object is selected, since the property list is built from the
	    		// object name.
	    		validatorGrid = CxfValidatorsDS.createValidatorListGrid(mode, new FormItemClickHandler() {
	    			@Override
	    			public void onFormItemClick(FormItemIconClickEvent event) {
	    				final FormItem item = event.getItem();
					final String objectName = currentVm.getValueAsString("cxsOvr_objectName");

					if ( objectName == null || objectName.trim().length() == 0 ) {
						return ;
					}
					new WinSelectAppProperty(objectName, new IStringCallback() {
						@Override
						public void execute(String property) {
							// Existing text is kept and the token is appended; a null value starts
							// from an empty string.
							StringBuffer newValue = new StringBuffer();
							if (item.getValue() != null) {
								newValue.append(item.getValue().toString());
							}
							newValue.append("${P:").append(property).append("}");
							item.setValue(newValue.toString());
						}
					});
                   	}
                });
           		tabValidator.setPane(validatorGrid);
           		tabSet.addTab(tabValidator);
	    		//__________________________________________________________________________
	    		// REQUIRED CONDITION
	    		Tab tabRequiredCondition = new Tab(CxfTraductClient.getString("all.requiredCondition"));
			CXDynamicForm requiredConditionForm = new CXDynamicForm(listDS, currentVm, mode);
	    		requiredConditionForm.setWidth(500);

			CXTextAreaItem requiredConditionItem = new CXTextAreaItem(listDS, "cxsOvr_requiredCondition");
			requiredConditionItem.setTitle(CxfTraductClient.getString("all.requiredCondition"));
			// Search and help icons are added only in entry mode; otherwise the text area has no
			// icons.
			if (isInModeSaisie())
			{
				PickerIcon searchIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler() {
					public void onFormItemClick(FormItemIconClickEvent event) {
						final FormItem item = event.getItem();
						final String objectName = currentVm.getValueAsString("cxsOvr_objectName");
						if ( objectName == null || objectName.trim().length() == 0 ) {
							return ;
						}
						// Same append logic as the validator grid: picks a property of the
						// selected object and adds "${P:name}" after the current text.
						new WinSelectAppProperty(objectName, new IStringCallback() {
							@Override
							public void execute(String property) {
								StringBuffer newValue = new StringBuffer();
								if (item.getValue() != null) {
									newValue.append(item.getValue().toString());
								}
								newValue.append("${P:").append(property).append("}");
								item.setValue(newValue.toString());
							}
						});
					}
				});

				// Opens the "CX_EVAL" help page, which documents the condition expression syntax.
				PickerIcon helpIcon = new CXPickerIcon(CxfLookConstants.Pickers.HELP, new FormItemClickHandler() {
					@Override
					public void onFormItemClick(FormItemIconClickEvent event) {
						CxfHelpSystem.showHelpPage("CX_EVAL");
					}
				});
				requiredConditionItem.setIcons(new FormItemIcon[]{searchIcon, helpIcon});
			}
			requiredConditionForm.setFields(requiredConditionItem);
           		tabRequiredCondition.setPane(requiredConditionForm);
           		tabSet.addTab(tabRequiredCondition);
	    		//__________________________________________________________________________
	    		// INDEXES
	    		Tab tabIndexes = new Tab(CxfTraductClient.getString("all.indexes"));
           		// Assigns indexesGrid and indexesDS as a side effect, so it must run before the
           		// grid is placed in the tab.
           		createIndexesGrid(mode, theRecord);
	    		tabIndexes.setPane(indexesGrid);
	    		tabSet.addTab(tabIndexes);

	    		//__________________________________________________________________________
	    		// SET TABSET TO MAIN SECTION.
	    		secondSection.addItem(tabSet);
        		secondSection.setExpanded(true);

        		sectionStack.addSection(secondSection);

        		formLayout.addMember(sectionStack);

	    		return (formLayout);
		}

	/**
	 * Creates the indexes grid and its data source.
	 * @param mode
	 * @param theRecord
	 */
	private void createIndexesGrid(int mode, Record theRecord) {
		// A local data source whose records carry the three index attributes name, fields and
		// nonNull.
		indexesDS = new CxfNamedFieldsDS(INDEX_NAME, INDEX_FIELDS, INDEX_NON_NULL);

		indexesGrid = new CXListGrid();
		// Mode 1 makes the grid read-only; the same test below also drops the delete column and
		// the auto-blank-row handler.
		indexesGrid.setCanEdit(mode != 1);
		indexesGrid.setDataSource(indexesDS);
		// Each finished row edit is written straight to indexesDS, which doBeforeSave later reads
		// through the grid.
		indexesGrid.setAutoSaveEdits(true);
		indexesGrid.setAutoFetchData(true);
		// A single click starts editing, so the trailing blank row can be filled in directly.
		indexesGrid.setEditEvent(ListGridEditEvent.CLICK);
		CXTextListField nameCol = new CXTextListField(INDEX_NAME, CxfTraductClient.getString("cxsOverrides.indexName"));
		CXTextListField fieldsCol = new CXTextListField(INDEX_FIELDS, CxfTraductClient.getString("cxsOverrides.indexFields"));
		CXTextListField nonNullCol = new CXTextListField(INDEX_NON_NULL, CxfTraductClient.getString("cxsOverrides.indexNonNull"));
		if ( mode != 1 ) {
			// The delete icon column removes the clicked row from the data source.
			indexesGrid.setFields(new ListGridField[]{nameCol, fieldsCol, nonNullCol, new CXRemoveIconListField("deleteIcon", new IRecordCallback() {
				@Override
				public void execute(Record record)
				{
					indexesGrid.removeData(record);
				}
			})});
			// After any edit, keeps one entry row with a null name at the end. Example: the user
			// types a name into the blank row, no null-name row remains, so a new one is added
			// with a fresh positive id and the grid refetches.
			indexesGrid.addEditCompleteHandler(new EditCompleteHandler() {
				@Override
				public void onEditComplete(EditCompleteEvent event)
				{
					boolean hasEmptyRecord = false;
					for ( Record mappingRecord : indexesGrid.getDataAsRecordList().toArray() )
					{
						if ( mappingRecord.getAttribute(INDEX_NAME) == null )
						{
							hasEmptyRecord = true;
							break;
						}
					}
					if ( ! hasEmptyRecord )
					{
						indexesDS.addData(CxfClientUtils.generatePositiveId());
						// The grid caches fetched rows, so it must refetch to show the row added
						// to the data source.
						indexesGrid.invalidateCache();
						indexesGrid.markForRedraw();
					}
				}
			});
		}
		else {
			indexesGrid.setFields(new ListGridField[]{nameCol, fieldsCol, nonNullCol});
		}

 	}

	/**
	 * {@inheritDoc}
	 */
    @Override
    protected void doOnFormDataLoaded()
       	{
    		// INIT PROPERTY FIELDS
    		doOnPropertyChanged();

		// INIT VALIDATOR GRID
		if ( currentVm.getValueAsString("cxsOvr_validators") != null ) {
			((CxfValidatorsDS) validatorGrid.getDataSource()).setJSONValidators(currentVm.getValueAsString("cxsOvr_validators"));
			// Refetches so the grid shows the validators just loaded from the stored JSON.
			validatorGrid.invalidateCache();
		}

    		// INIT INDEXES
    		String strJsonIndexes = currentVm.getValueAsString("cxsOvr_indexes");
	 	// Stored indexes replace the rows doOnPropertyChanged above has already filled from the
	 	// table description.
	 	if ( strJsonIndexes != null && ! strJsonIndexes.trim().isEmpty() )
	 	{
	 		// Stored indexes replace the rows from the table description, including the blank
	 		// entry row added there.
	 		indexesDS.clearAllData();
     		String indexName;
     		String indexFields;
     		String indexNonNull;

    			// Expects an array of objects with string values, e.g.
    			// [{"n":"ix1","f":"a,b","nn":"a"}]; parseStrict rejects input that is not valid
    			// JSON.
    			final JSONValue value = JSONParser.parseStrict(strJsonIndexes);
			final JSONArray jsonIndexes = value.isArray();
			for (int i=0; i< jsonIndexes.size(); i++)
			{
				final JSONObject jsonIndex = jsonIndexes.get(i).isObject();
				indexName = jsonIndex.get("n").isString().stringValue();
				indexFields = jsonIndex.get("f").isString().stringValue();
				// "nn" is optional; a missing key becomes a null nonNull attribute.
				indexNonNull = jsonIndex.containsKey("nn") ? jsonIndex.get("nn").isString().stringValue() : null;
				indexesDS.addData(indexName, indexFields, indexNonNull);
			}
	 	}
		if ( !isInModeView() )
		{
			// Outside view mode a blank entry row is appended for new indexes.
			indexesDS.addData(CxfClientUtils.generatePositiveId());
		}
		indexesGrid.invalidateCache();
		indexesGrid.markForRedraw();
    	}

    /**
     * {@inheritDoc}
     */
	@Override
	protected boolean doBeforeSave() {
		// Pending row edits are saved first; the callback resubmits the form so this method runs
		// again with no pending edits. Returning false stops the current save in the meantime.
		// Validators are flushed before indexes, one grid per pass.
		if (validatorGrid.hasChanges()) {
			validatorGrid.saveAllEdits(new Function() {
				@Override
				public void execute() {
					currentVm.submit();
				}
			});
			return false;
		}

		// Same flush-and-resubmit step for the indexes grid, reached only once the validator grid
		// has no pending edits.
		if (indexesGrid.hasChanges()) {
			indexesGrid.saveAllEdits(new Function() {
				@Override
				public void execute() {
					currentVm.submit();
				}
			});
			return false;
		}

		// SAVE VALIDATORS
		CxfValidatorsDS validatorsDS = (CxfValidatorsDS) validatorGrid.getDataSource();
		// Stops the save when any validator row fails validation.
		if (!validatorsDS.validate(false)) {
			return false;
		}
		// Stores the validators as the JSON string the data source builds from the grid rows.
		currentVm.setValue("cxsOvr_validators", validatorsDS.getJSONValidators());

		// SAVE INDEXES
		JSONArray arrIndexes = new JSONArray();
		// Names are stored lowercased so duplicates are found regardless of case: "IX1" followed
		// by "ix1" is rejected.
		List<String> indexNames = new ArrayList<String>();
		for (Record indexRecord : indexesGrid.getDataAsRecordList().toArray())
		{
			String indexName = indexRecord.getAttribute(INDEX_NAME);
			// Rows without a name are skipped, which drops the trailing blank entry row.
			if (indexName == null || indexName.trim().isEmpty()) {
				continue;
			}
			indexName = indexName.trim();
			if (indexNames.contains(indexName.toLowerCase())) {
				CxfClientUtils.say(CxfTraductClient.getString("all.alreadyExists", CxfTraductClient.getString("cxsOverrides.indexName")));
				return false;
			}

			String indexFields = indexRecord.getAttribute(INDEX_FIELDS);
			// A named index must list its fields; otherwise a required-field message is shown and
			// the save stops.
			if (indexFields == null || indexFields.trim().isEmpty()) {
				CxfClientUtils.sayRequiredFields(CxfTraductClient.getString("cxsOverrides.indexFields"));
				return false;
			}
			indexFields = indexFields.trim();
			String indexNonNull = indexRecord.getAttribute(INDEX_NON_NULL);

			JSONObject indexObj = new JSONObject();
			indexObj.put("n", new JSONString(indexName));
			indexObj.put("f", new JSONString(indexFields));
			// "nn" is written only when nonNull has text, matching the optional key read in
			// doOnFormDataLoaded.
			if (indexNonNull != null && !indexNonNull.trim().isEmpty()) {
				indexObj.put("nn", new JSONString(indexNonNull));
			}
			// Setting at the current size appends the object at the end of the array.
			arrIndexes.set(arrIndexes.size(), indexObj);
			indexNames.add(indexName.toLowerCase());
		}
		// The array is stored as one JSON string, in the format doOnFormDataLoaded parses back.
		currentVm.setValue("cxsOvr_indexes", arrIndexes.toString());

		// Only after both grids are serialized does the usual save check run.
		return super.doBeforeSave();
	}

        /**
     	 * Select Object (Reset property)
     	 */
        private void doOnObjectChanged()
        {
		// Sets an empty string rather than clearing, so the property field shows no value after
		// the object changes.
		currentVm.setValue("cxsOvr_property", "");
        }

    	/**
     	 * Select Property.
     	 */
	void doSelectProperty()
	{
		// Without a selected object there is no field list to show, so the picker does nothing.
		final String objectName = currentVm.getValueAsString("cxsOvr_objectName");
		if ( objectName == null || objectName.trim().length() == 0 ) {
			return ;
		}
		// Looks up the selected object's own data source so its fields can be listed.
		final CxfGwtRpcDataSource theDS = CxfDSUtils.getDSFactory(objectName).getDS();

		final CxfSelectFieldsDS fieldsDS = new CxfSelectFieldsDS(theDS, "hideLinkedIds", "tableOnly");
		// The window is subclassed so that selecting a row writes it into this form instead of its
		// default behavior.
		new WinSelectField(fieldsDS, new IInitWinSelectFieldAdapter()) {
			@Override
			protected void doSelect() {
				// GET SELECTED RECORDS AN FILL VALUE
				final String selectValue = fieldsList.getSelectedRecord().getAttribute("selProperty");
				// The selected record's "selProperty" attribute becomes the property value; the
				// settings are then reloaded from that field's description before the window
				// closes.
				currentVm.setValue("cxsOvr_property", selectValue);
				// RESET PROPERTY FIELDS FROM SELECTED PROPERTY
				doOnPropertyChanged();
				// FERME LA FENETRE
				destroy();
			}
		};
	}

      	/**
     	 * Select Property (Reset property).
     	 */
    	void doOnPropertyChanged()
    	{
	    	// Object and property
	    	final String objName = currentVm.getValueAsString("cxsOvr_objectName");
	    	// With no object selected nothing is reset, so visibility and grids keep their current
	    	// state.
	    	if ( objName == null)
	    	{
	    		return;
	    	}
	    	// A missing table description shows a "can not found" message and leaves fields and
	    	// grids unchanged.
	    	final CxuTableDescInfo tableDesc = CxsOverridesDS.getDbTableDesc(objName);
	    	if ( tableDesc == null ) {
	    		CxfClientUtils.say(CxfTraductClient.getString("all.canNotFound", objName));
	    		return;
	    	}
	    	// The field description for the current property drives which settings are shown and
	    	// their initial values.
	    	CxuTableFieldDescInfo fieldDesc = tableDesc.getField(currentVm.getValueAsString("cxsOvr_property"));
        	if ( fieldDesc == null )
        	{
        		// No matching field: all four settings are hidden and are cleared below.
        		currentVm.hideField("cxsOvr_uppercase");
                currentVm.hideField("cxsOvr_required");
                currentVm.hideField("cxsOvr_decimals");
                currentVm.hideField("cxsOvr_defaultValue");
        	}
        	else
        	{
        		// Uppercase applies only to string fields.
        		if ( CxfSharedUtils.DataType.STRING.equals(fieldDesc.getType()) )
        		{
                    currentVm.showField("cxsOvr_uppercase");
        		}
        		else
        		{
                    currentVm.hideField("cxsOvr_uppercase");
        		}
	            currentVm.showField("cxsOvr_required");
        		// Decimals apply only to double fields; required and default value apply to any
        		// field.
        		if ( CxfSharedUtils.DataType.DOUBLE.equals(fieldDesc.getType()) )
        		{
        			currentVm.showField("cxsOvr_decimals");
        		}
        		else
        		{
        			currentVm.hideField("cxsOvr_decimals");
        		}
        		currentVm.showField("cxsOvr_defaultValue");
        		// Flags are written as "1" or "0", the keys of the "all.noyes" value map.
        		currentVm.setValue("cxsOvr_uppercase", fieldDesc.isUppercase() ? "1" : "0");
        		currentVm.setValue("cxsOvr_required", fieldDesc.isRequired()? "1" : "0");
        		currentVm.setValue("cxsOvr_decimals", fieldDesc.getDecimals().intValue());
        		currentVm.setValue("cxsOvr_defaultValue", fieldDesc.getDefaultValue());
        	}
        	// Ignore les champs cachés
        	if ( ! currentVm.getItem("cxsOvr_uppercase").isVisible()) currentVm.clearValue("cxsOvr_uppercase");
        	// Values of hidden items are cleared so settings that do not apply to this field type
        	// are not saved.
        	if ( ! currentVm.getItem("cxsOvr_required").isVisible()) currentVm.clearValue("cxsOvr_required");
        	if ( ! currentVm.getItem("cxsOvr_decimals").isVisible()) currentVm.clearValue("cxsOvr_decimals");
        	if ( ! currentVm.getItem("cxsOvr_defaultValue").isVisible()) currentVm.clearValue("cxsOvr_defaultValue");

        	final CxfValidatorsDS validatorsDS = (CxfValidatorsDS) validatorGrid.getDataSource();
	    	// Validators are reset and then refilled from the field description, so a field
	    	// without validators leaves the grid empty.
	    	validatorsDS.resetValidators();
	    	if ( fieldDesc != null && fieldDesc.getValidators() != null && !fieldDesc.getValidators().isEmpty() )
	    	{
	    		validatorsDS.initFrom(fieldDesc.getValidators());
	    	}
		validatorGrid.invalidateCache();

		// Index rows are rebuilt from the table description, replacing any rows from an earlier
		// property or object.
		indexesDS.clearAllData();
		if ( tableDesc.getIndexes() != null && !tableDesc.getIndexes().isEmpty() )
		{
			for ( CxuTableIndexDescInfo indexDesc : tableDesc.getIndexes() )
			{
				indexesDS.addData(indexDesc.getName(), indexDesc.getFields(), indexDesc.getNotNullFields());
			}
		}
		if ( !isInModeView() )
		{
			// Outside view mode a blank entry row follows the loaded indexes.
			indexesDS.addData(CxfClientUtils.generatePositiveId());
		}
		// Refetch and redraw so the grid shows the rebuilt index rows.
		indexesGrid.invalidateCache();
		indexesGrid.markForRedraw();
    	}
}
