/*
 * Provides the popup detail view where one custom field of a custom table is created, viewed or
 * edited. createForm builds a general-information form above a tab set holding a validator grid, a
 * required-condition formula, a filter builder for criteria on the foreign table, a
 * destination/source mapping grid and a per-language translation grid. onChangeDataType enables or
 * disables form items according to the chosen data type. doBeforeSave first flushes any pending
 * grid edits and resubmits, then validates the field and serializes validators, mapping,
 * translations and foreign criteria into the form values. doOnFormDataLoaded restores validators
 * and criteria from the stored JSON after the record loads. The formula pickers open a field
 * chooser backed by a lazily built data source that also lists the fields of linked tables.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxfImportFileDS;
import com.jalreria.framework.client.business.CxfSelectFieldsDS;
import com.jalreria.framework.client.business.CxfValidatorsDS;
import com.jalreria.framework.client.business.CxsCustomFieldDS;
import com.jalreria.framework.client.business.CxsCustomFieldDSClient;
import com.jalreria.framework.client.business.CxsCustomTableDS;
import com.jalreria.framework.client.business.CxsInternationalizationDS;
import com.jalreria.framework.client.business.CxsLangueDS;
import com.jalreria.framework.client.business.CxuDynamicTableDS;
import com.jalreria.framework.client.data.CxfHelpSystem;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXPickerIcon;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceInfo;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSRequest;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IRecordCallback;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.listgrid.CXFlagListField;
import com.jalreria.framework.client.listgrid.CXRemoveIconListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.toolbars.CXToolbarButton;
import com.jalreria.framework.client.toolbars.CXToolbarDetail;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.client.widgets.CXTabSet;
import com.jalreria.framework.client.windows.IInitWinSelectFieldAdapter;
import com.jalreria.framework.client.windows.WinProgressBar;
import com.jalreria.framework.client.windows.WinSelectField;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.smartgwt.client.core.Function;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.RecordList;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.FilterBuilder;
import com.smartgwt.client.widgets.form.FormItemValueFormatter;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.FormItemCriteriaFunction;
import com.smartgwt.client.widgets.form.fields.FormItemFunctionContext;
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

import java.util.HashMap;
import java.util.Map;

/**
 * Detail view (popup window) for the custom fields of custom tables
 */
public class DetailViewCxsCustomField extends CxfDetailViewObject
{
    /**
     * Field chooser data source, built on the first picker click by initFieldsDS and reused
     * afterwards; null until then.
     */
    private CxfSelectFieldsDS fieldsDS;
    private CXListGrid validatorGrid;
    /**
     * Rows come from the language data source, each holding the language abbreviation plus the
     * edited cxsInt_value text read back by getTranslationsMap.
     */
    private CXListGrid translationGrid;
    /**
     * Two-column grid: Col1 is a field of the foreign table (destination), Col2 a field of the
     * current table (source).
     */
    private CXListGrid mappingGrid;
    /**
     * In-memory rows behind mappingGrid; doBeforeSave reads its cache to build the
     * cxsCuf_foreignMapping JSON.
     */
    private CxfImportFileDS mappingDS;
    /**
     * Created by createFilterBuilder before onChangeDataType, the foreign-object handler and
     * doBeforeSave use it, so those all assume it is non-null.
     */
    private FilterBuilder filterBuilder;

    /**
     * Uses the shared custom-field data source as the list data source.
     */
    public DetailViewCxsCustomField(Object objID, int openMode, IDetailViewInit initHandler)
    {
        this(CxsCustomFieldDS.getInstance(), objID, openMode, initHandler);
    }

    public DetailViewCxsCustomField(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler)
    {
        // The parent constructor has already set listDS, so it can be read for the log message.
        super(ds, objID, openMode, initHandler);
        if (CxfClientLog.isLogEnabled())
        {
            CxfClientLog.logEvent("CREATE DetailViewObject " + listDS.getCxObjectName(), "end");
        }
    }

    /**
     * Lets the framework open this view without knowing its concrete class, with or without an
     * explicit data source.
     */
    public static class Factory implements IDetailViewFactory
    {
        public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler)
        {
            return new DetailViewCxsCustomField(objID, openMode, initHandler);
        }

        public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler)
        {
            return new DetailViewCxsCustomField(ds, objID, openMode, initHandler);
        }
    }

    /**
     * Method to handle the creation of the detail view
     */

    @Override
    protected Canvas createForm(int mode, Record theRecord)
    {
        // Layout: a collapsible section with the main form on top, and a header-less section
        // holding the tab set below it.
        HLayout formLayout = new HLayout();

        SectionStack sectionStack = new CXSectionStack();

        SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
        firstSection.setResizeable(false);
        firstSection.setCanCollapse(true);

        // The formula item gets a variable picker and a help icon only in input mode; in other
        // modes it has no icons.
        CXTextAreaItem formula_TBI = new CXTextAreaItem(listDS, "cxsCuf_formula", "5");
        if (isInModeSaisie())
        {
            PickerIcon searchPicker = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler()
            {
                public void onFormItemClick(FormItemIconClickEvent event)
                {
                    final FormItem item = event.getItem();
                    selectVariableInItem(new IStringCallback()
                    {
                        public void execute(String property)
                        {
                            // Appends the chosen variable to the existing text, or uses it alone
                            // when the item is empty, e.g. "A+" plus "B" gives "A+B".
                            item.setValue((item.getValue() != null ) ? item.getValue() + property : property);
                        }
                    });
                }
            });
            PickerIcon help = new CXPickerIcon(CxfLookConstants.Pickers.HELP, new FormItemClickHandler()
            {
                public void onFormItemClick(FormItemIconClickEvent event)
                {
                    CxfHelpSystem.showHelpPage("CX_EVAL");
                }
            });
            formula_TBI.setIcons(new FormItemIcon[] { searchPicker, help });
        }

        CXDynamicForm dynForm_main = new CXDynamicForm(listDS, currentVm, mode);
        dynForm_main.setWidth(600);
        dynForm_main.setNumCols(6);
        // Six columns matching numCols; the fixed 125 and 10 widths separate label/value pairs
        // while the "*" columns share the rest.
        dynForm_main.setColWidths(new Object[] { "*", 125, "*", 125, 10, "*" });

        dynForm_main.setFields(new CXTextItem(listDS, "cxsCuf_nameAPP", "3"), new CXCheckboxItem(listDS, "cxsCuf_unique"), new CXSelectItem(listDS, "cxsCuf_dataTypeAPP"),
                new CXSelectItem(listDS, "cxsCuf_foreignObject", CxsCustomTableDS.getInstance())
                {
                    {
                        // Filters the table choices on the client rather than sending a server
                        // request for each filter change.
                        setFilterLocally(true);
                    }
                },
                new CXCheckboxItem(listDS, "cxsCuf_required"), new CXSelectItem(listDS, "cxsCuf_visualComponent"), new CXSelectItem(listDS, "cxsCuf_foreignOpenMode"),
                new CXCheckboxItem(listDS, "cxsCuf_traceItAPP"), new CXIntegerItem(listDS, "cxsCuf_dataLengthAPP"), new CXCheckboxItem(listDS, "cxsCuf_viewInSaisie"),
                new CXCheckboxItem(listDS, "cxsCuf_doNotDuplicate"), new CXIntegerItem(listDS, "cxsCuf_decimals"), new CXCheckboxItem(listDS, "cxsCuf_editableInSaisie"),
                new CXCheckboxItem(listDS, "cxsCuf_uppercase"), new CXSelectItem(listDS, "cxsCuf_summaryFunction").cxAllowEmptyValue(),
                new CXCheckboxItem(listDS, "cxsCuf_viewInSearch"), new CXCheckboxItem(listDS, "cxsCuf_foreignAuto"), new CXComboBoxItem(listDS, "cxsCuf_defaultValue"),
                new CXCheckboxItem(listDS, "cxsCuf_viewInUpdateLOT"), new CXCheckboxItem(listDS, "cxsCuf_createLOT"), formula_TBI);

        dynForm_main.getItem("cxsCuf_dataTypeAPP").addChangedHandler(new ChangedHandler()
        {
            public void onChanged(ChangedEvent event)
            {
                // Passes true so that decimals, summary function, data length and visual component
                // are reset for the new type.
                onChangeDataType(true);
            }
        });

        dynForm_main.getItem("cxsCuf_foreignObject").addChangedHandler(new ChangedHandler()
        {
            public void onChanged(ChangedEvent event)
            {
                // Clearing the foreign table disables the filter builder; choosing one rebinds it
                // to that table's data source, and in both cases any old criteria are dropped
                // because they refer to the previous table's fields.
                if (event.getValue() == null)
                {
                    filterBuilder.setDisabled(true);
                    filterBuilder.clearCriteria();
                }
                else
                {
                    filterBuilder.setDisabled(false);
                    filterBuilder.clearCriteria();
                    CXDynamicForm.setFilterBuilderDS(filterBuilder, CxuDynamicTableDS.getInstance((Integer) event.getValue()));
                }
            }
        });

        dynForm_main.setAutoHeight();

        CXTabSet tabSet = new CXTabSet(false);

        Tab tabFirst = new Tab(CxfTraductClient.getString("all.validators"));
        // The validator grid's icon uses the same append-a-variable behaviour as the formula
        // picker.
        validatorGrid = CxfValidatorsDS.createValidatorListGrid(mode, new FormItemClickHandler()
        {
            public void onFormItemClick(FormItemIconClickEvent event)
            {
                final FormItem item = event.getItem();
                selectVariableInItem(new IStringCallback()
                {
                    public void execute(String property)
                    {
                        item.setValue((item.getValue() != null ) ? item.getValue() + property : property);
                    }
                });
            }
        });
        tabFirst.setPane(validatorGrid);
        tabSet.addTab(tabFirst);

        Tab tabRequiredCondition = new Tab(CxfTraductClient.getString("all.requiredCondition"));
        CXDynamicForm requiredCondition = new CXDynamicForm(listDS, currentVm, mode);
        requiredCondition.setWidth(500);
        CXTextAreaItem requiredCondition_TBI = new CXTextAreaItem(listDS, "cxsCuf_requiredCondition");
        if (isInModeSaisie())
        {
            PickerIcon searchPicker = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler()
            {
                public void onFormItemClick(FormItemIconClickEvent event)
                {
                    final FormItem item = event.getItem();
                    selectVariableInItem(new IStringCallback()
                    {
                        public void execute(String property)
                        {
                            // Same append rule as the formula item: the selected variable is
                            // concatenated to any existing text.
                            item.setValue((item.getValue() != null ) ? item.getValue() + property : property);
                        }
                    });
                }
            });
            PickerIcon help = new CXPickerIcon(CxfLookConstants.Pickers.HELP, new FormItemClickHandler()
            {
                public void onFormItemClick(FormItemIconClickEvent event)
                {
                    CxfHelpSystem.showHelpPage("CX_EVAL");
                }
            });
            requiredCondition_TBI.setIcons(new FormItemIcon[] { searchPicker, help });
        }
        requiredCondition.setFields(requiredCondition_TBI);
        tabRequiredCondition.setPane(requiredCondition);
        tabSet.addTab(tabRequiredCondition);

        Tab tabFilterBuilder = new Tab(CxfTraductClient.getString("cxsCustomField.foreignCriteria"));
        // Must run before onChangeDataType or the foreign-object handler use filterBuilder, since
        // both call methods on it.
        this.createFilterBuilder(theRecord);
        tabFilterBuilder.setPane(filterBuilder);
        tabSet.addTab(tabFilterBuilder);

        Tab tabMapping = new Tab(CxfTraductClient.getString("cxsCustomField.foreignMapping"));
        // Builds mappingDS and fills it from the record's stored mapping, if any.
        this.createMappingGrid(mode, theRecord);
        tabMapping.setPane(mappingGrid);
        tabSet.addTab(tabMapping);

        Tab tabTranslation = new Tab(CxfTraductClient.getString("all.translations"));
        // Starts an asynchronous language fetch; the grid is filled when it returns.
        this.createTranslationGrid(mode, theRecord);
        tabTranslation.setPane(translationGrid);
        tabSet.addTab(tabTranslation);

        firstSection.addItem(dynForm_main);
        firstSection.setExpanded(true);
        sectionStack.addSection(firstSection);

        // The header is hidden, so this title is never displayed.
        SectionStackSection secondSection = new SectionStackSection("pas de titre");
        secondSection.setShowHeader(false);
        // Resizable so the tab area can take space from the general section.
        secondSection.setResizeable(true);
        secondSection.setCanCollapse(false);
        secondSection.addItem(tabSet);
        secondSection.setExpanded(true);
        sectionStack.addSection(secondSection);

        formLayout.addMember(sectionStack);
        return formLayout;
    }

    /**
     * Adds a recalculate button at the first position before the toolbar's filler; the click calls
     * executeRecalculer for the loaded field.
     */
    @Override
    protected void doExtendToolbarViewButtons(CXToolbarDetail viewToolbar, int positionBeforeFill)
    {
        int position = positionBeforeFill;
        CXToolbarButton tbRecalculer = new CXToolbarButton();
        tbRecalculer.setTitle(CxfTraductClient.getString("button.recalculer"));
        tbRecalculer.setTooltip(CxfTraductClient.getString("button.recalculer"));
        tbRecalculer.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                executeRecalculer();
            }
        });
        tbRecalculer.setShowDisabledIcon(false);
        viewToolbar.addButton(tbRecalculer, position++);
    }

    public int getMinPopupWidth()
    {
        return 700;
    }

    public int getMinPopupHeight()
    {
        return 550;
    }

    /**
     * Builds the foreign-field mapping grid; editing, the delete icon and the trailing blank row
     * are only present when mode is not 1.
     */
    protected void createMappingGrid(int mode, Record theRecord)
    {
        // Rows use the generic columns Col1 and Col2 of this data source.
        this.mappingDS = new CxfImportFileDS(2);
        this.mappingGrid = new CXListGrid();
        this.mappingGrid.setDataSource(this.mappingDS);
        this.mappingGrid.setCanEdit(mode != 1);
        this.mappingGrid.setEditEvent(ListGridEditEvent.CLICK);
        this.mappingGrid.setModalEditing(true);
        this.mappingGrid.setAutoSaveEdits(true);
        this.mappingGrid.setAutoFetchData(true);

        CXTextListField destListField = new CXTextListField("Col1", "DESTINATION");

        CXSelectItem destEditor = new CXSelectItem();
        // Destination choices are fields of the foreign table currently selected in the form,
        // evaluated each time the pick list opens.
        destEditor.setPickListFilterCriteriaFunction(new FormItemCriteriaFunction()
        {
            public Criteria getCriteria(FormItemFunctionContext context)
            {
                String strForeignTableId = currentVm.getValueAsString("cxsCuf_foreignObject");
                // With no foreign table selected the criteria use cxsCuf_id equal to -1 instead of
                // a table filter.
                if (strForeignTableId == null)
                    return new AdvancedCriteria("cxsCuf_id", OperatorId.EQUALS, Integer.valueOf(-1));
                return new AdvancedCriteria("cxsCut_id", OperatorId.EQUALS, Integer.valueOf(strForeignTableId));
            }
        });
        destEditor.setOptionDataSource(CxsCustomFieldDS.getInstance());
        destEditor.setDisplayField("cxsCuf_nameAPP");
        destEditor.setValueField("cxsCuf_nameAPP");
        destListField.setEditorProperties(destEditor);

        CXTextListField sourceListField = new CXTextListField("Col2", "SOURCE");
        // Source values are field names taken from the current table's field data source.
        sourceListField.setOptionDataSource(this.listDS);
        sourceListField.setDisplayField("cxsCuf_nameAPP");
        sourceListField.setValueField("cxsCuf_nameAPP");

        // The remove icon deletes the row straight from mappingDS, so deletions are reflected in
        // the JSON built at save time.
        if (mode != 1)
        {
            this.mappingGrid.setFields(new ListGridField[] {
                    destListField,
                    sourceListField,
                    new CXRemoveIconListField("deleteIcon", new IRecordCallback()
                    {
                        public void execute(Record record)
                        {
                            mappingDS.removeData(record);
                        }
                    }) });
        }
        else
        {
            this.mappingGrid.setFields(new ListGridField[] { destListField, sourceListField });
        }

        this.mappingGrid.addEditCompleteHandler(new EditCompleteHandler()
        {
            public void onEditComplete(EditCompleteEvent event)
            {
                // Add an empty line when none is left
                boolean hasEmptyRecord = false;
                // Any row missing either column counts as the blank entry row; if every row is
                // complete, a new one with a negative id is appended so the user can always add
                // another mapping.
                for (Record mappingRecord : mappingDS.getCacheData())
                {
                    if (mappingRecord.getAttribute("Col1") == null || mappingRecord.getAttribute("Col2") == null)
                    {
                        hasEmptyRecord = true;
                        break;
                    }
                }
                if (!hasEmptyRecord)
                {
                    mappingDS.addData(CxfClientUtils.generateNegativeId());
                }
            }
        });

        if (theRecord != null)
        {
            // The stored JSON is turned into a destination-to-source map; each entry becomes a row
            // with ids 0, 1, 2 and so on in map iteration order.
            Map<String, String> foreignMapping = CxsCustomFieldDS.getForeignMapping(theRecord.getAttribute("cxsCuf_foreignMapping"));
            if (foreignMapping != null)
            {
                int i = 0;
                for (Map.Entry<String, String> fieldEntry : foreignMapping.entrySet())
                {
                    this.mappingDS.addData(Integer.valueOf(i++), fieldEntry.getKey(), fieldEntry.getValue());
                }
            }
        }

        if (mode != 1)
        {
            // One blank row is appended for new entries; negative ids keep it apart from the
            // loaded rows numbered from 0.
            this.mappingDS.addData(CxfClientUtils.generateNegativeId());
        }
    }

    /**
     * Builds the translation grid: one row per language, with only the translation value column
     * editable in practice since the description column is created with its own flags.
     */
    protected void createTranslationGrid(int mode, Record theRecord)
    {
        this.translationGrid = new CXListGrid();
        this.translationGrid.setCanEdit(mode != 1);
        this.translationGrid.setAutoSaveEdits(true);
        this.translationGrid.setFields(new ListGridField[] { new CXFlagListField(listDS, "cxsLan_abreviation"), new CXTextListField(listDS, "cxsLan_description", 150, true, false), new CXTextListField(CxsInternationalizationDS.getInstance(), "cxsInt_value") });
        this.translationGrid.setEditEvent(ListGridEditEvent.CLICK);

        // Final so the fetch callback can read it; empty when the record is null or has no stored
        // translations.
        final Map<String, String> translationMap = new HashMap<>();
        if (theRecord != null && theRecord.getAttribute("cxsCuf_translations") != null)
        {
            translationMap.putAll(theRecord.getAttributeAsMap("cxsCuf_translations"));
        }

        CxsLangueDS.getInstance().fetchData(null, new CxfDSCallback()
        {
            @Override
            protected void doOnReturnData(Record[] result)
            {
                // Merges stored translations into the fetched language records by abbreviation;
                // languages without a stored entry keep an empty value.
                for (Record record : result)
                {
                    String langueAbr = record.getAttribute("cxsLan_abreviation");
                    if (translationMap.containsKey(langueAbr))
                    {
                        record.setAttribute("cxsInt_value", translationMap.get(langueAbr));
                    }
                }
                translationGrid.setData(result);
            }
        });

    }

    /**
     * Binds the filter builder to the foreign table's data source when the record names a nonzero
     * foreign object that resolves to a data source; otherwise listDS is used as a placeholder
     * binding.
     */
    protected void createFilterBuilder(Record theRecord)
    {
        if (theRecord != null && theRecord.getAttribute("cxsCuf_foreignObject") != null
                && !"0".equals(theRecord.getAttribute("cxsCuf_foreignObject")))
        {
            CxuDynamicTableDS foreignDS = CxuDynamicTableDS.getInstance(theRecord.getAttributeAsInt("cxsCuf_foreignObject"));
            if (foreignDS != null)
            {
                this.filterBuilder = CXDynamicForm.createFilterBuilder(foreignDS);
            }
            else
            {
                this.filterBuilder = CXDynamicForm.createFilterBuilder(listDS);
            }
        }
        else
        {
            this.filterBuilder = CXDynamicForm.createFilterBuilder(listDS);
        }
        this.filterBuilder.setWidth("*");
    }

    /**
     * Collects one translation per grid row keyed by language abbreviation; a null or empty
     * translation falls back to the field name, e.g. an empty FR entry for field PRICE yields FR
     * -> PRICE.
     */
    private synchronized Map<String, String> getTranslationsMap()
    {
        Map<String, String> result = new HashMap<>();
        RecordList dataAsRecordList = translationGrid.getDataAsRecordList();
        for (int i = 0; i < dataAsRecordList.getLength(); i++)
        {
            Record record = dataAsRecordList.get(i);
            String translation = record.getAttribute("cxsInt_value");
            if (translation == null || translation.isEmpty())
            {
                translation = currentVm.getValueAsString("cxsCuf_nameAPP");
            }
            result.put(record.getAttribute("cxsLan_abreviation"), translation);
        }

        return result;
    }

    /**
     * On the first call the fields data source is built and the chooser opens in a deferred
     * command; later calls open it at once with the cached data source.
     */
    protected void selectVariableInItem(final IStringCallback selectCallback)
    {
        if (this.fieldsDS != null)
        {
            executeSelectVariable(selectCallback);
            return;
        }

        // Local fields are added synchronously here, while rows for linked tables arrive only when
        // their fetches return, so they may appear after the chooser has opened.
        this.initFieldsDS();

        // The fields of the linked tables are fetched asynchronously
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand()
        {
            public void execute()
            {
                executeSelectVariable(selectCallback);
            }
        });
    }

    /**
     * Opens the field chooser with name, foreign field and foreign table columns; the chosen value
     * goes to selectCallback through the adapter.
     */
    protected void executeSelectVariable(final IStringCallback selectCallback)
    {
        new WinSelectField(fieldsDS, new IInitWinSelectFieldAdapter()
        {
            @Override
            public ListGridField[] getColumns()
            {
                return new ListGridField[] {
                        new ListGridField("name", CxfTraductClient.getString("all.fieldName"), 150),
                        new ListGridField("selTable", CxfTraductClient.getString("cxsCustomField.foreignField"), 150),
                        new ListGridField("selTableTitle", CxfTraductClient.getString("cxsCustomField.foreignObject"), 150) };
            }

            @Override
            public IStringCallback getCallback()
            {
                return selectCallback;
            }
        })
        {
            @Override
            protected void doSelect()
            {
                // When the field is a STRING with a length of "0" and an empty formula, the
                // selected field's length is copied in first, e.g. picking a 30-character field
                // sets cxsCuf_dataLengthAPP to 30.
                boolean isStringDataType = Integer.toString(CxfSharedUtils.DataType.STRING.asInt()).equals(DetailViewCxsCustomField.this.currentVm.getValueAsString("cxsCuf_dataTypeAPP"));
                boolean isZeroLength = "0".equals(DetailViewCxsCustomField.this.currentVm.getValueAsString("cxsCuf_dataLengthAPP"));
                String formulaBefore = DetailViewCxsCustomField.this.currentVm.getValueAsString("cxsCuf_formula");

                if (isStringDataType && isZeroLength && (formulaBefore == null || formulaBefore.length() == 0))
                {
                    DetailViewCxsCustomField.this.currentVm.setValue("cxsCuf_dataLengthAPP", fieldsList.getSelectedRecord().getAttributeAsInt("selLength").intValue());
                }

                // The base selection then delivers the value to the callback.
                super.doSelect();
            }
        };
    }

    /**
     * Fills the chooser with every non-FILE field of the current table, then, for each FILE field,
     * the fields of the table it points to.
     */
    protected void initFieldsDS()
    {
        this.fieldsDS = new CxfSelectFieldsDS();
        int numField = 0;
        // Reads only what the list data source has cached on the client; fields not in that cache
        // are not offered.
        Record[] allFields = listDS.getCacheData();
        for (Record record : allFields)
        {
            if (!CxfSharedUtils.DataType.FILE.equals(record.getAttributeAsInt("cxsCuf_dataTypeAPP")))
            {
                // Local fields are numbered 1..n in cache order, with the same number used as id
                // and as sort value.
                this.fieldsDS.addNewRecord(++numField, record.getAttribute("cxsCuf_nameAPP"), null, null, record
                        .getAttributeAsInt("cxsCuf_dataLengthAPP").intValue(), numField);
            }
        }
        for (Record record : allFields)
        {
            // FILE fields themselves are not listed; each takes the next number as a base for its
            // linked table's rows.
            if (CxfSharedUtils.DataType.FILE.equals(record.getAttributeAsInt("cxsCuf_dataTypeAPP")))
            {
                numField++;
                final String foreignField = record.getAttribute("cxsCuf_nameAPP");
                final Integer tableID = numField;
                CxsCustomTableDS.getInstance().fetchData(new AdvancedCriteria("cxsCut_id", OperatorId.EQUALS, record.getAttributeAsInt("cxsCuf_foreignObject")), new CxfDSCallback()
                {
                    @Override
                    protected void doOnReturnData(Record[] result)
                    {
                        // Only the first returned table record is read; if it has no field list
                        // nothing is added.
                        if (result[0].getAttribute("cxsCut_fields") == null)
                        {
                            return;
                        }
                        Record[] arrLignes = result[0].getAttributeAsRecordArray("cxsCut_fields");
                        String foreignTable = result[0].getAttributeAsString("cxsCut_nomAPP");
                        for (int i = 0; i < arrLignes.length; i++)
                        {
                            Record recordLine = arrLignes[i];
                            // Ids are base * 1000 + position, e.g. fields A (string), B (FILE) and
                            // C (integer) give A=1, C=2, and B's table fields 3000, 3001 and so
                            // on.
                            Integer recID = tableID * 1000 + i;
                            fieldsDS.addNewRecord(recID, recordLine.getAttribute("cxsCuf_nameAPP"), foreignField, foreignTable, recordLine.getAttributeAsInt("cxsCuf_dataLengthAPP").intValue(), recID.intValue());
                        }
                    }
                }, new CxfDSRequest().addGetDetail());
            }
        }
    }

    /**
     * Returns false to stop the save. Pending edits in the validator, translation or mapping grid
     * are saved first, one grid per pass, and the completion callback resubmits the form so this
     * method runs again; only after all grids are clean do the checks and serialization below run.
     */
    @Override
    protected boolean doBeforeSave()
    {
        if (this.validatorGrid.hasChanges())
        {
            this.validatorGrid.saveAllEdits(new Function()
            {
                public void execute()
                {
                    currentVm.submit();
                }
            });
            return false;
        }

        if (this.translationGrid.hasChanges())
        {
            this.translationGrid.saveAllEdits(new Function()
            {
                public void execute()
                {
                    currentVm.submit();
                }
            });
            return false;
        }

        if (this.mappingGrid.hasChanges())
        {
            this.mappingGrid.saveAllEdits(new Function()
            {
                public void execute()
                {
                    currentVm.submit();
                }
            });
            return false;
        }

        // Validation order matters: the first failing rule shows its message and stops, so later
        // rules assume the earlier ones passed.
        String fieldName = currentVm.getValueAsString("cxsCuf_nameAPP");

        // "id" is refused in any letter case.
        if ("id".equalsIgnoreCase(fieldName))
        {
            CxfClientUtils.say(CxfTraductClient.getString("cxsCustomField.fieldNameCannotBeId"));
            return false;
        }

        if (fieldName != null && fieldName.trim().length() > 0)
        {
            // The duplicate check uses only the client cache of the table's fields and ignores
            // case.
            Record[] cacheData = ((CxsCustomFieldDSClient) listDS).getCacheData();
            if (cacheData != null)
            {
                for (Record existRecord : cacheData)
                {
                    if (fieldName.equalsIgnoreCase(existRecord.getAttribute("cxsCuf_nameAPP")))
                    {
                        // A new field, having no id, clashes with any existing name; an existing
                        // field clashes only with a record whose id differs, so matching its own
                        // cached record is allowed.
                        if (currentVm.getValue("cxsCuf_id") == null)
                        {
                            CxfClientUtils.say(CxfTraductClient.getString("cxsCustomField.duplicateFieldName", fieldName));
                            return false;
                        }
                        if (!currentVm.getValueAsString("cxsCuf_id").equalsIgnoreCase(existRecord.getAttribute("cxsCuf_id")))
                        {
                            CxfClientUtils.say(CxfTraductClient.getString("cxsCustomField.duplicateFieldName", fieldName));
                            return false;
                        }
                    }
                }
            }
        }

        // Integer.parseInt throws NumberFormatException on null or non-numeric text, so a data
        // type value must be set before saving.
        Integer dataType = Integer.parseInt(currentVm.getValueAsString("cxsCuf_dataTypeAPP"));
        // A formula starting with ${INCREMENT: is only accepted on STRING fields.
        if (currentVm.getValue("cxsCuf_formula") != null && currentVm.getValueAsString("cxsCuf_formula").startsWith("${INCREMENT:")
                && !CxfSharedUtils.DataType.STRING.equals(dataType))
        {
            CxfClientUtils.say(CxfTraductClient.getString("cxsCustomField.fieldIncrementNotText", fieldName));
            return false;
        }

        // A STRING field needs a positive length; the length value must also be numeric text for
        // the parse to succeed.
        if (CxfSharedUtils.DataType.STRING.equals(dataType) && Integer.parseInt(currentVm.getValueAsString("cxsCuf_dataLengthAPP")) <= 0)
        {
            CxfClientUtils.say(CxfTraductClient.getString("cxsCustomField.stringDataLengthEmpty"));
            return false;
        }

        if (CxfSharedUtils.DataType.DOUBLE.equals(dataType) && currentVm.getValueAsString("cxsCuf_defaultValue") != null)
        {
            // Commas become dots in a DOUBLE default value, e.g. "3,5" is stored as "3.5".
            String newDefaultValue = CxfClientUtils.replace(currentVm.getValueAsString("cxsCuf_defaultValue"), ",", ".");
            currentVm.setValue("cxsCuf_defaultValue", newDefaultValue);
        }

        // A FILE field needs a table actually selected in the foreign-object picker, not just a
        // raw value.
        if( CxfSharedUtils.DataType.FILE.equals(Integer.parseInt(currentVm.getValueAsString("cxsCuf_dataTypeAPP") ) ) &&
            currentVm.getItem("cxsCuf_foreignObject").getSelectedRecord()==null)
        {
            CxfClientUtils.say(CxfTraductClient.getString("cxsCustomField.noTableSelected"));
            return false;
        }

        // Only complete rows are serialized, so the trailing blank row is skipped: rows (CODE,
        // REF) and (null, null) give [{"d":"CODE","s":"REF"}]. Non-FILE fields, or an empty data
        // source, store null.
        if (CxfSharedUtils.DataType.FILE.equals(Integer.parseInt(currentVm.getValueAsString("cxsCuf_dataTypeAPP"))) && mappingDS.getNumberOfRecords() > 0)
        {
            int jsonIndex = 0;
            JSONArray array = new JSONArray();
            for (Record mappingRecord : mappingDS.getCacheData())
            {
                if (mappingRecord.getAttribute("Col1") != null && mappingRecord.getAttribute("Col2") != null)
                {
                    JSONObject jsonMapping = new JSONObject();
                    jsonMapping.put("d", new JSONString(mappingRecord.getAttribute("Col1")));
                    jsonMapping.put("s", new JSONString(mappingRecord.getAttribute("Col2")));
                    array.set(jsonIndex++, jsonMapping);
                }
            }

            currentVm.setValue("cxsCuf_foreignMapping", array.toString());
        }
        else
        {
            currentVm.setValue("cxsCuf_foreignMapping", (String) null);
        }

        String visualComponent = currentVm.getValueAsString("cxsCuf_visualComponent");
        // These components show a list of values, so the validators are checked with that
        // requirement.
        boolean valueListMustBeChecked = "radiogroup".equals(visualComponent) || "select".equals(visualComponent)
                || "combo".equals(visualComponent);

        CxfValidatorsDS validatorsDS = (CxfValidatorsDS) this.validatorGrid.getDataSource();
        if (!validatorsDS.validate(valueListMustBeChecked))
            return false;

        // Validators and translations are copied into the form only after validation succeeded.
        currentVm.setValue("cxsCuf_validator", validatorsDS.getJSONValidators());
        currentVm.setValue("cxsCuf_translations", getTranslationsMap());

        // Criteria are serialized through the foreign table's data source into its server JSON
        // form; a disabled builder or empty criteria stores null.
        if (!this.filterBuilder.isDisabled()
                && !CxfClientUtils.isCriteriaEmpty(this.filterBuilder.getCriteria()))
        {
            String foreignObject = currentVm.getValueAsString("cxsCuf_foreignObject");
            CxfGwtRpcDataSource objectDS = CxuDynamicTableDS.getInstance(Integer.parseInt(foreignObject));
            String serializedFilter = objectDS.getJSONServerCriteriaFromCriteria(this.filterBuilder.getCriteria());
            currentVm.setValue("cxsCuf_foreignCriteria", serializedFilter);
        }
        else
        {
            currentVm.setValue("cxsCuf_foreignCriteria", (String) null);
        }

        // A client-side data source needs a primary key before saving, so a new record gets a
        // generated negative id.
        if ((this.listDS instanceof CxfClientDataSourceInfo) && currentVm.getValue(this.listDS.getCxPKAttribute()) == null)
        {
            currentVm.setValue(this.listDS.getCxPKAttribute(), CxfClientUtils.generateNegativeId().intValue());
        }

        return super.doBeforeSave();
    }

    /**
     * After the record loads, refreshes type-dependent items, then restores the validators and the
     * foreign criteria from their stored JSON.
     */
    @Override
    protected void doOnFormDataLoaded()
    {
        if (isInModeSaisie())
        {
            // Defaults are reset only for a new record, so an existing record keeps its stored
            // decimals, length and summary function.
            boolean isInNewMode = this.currentVm.getValue("cxsCuf_id") == null;
            onChangeDataType(isInNewMode);
        }

        String jsonValidator = currentVm.getValueAsString("cxsCuf_validator");
        if (jsonValidator != null)
        {
            ((CxfValidatorsDS) this.validatorGrid.getDataSource()).setJSONValidators(jsonValidator);
        }

        // Must come after onChangeDataType, which clears the filter builder's criteria.
        String jsonForeignCriteria = currentVm.getValueAsString("cxsCuf_foreignCriteria");
        if (jsonForeignCriteria != null)
        {
            // The stored criteria are read back through the foreign table's data source, so a
            // criteria value implies a numeric foreign object id.
            String foreignObject = currentVm.getValueAsString("cxsCuf_foreignObject");
            CxuDynamicTableDS objectDS = CxuDynamicTableDS.getInstance(Integer.parseInt(foreignObject));
            AdvancedCriteria clientCriteria = objectDS.getCriteriaFromJSONServerCriteria(jsonForeignCriteria);
            this.filterBuilder.setCriteria(clientCriteria);
        }
    }

    /**
     * Switches the form to edit mode and retitles the parent window with the edit title.
     */
    @Override
    protected void doEnterEditMode()
    {
        super.doEnterEditMode();
        this.updateWindowTitle(this.doGetTitreEdit());
    }

    @Override
    protected void doEnterNewMode()
    {
        super.doEnterNewMode();
        this.updateWindowTitle(this.doGetTitreNew());
    }

    /**
     * The filter builder is disabled explicitly because view mode leaves it enabled otherwise; the
     * title becomes the field name.
     */
    @Override
    protected void doEnterViewMode()
    {
        super.doEnterViewMode();
        this.filterBuilder.setDisabled(true);
        this.updateWindowTitle(currentVm.getValueAsString("cxsCuf_nameAPP"));
    }

    /**
     * Sets the window title to "table name : titre", e.g. "Orders : PRICE"; does nothing when the
     * view is not inside a window.
     */
    private void updateWindowTitle(String titre)
    {
        Window parentWindow = CxfClientUtils.getParentWindow(this);
        if (parentWindow != null)
        {
            String tableName = this.currentVm.getValueAsString("cxsCut_nomAPP");
            parentWindow.setTitle(tableName + " : " + titre);
        }
    }

    /**
     * Applies the rules of the current data type to the form. userChanges is true when defaults
     * should be reset, after a type change or for a new record, and false when loaded values must
     * be kept.
     */
    private void onChangeDataType(boolean userChanges)
    {
        String stringDataType = currentVm.getValueAsString("cxsCuf_dataTypeAPP");
        // With no type selected yet, the rules for STRING apply.
        if (stringDataType == null)
            stringDataType = Integer.toString(CxfSharedUtils.DataType.STRING.asInt());

        boolean isStringDataType = Integer.toString(CxfSharedUtils.DataType.STRING.asInt()).equals(stringDataType);
        boolean isIntegerDataType = Integer.toString(CxfSharedUtils.DataType.INTEGER.asInt()).equals(stringDataType);
        boolean isDoubleDataType = Integer.toString(CxfSharedUtils.DataType.DOUBLE.asInt()).equals(stringDataType);
        boolean isFileDataType = Integer.toString(CxfSharedUtils.DataType.FILE.asInt()).equals(stringDataType);
        boolean isImageDataType = Integer.toString(CxfSharedUtils.DataType.IMAGE.asInt()).equals(stringDataType);

        // Length is editable only for STRING, decimals only for DOUBLE, and the summary function
        // only for DOUBLE or INTEGER.
        currentVm.getItem("cxsCuf_dataLengthAPP").setDisabled(!isStringDataType);

        currentVm.getItem("cxsCuf_decimals").setDisabled(!isDoubleDataType);
        currentVm.getItem("cxsCuf_summaryFunction").setDisabled(!isDoubleDataType && !isIntegerDataType);

        // Displays each component code through its translation key, e.g. "select" is shown as the
        // text of "composant.select".
        currentVm.getItem("cxsCuf_visualComponent").setValueFormatter(new FormItemValueFormatter()
        {
            public String formatValue(Object value, Record record, DynamicForm form, FormItem item)
            {
                return CxfTraductClient.getString("composant." + value);
            }
        });

        // The foreign table, open mode, batch creation and filter builder are only usable for FILE
        // fields, and tracing is disabled for them.
        currentVm.getItem("cxsCuf_traceItAPP").setDisabled(isFileDataType);
        currentVm.getItem("cxsCuf_foreignObject").setDisabled(!isFileDataType);
        currentVm.getItem("cxsCuf_foreignOpenMode").setDisabled(!isFileDataType);

        currentVm.getItem("cxsCuf_createLOT").setDisabled(!isFileDataType);
        this.filterBuilder.setDisabled(!isFileDataType);
        // Criteria always drop here because they belong to the previous table binding;
        // doOnFormDataLoaded restores stored ones afterwards.
        this.filterBuilder.clearCriteria();

        if (userChanges)
        {
            // Resets defaults: 2 decimals for DOUBLE and 0 otherwise; non-numeric types lose their
            // summary function; IMAGE gets length 50 and other non-STRING types 0.
            currentVm.setValue("cxsCuf_decimals", isDoubleDataType ? 2 : 0);
            if (!isDoubleDataType && !isIntegerDataType)
            {
                currentVm.setValue("cxsCuf_summaryFunction", (String) null);
            }

            if (!isStringDataType)
            {
                currentVm.setValue("cxsCuf_dataLengthAPP", isImageDataType ? 50 : 0);
            }
        }
        // Guarded because this may run before the validator grid exists; FILE and IMAGE fields get
        // a read-only validator list.
        if (this.validatorGrid != null)
        {
            this.validatorGrid.setCanEdit(!isFileDataType && !isImageDataType);
        }
        String[] options = CxfSharedUtils.DataTypeVisualComposants.getByDataType(stringDataType).getValues();

        // The cached display value is dropped before the value map changes, so the old component's
        // label is not shown again.
        currentVm.getItem("cxsCuf_visualComponent").invalidateDisplayValueCache();
        currentVm.getItem("cxsCuf_visualComponent").setValueMap(options);

        // Read before the reset below, which overwrites it.
        String curOption = currentVm.getValueAsString("cxsCuf_visualComponent");

        // Keep the current component only if it is allowed for the new data type
        currentVm.setValue("cxsCuf_visualComponent", options[0]);
        if (curOption != null)
        {
            for (String option : options)
            {
                if (option.equals(curOption))
                {
                    currentVm.setValue("cxsCuf_visualComponent", curOption);
                }
            }
        }
        // With a single allowed component there is nothing to choose, so the item is disabled.
        currentVm.getItem("cxsCuf_visualComponent").setDisabled(options.length < 2);
    }

    /**
     * Asks the server to recalculate the loaded field's values and shows a progress window until
     * the call succeeds.
     */
    protected void executeRecalculer()
    {

        String progressId = "cxsCustomTable.recalculateField";

        // Uses the id of the loaded detail record, not the current form value.
        Integer fieldId = this.detailRecord.getAttributeAsInt("cxsCuf_id");
        CxsCustomTableDS.getInstance().getServiceAsync().recalculateField(fieldId, new CxfAsyncCallback<Void>(false)
        {
            @Override
            protected void doOnSuccess(Void result)
            {
                WinProgressBar.end();
            }
        });

        // The progress display starts after the asynchronous call is issued; the success callback
        // ends it.
        CxfClientUtils.showWorkProgress(progressId);
    }
}
