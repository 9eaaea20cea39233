/*
 * Builds the editing screen for one custom attribute record and turns its extra editors into form
 * values before each save. createForm assembles a collapsed parent section, the general form and a
 * tab set whose validator, filter builder, mapping and translation editors are stored in fields.
 * The type select calls onChangeDataType, which enables or disables items, clears the filter
 * builder and rebuilds the visual component choices. doOnFormDataLoaded restores stored validators
 * and criteria into those editors. doBeforeSave writes them back into currentVm as JSON or maps.
 * The later methods dereference the fields without null checks (except validatorGrid in
 * onChangeDataType), so createForm must run first.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxfImportFileDS;
import com.jalreria.framework.client.business.CxfValidatorsDS;
import com.jalreria.framework.client.business.CxsCustomAttributeDS;
import com.jalreria.framework.client.business.CxsCustomFieldDS;
import com.jalreria.framework.client.business.CxsInternationalizationDS;
import com.jalreria.framework.client.business.CxsLangueDS;
import com.jalreria.framework.client.business.CxuDynamicTableDS;
import com.jalreria.framework.client.data.CxfHelpSystem;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXDynamicForm;
import com.jalreria.framework.client.forms.CXPickerIcon;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXSpacerItem;
import com.jalreria.framework.client.forms.CXSpinnerItem;
import com.jalreria.framework.client.forms.CXStaticTextItem;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSRequest;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.gwtrpc.IRecordCallback;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.listgrid.CXFlagListField;
import com.jalreria.framework.client.listgrid.CXRemoveIconListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.views.CxfDetailViewObject;
import com.jalreria.framework.client.views.IDetailViewFactory;
import com.jalreria.framework.client.views.IDetailViewInit;
import com.jalreria.framework.client.widgets.CXListGrid;
import com.jalreria.framework.client.widgets.CXSectionStack;
import com.jalreria.framework.client.widgets.CXTabSet;
import com.jalreria.framework.client.windows.WinSelectAppProperty;
import com.jalreria.framework.shared.CxfSharedUtils;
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
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.FilterBuilder;
import com.smartgwt.client.widgets.form.FormItemValueFormatter;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.FormItemCriteriaFunction;
import com.smartgwt.client.widgets.form.fields.FormItemFunctionContext;
import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;
import com.smartgwt.client.widgets.grid.events.EditCompleteEvent;
import com.smartgwt.client.widgets.grid.events.EditCompleteHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.tab.Tab;

import java.util.HashMap;
import java.util.Map;

/**
 * Detail view whose create, update and delete rights are all limited to admin users. Beyond the
 * main form it keeps five editors whose content is copied into currentVm only in doBeforeSave.
 */
public class DetailViewCxsCustomAttribute extends CxfDetailViewObject
{
    /**
     * Its data source is cast to CxfValidatorsDS in doBeforeSave and doOnFormDataLoaded, so the
     * grid must keep the data source given by createValidatorListGrid.
     */
    private CXListGrid validatorGrid;
    /**
     * One row per language from CxsLangueDS; getTranslationsMap reads it back at save time.
     */
    private CXListGrid translationGrid;
    /**
     * Rows hold a destination name in Col1 and a source name in Col2; only rows with both set are
     * saved.
     */
    private CXListGrid mappingGrid;
    /**
     * Client-side store behind mappingGrid; doBeforeSave reads its cache data directly instead of
     * the grid.
     */
    private CxfImportFileDS mappingDS;
    /**
     * Shared by the foreign object change handler, onChangeDataType, doBeforeSave and
     * doOnFormDataLoaded; each of them may reset its criteria or data source.
     */
    private FilterBuilder filterBuilder;

    /**
     * Factory.
     */
    public static class Factory implements IDetailViewFactory
    {
        @Override
        public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler)
        {
            return new DetailViewCxsCustomAttribute(objID, openMode, initHandler);
        }

        @Override
        public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler)
        {
            return new DetailViewCxsCustomAttribute(ds, objID, openMode, initHandler);
        }
    }

    public DetailViewCxsCustomAttribute(Object objID, int openMode, IDetailViewInit initHandler)
    {
        // Uses the CxsCustomAttributeDS singleton as the data source when none is supplied.
        this(CxsCustomAttributeDS.getInstance(), objID, openMode, initHandler);
    }

    public DetailViewCxsCustomAttribute(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler)
    {
        super(ds, objID, openMode, initHandler);
        // The guard keeps the log message from being built when logging is off.
        if (CxfClientLog.isLogEnabled())
        {
            CxfClientLog.logEvent("CREATE DetailViewObject " + this.listDS.getCxObjectName(), "end");
        }
    }

    /**
     * The minimum popup height; the width minimum below, 775, is larger than the 750 set on the
     * general form.
     */
    @Override
    public int getMinPopupHeight()
    {
        return 550;
    }

    @Override
    public int getMinPopupWidth()
    {
        return 775;
    }

    /**
     * Three sections are stacked: parent details (collapsed), the general form (expanded) and a
     * headerless, resizable section holding the tab set. The tab-building blocks assign
     * filterBuilder, mappingGrid, translationGrid and validatorGrid as a side effect.
     */
    @Override
    protected Canvas createForm(int mode, Record theRecord)
    {
        final HLayout formLayout = new HLayout();
        final SectionStack sectionStack = new CXSectionStack();

        // In view mode the name comes from the record, otherwise from the form values. It is read
        // once here and captured by the picker callbacks below, so a later change of the value is
        // not seen by them.
        final String objectName = (this.isInModeView()) ? theRecord.getAttribute("cxsCua_objectName") : currentVm.getValueAsString("cxsCua_objectName");

        // Shows the translated label followed by the raw name in brackets. For example, a value
        // "cxsFoo" shows as CxfTraductClient.getString("cxsFoo") + " (cxsFoo)". A null value stays
        // null, so an empty field shows nothing.
        FormItemValueFormatter objectNameFormatter = new FormItemValueFormatter()
        {
            @Override
            public String formatValue(Object value, Record record, DynamicForm form, FormItem item)
            {
                if (value == null)
                {
                    return null;
                }

                String objectName = (String) value;
                return CxfTraductClient.getString(objectName) + " (" + objectName + ")";
            }
        };

        {
            SectionStackSection parentSection = new SectionStackSection(CxfTraductClient.getString("all.parent"));
            parentSection.setResizeable(false);
            parentSection.setCanCollapse(true);

            {
                DynamicForm formParent = new CXDynamicForm(listDS, currentVm, mode);
                formParent.setNumCols(4);
                formParent.setColWidths(1, 50, 1, 150);
                formParent.setFields(
                        new CXStaticTextItem(listDS, "cxsCua_id").cxSetAlignRight(),
                        new CXStaticTextItem(listDS, "cxsCua_parentType"),
                        new CXStaticTextItem(listDS, "cxsCua_parentId").cxSetAlignRight(),
                        new CXStaticTextItem(listDS, "cxsCua_parentTitle"));

                // Gives the parent type the same translated-plus-raw display as the object name.
                formParent.getField("cxsCua_parentType").setEditorValueFormatter(objectNameFormatter);
                parentSection.addItem(formParent);
            }

            parentSection.setExpanded(false);
            sectionStack.addSection(parentSection);
        }

        {
            SectionStackSection firstSection = new SectionStackSection(CxfTraductClient.getString("chapitre.generalInfo"));
            firstSection.setResizeable(false);
            firstSection.setCanCollapse(true);

            CXDynamicForm form;

            final CXTextAreaItem formulaItem = new CXTextAreaItem(listDS, "cxsCua_formula", "5");
            // The search and help icons are only added in saisie mode, so in other modes the
            // formula is a plain text area.
            if (this.isInModeSaisie())
            {
                final PickerIcon searchIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler()
                {
                    public void onFormItemClick(FormItemIconClickEvent event)
                    {
                        final FormItem item = event.getItem();

                        // The chosen property is appended as "${P:property}" after any existing
                        // text, never inserted at the cursor. For example, "a+" with property
                        // "qty" becomes "a+${P:qty}".
                        new WinSelectAppProperty(objectName, new IStringCallback()
                        {
                            public void execute(String property)
                            {
                                StringBuffer newValue = new StringBuffer();

                                if (item.getValue() != null)
                                {
                                    newValue.append(item.getValue().toString());
                                }
                                newValue.append("${P:").append(property).append("}");

                                item.setValue(newValue.toString());
                            }
                        });
                    }
                });
                PickerIcon helpIcon = new CXPickerIcon(CxfLookConstants.Pickers.HELP, new FormItemClickHandler()
                {
                    public void onFormItemClick(FormItemIconClickEvent event)
                    {
                        CxfHelpSystem.showHelpPage("CX_EVAL");
                    }
                });

                formulaItem.setIcons(searchIcon, helpIcon);
            }

            // A six-column form; the items below fill the columns in list order, so reordering the
            // list moves items between rows.
            form = new CXDynamicForm(listDS, currentVm, mode);
            form.setWidth(750);
            form.setNumCols(6);
            form.setColWidths("*", 125, "*", 125, 150, 150);

            form.setFields(
                    new CXStaticTextItem(listDS, "cxsCua_objectName", "3"),
                    new CXCheckboxItem(listDS, "cxsCua_unique").cxHideTitle(),
                    new CXCheckboxItem(listDS, "cxsCua_viewInSaisie").cxHideTitle(),

                    new CXTextItem(listDS, "cxsCua_nom", "3"),
                    new CXCheckboxItem(listDS, "cxsCua_required").cxHideTitle(),
                    new CXCheckboxItem(listDS, "cxsCua_editableInSaisie").cxHideTitle(),

                    new CXSelectItem(listDS, "cxsCua_type").cxSetAlignLeft(),
                    CXDynamicForm.createSelectObjectNameItem(listDS, "cxsCua_foreignObject"),
                    new CXCheckboxItem(listDS, "cxsCua_traceIt").cxHideTitle(),

                    new CXCheckboxItem(listDS, "cxsCua_viewInSearch").cxHideTitle(),
                    new CXSelectItem(listDS, "cxsCua_visualComponent"),
                    new CXSelectItem(listDS, "cxsCua_foreignOpenMode").cxSetAlignLeft(),

                    new CXCheckboxItem(listDS, "cxsCua_doNotDuplicate").cxHideTitle(),
                    new CXCheckboxItem(listDS, "cxsCua_viewInUpdateLOT").cxHideTitle(),
                    new CXSpinnerItem(listDS, "cxsCua_decimals").cxSetMin(0),

                    new CXSpinnerItem(listDS, "cxsCua_order").cxSetMin(0),
                    new CXCheckboxItem(listDS, "cxsCua_uppercase").cxHideTitle(),
                    new CXCheckboxItem(listDS, "cxsCua_temCantInventory").cxHideTitle(),

                    new CXSelectItem(listDS, "cxsCua_summaryFunction"),
                    new CXComboBoxItem(listDS, "cxsCua_defaultValue"),
                    new CXSpacerItem(2),

                    formulaItem);

            // This sets the editor formatter only, so the bracketed label applies when the item is
            // shown for editing.
            form.getField("cxsCua_objectName").setEditorValueFormatter(objectNameFormatter);
            // The value is shown as the translation of "composant." followed by the stored value.
            form.getField("cxsCua_visualComponent").setValueFormatter(new FormItemValueFormatter()
            {
                @Override
                public String formatValue(Object value, Record record, DynamicForm form, FormItem item)
                {
                    return CxfTraductClient.getString("composant." + value);
                }
            });
            // A user change passes true, so onChangeDataType also resets the decimals and summary
            // function values.
            form.getItem("cxsCua_type").addChangedHandler(new ChangedHandler()
            {
                public void onChanged(ChangedEvent event)
                {
                    onChangeDataType(true);
                }
            });
            // Criteria are cleared in both branches, so no condition built for a previous object
            // is kept. A null choice disables the builder. Otherwise the builder's fields come
            // from the foreign object's data source, or from this view's data source when no
            // factory is found.
            form.getItem("cxsCua_foreignObject").addChangedHandler(new ChangedHandler()
            {
                public void onChanged(ChangedEvent event)
                {
                    if (event.getValue() == null)
                    {
                        filterBuilder.setDisabled(true);
                        filterBuilder.clearCriteria();
                    }
                    else
                    {
                        filterBuilder.setDisabled(false);
                        filterBuilder.clearCriteria();

                        IDSFactory foreignDSFactory = CxfDSUtils.getDSFactory((String) event.getValue());
                        if (foreignDSFactory != null)
                        {
                            CXDynamicForm.setFilterBuilderDS(filterBuilder, foreignDSFactory.getDS());
                        }
                        else
                        {
                            CXDynamicForm.setFilterBuilderDS(filterBuilder, listDS);
                        }
                    }
                }
            });
            // Decimals can't be typed here; onChangeDataType sets the value (2 for DOUBLE, 0
            // otherwise) when the user changes the type.
            form.getItem("cxsCua_decimals").setCanEdit(false);

            firstSection.addItem(form);
            firstSection.setExpanded(true);
            sectionStack.addSection(firstSection);
        }
        {
            // The header is hidden, so this title is never displayed.
            SectionStackSection secondSection = new SectionStackSection("pas de titre");
            secondSection.setShowHeader(false);
            secondSection.setResizeable(true);
            secondSection.setCanCollapse(false);

            CXTabSet tabSet = new CXTabSet(false);

            {
                Tab tabValidator = new Tab(CxfTraductClient.getString("all.validators"));

                // The click handler is used for the grid's picker icon and appends "${P:property}"
                // to the edited value, as the formula picker does.
                validatorGrid = CxfValidatorsDS.createValidatorListGrid(mode,
                        new FormItemClickHandler()
                        {
                            @Override
                            public void onFormItemClick(FormItemIconClickEvent event)
                            {
                                final FormItem item = event.getItem();

                                new WinSelectAppProperty(objectName, new IStringCallback()
                                {
                                    public void execute(String property)
                                    {
                                        StringBuffer newValue = new StringBuffer();

                                        if (item.getValue() != null)
                                        {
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
            }
            {
                Tab tabRequiredCondition = new Tab(CxfTraductClient.getString("all.requiredCondition"));

                DynamicForm requiredConditionForm = new CXDynamicForm(listDS, currentVm, mode);
                requiredConditionForm.setWidth(500);
                CXTextAreaItem requiredConditionItem = new CXTextAreaItem(listDS, "cxsCua_requiredCondition");
                requiredConditionItem.setTitle(CxfTraductClient.getString("all.requiredCondition"));
                // Same icon pair and "${P:...}" append behaviour as the formula item, again only
                // in saisie mode.
                if (this.isInModeSaisie())
                {
                    final PickerIcon searchIcon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler()
                    {
                        @Override
                        public void onFormItemClick(FormItemIconClickEvent event)
                        {
                            final FormItem item = event.getItem();

                            new WinSelectAppProperty(objectName, new IStringCallback()
                            {
                                public void execute(String property)
                                {
                                    StringBuffer newValue = new StringBuffer();

                                    if (item.getValue() != null)
                                    {
                                        newValue.append(item.getValue().toString());
                                    }
                                    newValue.append("${P:").append(property).append("}");

                                    item.setValue(newValue.toString());
                                }
                            });
                        }
                    });
                    PickerIcon helpIcon = new CXPickerIcon(CxfLookConstants.Pickers.HELP, new FormItemClickHandler()
                    {
                        public void onFormItemClick(FormItemIconClickEvent event)
                        {
                            CxfHelpSystem.showHelpPage("CX_EVAL");
                        }
                    });

                    requiredConditionItem.setIcons(searchIcon, helpIcon);
                }

                requiredConditionForm.setFields(requiredConditionItem);
                tabRequiredCondition.setPane(requiredConditionForm);
                tabSet.addTab(tabRequiredCondition);
            }
            {
                Tab tabCriteria = new Tab(CxfTraductClient.getString("cxsCustomField.foreignCriteria"));

                // This assigns filterBuilder, so the next line depends on it having run.
                createFilterBuilder(theRecord);
                tabCriteria.setPane(filterBuilder);
                tabSet.addTab(tabCriteria);
            }
            {
                Tab tabMapping = new Tab(CxfTraductClient.getString("cxsCustomField.foreignMapping"));

                // Assigns mappingGrid and mappingDS, which the tab pane and doBeforeSave use.
                createMappingGrid(mode, theRecord);
                tabMapping.setPane(mappingGrid);
                tabSet.addTab(tabMapping);
            }
            {
                Tab tabTranslation = new Tab(CxfTraductClient.getString("all.translations"));

                // Assigns translationGrid; its rows arrive later from an asynchronous language
                // fetch.
                createTranslationGrid(mode, theRecord);
                tabTranslation.setPane(translationGrid);
                tabSet.addTab(tabTranslation);
            }

            secondSection.addItem(tabSet);
            secondSection.setExpanded(true);
            sectionStack.addSection(secondSection);
        }
        formLayout.addMember(sectionStack);

        return formLayout;
    }

    /**
     * The builder uses the foreign object's data source when the record has one, otherwise this
     * view's data source. A missing factory is handled as in the change handler.
     */
    protected void createFilterBuilder(Record theRecord)
    {
        // A null record, or one without a foreign object, uses this view's data source.
        if (theRecord != null && theRecord.getAttribute("cxsCua_foreignObject") != null)
        {
            IDSFactory foreignDSFactory = CxfDSUtils.getDSFactory(theRecord.getAttribute("cxsCua_foreignObject"));
            CxfGwtRpcDataSource foreignDS = (foreignDSFactory != null) ? foreignDSFactory.getDS() : null;
            if (foreignDS != null)
            {
                filterBuilder = CXDynamicForm.createFilterBuilder(foreignDS);
            }
            else
            {
                filterBuilder = CXDynamicForm.createFilterBuilder(listDS);
            }
        }
        else
        {
            filterBuilder = CXDynamicForm.createFilterBuilder(listDS);
        }
        // The builder takes the remaining width of its tab.
        filterBuilder.setWidth("*");
    }

    /**
     * Rows are loaded from the record's stored mapping with ids 0, 1, 2 and so on in map iteration
     * order. When mode is not 1, a blank row with an id from generateNegativeId is added, and the
     * edit handler adds another whenever none is left. Mode 1 makes the grid read-only and drops
     * the delete column.
     */
    protected void createMappingGrid(int mode, Record theRecord)
    {
        mappingDS = new CxfImportFileDS(2);

        mappingGrid = new CXListGrid();
        mappingGrid.setDataSource(mappingDS);
        mappingGrid.setCanEdit(mode != 1);

        mappingGrid.setEditEvent(ListGridEditEvent.CLICK);
        // Edits start on click and are saved into mappingDS automatically, so doBeforeSave sees
        // them in the cache data.
        mappingGrid.setModalEditing(true);
        mappingGrid.setAutoSaveEdits(true);
        mappingGrid.setAutoFetchData(true);

        CXTextListField destListField = new CXTextListField("Col1", "DESTINATION");
        CXSelectItem destEditor = new CXSelectItem();

        // The function reads cxsCua_foreignObject from currentVm each time it runs, so the
        // destination list follows the current selection. Without a foreign object it filters on
        // cxsCua_id equal to -1; otherwise it filters on cxsCut_id equal to the chosen object.
        destEditor.setPickListFilterCriteriaFunction(new FormItemCriteriaFunction()
        {
            public Criteria getCriteria(FormItemFunctionContext context)
            {
                String strForeignObject = currentVm.getValueAsString("cxsCua_foreignObject");

                if (strForeignObject == null)
                {
                    return new AdvancedCriteria("cxsCua_id", OperatorId.EQUALS, -1);
                }

                return new AdvancedCriteria("cxsCut_id", OperatorId.EQUALS, strForeignObject);
            }
        });
        // Destination choices come from CxsCustomFieldDS; both the display and the stored value
        // are the field name.
        destEditor.setOptionDataSource(CxsCustomFieldDS.getInstance());
        destEditor.setDisplayField("cxsCua_nom");
        destEditor.setValueField("cxsCua_nom");

        destListField.setEditorProperties(destEditor);

        CXTextListField sourceListField = new CXTextListField("Col2", "SOURCE");
        // Source choices are attribute names from this view's data source.
        sourceListField.setOptionDataSource(listDS);
        sourceListField.setDisplayField("cxsCua_nom");
        sourceListField.setValueField("cxsCua_nom");

        if (mode != 1)
        {
            mappingGrid.setFields(destListField, sourceListField, new CXRemoveIconListField("deleteIcon", new IRecordCallback()
            {
                public void execute(Record record)
                {
                    // Removes the row from the client store only; the change reaches the record
                    // through doBeforeSave's serialization.
                    mappingDS.removeData(record);
                }
            }));
        }
        else
        {
            mappingGrid.setFields(destListField, sourceListField);
        }

        // Keep one empty row available for new mappings
        mappingGrid.addEditCompleteHandler(new EditCompleteHandler()
        {
            public void onEditComplete(EditCompleteEvent event)
            {
                // A row counts as empty when either column is null, so a half-filled row also
                // stops a new row being added. For example, after the only row becomes (a, b), no
                // row is empty and a new blank row is added.
                boolean hasEmptyRecord = false;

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
            // Parses the stored JSON mapping into destination-to-source entries. A null result
            // adds no rows.
            Map<String, String> foreignMapping = CxsCustomFieldDS.getForeignMapping(theRecord.getAttribute("cxsCua_foreignMapping"));

            if (foreignMapping != null)
            {
                int i = 0;

                for (Map.Entry<String, String> entry : foreignMapping.entrySet())
                {
                    mappingDS.addData(i++, entry.getKey(), entry.getValue());
                }
            }
        }

        // This row is skipped when saving, because its columns are null.
        if (mode != 1)
        {
            mappingDS.addData(CxfClientUtils.generateNegativeId());
        }
    }

    /**
     * The grid lists every language from CxsLangueDS with its stored translation filled in.
     * Languages without an entry in the record's map show an empty value.
     */
    private void createTranslationGrid(int mode, Record theRecord)
    {
        translationGrid = new CXListGrid();
        translationGrid.setCanEdit(mode != 1);
        translationGrid.setAutoSaveEdits(true);
        translationGrid.setFields(
                new CXFlagListField(listDS, "cxsLan_abreviation"),
                new CXTextListField(listDS, "cxsLan_description", 150, true, false),
                new CXTextListField(CxsInternationalizationDS.getInstance(), "cxsInt_value"));

        translationGrid.setEditEvent(ListGridEditEvent.CLICK);

        // A new record (null) starts from an empty map, so every translation cell is blank.
        final Map<String, String> translationMap = (theRecord == null) ? new HashMap<String, String>() : theRecord.getAttributeAsMap("cxsCua_translations");

        // The fetch is asynchronous, so the grid stays empty until the callback sets its data.
        CxsLangueDS.getInstance().fetchData(null, new CxfDSCallback()
        {
            @Override
            protected void doOnReturnData(Record[] result)
            {
                for (Record record : result)
                {
                    String langueAbr = record.getAttribute("cxsLan_abreviation");
                    // Matching is by language abbreviation, which is also the key
                    // getTranslationsMap writes back.
                    if (translationMap.containsKey(langueAbr))
                    {
                        record.setAttribute("cxsInt_value", translationMap.get(langueAbr));
                    }
                }
                translationGrid.setData(result);
            }
        });
    }

    /*
     * ##########################################################################
     * # Methodes de surcharge pour la gestion des saves
     * ##########################################################################
     */

    @Override
    public boolean canCreate()
    {
        // The same admin check decides create, update and delete.
        return CxfClientUtils.getConnectedUser().isAdmin();
    }

    @Override
    public boolean canUpdate(Record theRecord)
    {
        return CxfClientUtils.getConnectedUser().isAdmin();
    }

    @Override
    public boolean canDelete(Record theRecord)
    {
        return CxfClientUtils.getConnectedUser().isAdmin();
    }

    /**
     * After the framework enters edit mode, the parent title is put back to its initial value, but
     * only when both initial values exist and the parent type still matches.
     */
    @Override
    protected void doEnterEditMode()
    {
        super.doEnterEditMode();

        // Reset of parent title to their original value
        Map<String, Object> initialValues = getInitialValues();
        if (initialValues != null && !initialValues.isEmpty()
        && initialValues.get("cxsCua_parentType") != null
        && initialValues.get("cxsCua_parentTitle") != null
        && initialValues.get("cxsCua_parentType").toString().equals(this.currentVm.getValueAsString("cxsCua_parentType")))
        {
            this.currentVm.setValue("cxsCua_parentTitle", initialValues.get("cxsCua_parentTitle").toString());
        }
    }

    /**
     * Each pass handles at most one grid with unsaved edits, in this order: translations,
     * validators, mapping. Pending edits are saved, the callback submits currentVm again, and
     * false stops the current save. Once no grid has changes, the checks run, the extra editors
     * are serialized into currentVm and the superclass decides.
     */
    @Override
    protected boolean doBeforeSave()
    {
        if (translationGrid.hasChanges())
        {
            translationGrid.saveAllEdits(new Function()
            {
                public void execute()
                {
                    currentVm.submit();
                }
            });
            return false;
        }
        if (validatorGrid.hasChanges())
        {
            validatorGrid.saveAllEdits(new Function()
            {
                public void execute()
                {
                    currentVm.submit();
                }
            });
            return false;
        }
        if (mappingGrid.hasChanges())
        {
            mappingGrid.saveAllEdits(new Function()
            {
                public void execute()
                {
                    currentVm.submit();
                }
            });
            return false;
        }

        final String fieldName = currentVm.getValueAsString("cxsCua_nom");
        final Integer dataType = Integer.parseInt(currentVm.getValueAsString("cxsCua_type"));

        if (currentVm.getValue("cxsCua_formula") != null)
        {
            // A formula starting with "${INCREMENT:" is only accepted for the STRING type. For
            // example, an INTEGER attribute with such a formula shows a message and the save is
            // cancelled.
            if (currentVm.getValueAsString("cxsCua_formula").startsWith("${INCREMENT:") && !CxfSharedUtils.DataType.STRING.equals(dataType))
            {
                CxfClientUtils.say(CxfTraductClient.getString("cxsCustomField.fieldIncrementNotText", fieldName));
                return false;
            }
        }

        // For DOUBLE, commas in the default value become dots, so "3,5" is stored as "3.5".
        if (CxfSharedUtils.DataType.DOUBLE.equals(dataType) && currentVm.getValueAsString("cxsCua_defaultValue") != null)
        {
            String newDefaultValue = CxfClientUtils.replace(currentVm.getValueAsString("cxsCua_defaultValue"), ",", ".");
            currentVm.setValue("cxsCua_defaultValue", newDefaultValue);
        }

        // A FILE attribute can't be saved without a foreign object.
        if (CxfSharedUtils.DataType.FILE.equals(Integer.parseInt(this.currentVm.getValueAsString("cxsCua_type")))
        && this.currentVm.getValue("cxsCua_foreignObject") == null)
        {
            CxfClientUtils.say(CxfTraductClient.getString("cxsCustomField.noTableSelected"));
            return false;
        }

        // Only FILE attributes with mapping rows keep a mapping; any other case stores null.
        // Complete rows become {"d": destination, "s": source}. arrayIndex counts only kept rows,
        // so skipped rows leave no gaps. For example, rows (name, col) and a blank row give
        // [{"d":"name","s":"col"}].
        if (CxfSharedUtils.DataType.FILE.equals(Integer.parseInt(currentVm.getValueAsString("cxsCua_type"))) && mappingDS.getNumberOfRecords() > 0)
        {
            int arrayIndex = 0;
            JSONArray array = new JSONArray();

            for (Record mappingRecord : mappingDS.getCacheData())
            {
                if (mappingRecord.getAttribute("Col1") != null && mappingRecord.getAttribute("Col2") != null)
                {
                    JSONObject jsonMapping = new JSONObject();

                    jsonMapping.put("d", new JSONString(mappingRecord.getAttribute("Col1")));
                    jsonMapping.put("s", new JSONString(mappingRecord.getAttribute("Col2")));

                    array.set(arrayIndex++, jsonMapping);
                }
            }

            currentVm.setValue("cxsCua_foreignMapping", array.toString());
        }
        else
        {
            currentVm.setValue("cxsCua_foreignMapping", (String) null);
        }

        String visualComponent = currentVm.getValueAsString("cxsCua_visualComponent");
        // The validators must also check the value list when the component is a radio group,
        // select or combo.
        boolean valueListMustBeChecked = "radiogroup".equals(visualComponent) || "select".equals(visualComponent) || "combo".equals(visualComponent);

        CxfValidatorsDS validatorsDS = (CxfValidatorsDS) validatorGrid.getDataSource();
        if (!validatorsDS.validate(valueListMustBeChecked))
        {
            return false;
        }

        // Validators are stored as JSON. Translations are stored as a map from language
        // abbreviation to text, with blanks filled from the attribute name.
        currentVm.setValue("cxsCua_validator", validatorsDS.getJSONValidators());
        currentVm.setValue("cxsCua_translations", getTranslationsMap());

        // Criteria are stored only when the builder is enabled and not empty; otherwise the field
        // is set to null. Conversion uses CxuDynamicTableDS with the foreign object parsed as an
        // integer, so the value must be a numeric string here.
        if (!filterBuilder.isDisabled() && !CxfClientUtils.isCriteriaEmpty(this.filterBuilder.getCriteria()))
        {
            String foreignObject = currentVm.getValueAsString("cxsCua_foreignObject");
            CxfGwtRpcDataSource objectDS = CxuDynamicTableDS.getInstance(Integer.parseInt(foreignObject));
            String serializedFilter = objectDS.getJSONServerCriteriaFromCriteria(filterBuilder.getCriteria());
            currentVm.setValue("cxsCua_foreignCriteria", serializedFilter);
        }
        else
        {
            currentVm.setValue("cxsCua_foreignCriteria", (String) null);
        }

        return super.doBeforeSave();
    }

    @Override
    protected void doSaveNewParams(CxfDSRequest saveOptions)
    {
        // New records ask the server to save translations by sending "<object
        // name>.saveTranslations" = "true". Edits send the same flag below.
        saveOptions.add(this.listDS.getCxObjectName() + "." + "saveTranslations", "true");
    }

    @Override
    protected void doSaveEditParams(CxfDSRequest saveOptions)
    {
        saveOptions.add(this.listDS.getCxObjectName() + "." + "saveTranslations", "true");
    }

    /*
     * ##########################################################################
     * # Methodes utilitaires
     * ##########################################################################
     */

    private synchronized Map<String, String> getTranslationsMap()
    {
        Map<String, String> result = new HashMap<String, String>();

        RecordList dataAsRecordList = translationGrid.getDataAsRecordList();

        for (int i = 0; i < dataAsRecordList.getLength(); i++)
        {
            Record record = dataAsRecordList.get(i);
            String translation = record.getAttribute("cxsInt_value");

            if (translation == null || translation.isEmpty())
            {
                translation = currentVm.getValueAsString("cxsCua_nom");
            }

            result.put(record.getAttribute("cxsLan_abreviation"), translation);
        }

        return result;
    }

    /**
     * A null type is treated as STRING. Items are enabled as follows: decimals only for DOUBLE;
     * summary function for INTEGER and DOUBLE; foreign object, open mode and filter builder only
     * for FILE; trace for every type but FILE. The filter criteria are cleared on every call. When
     * userChanges is true, the decimals and summary values are reset as well.
     */
    private void onChangeDataType(boolean userChanges)
    {
        String stringDataType = currentVm.getValueAsString("cxsCua_type");
        if (stringDataType == null)
        {
            stringDataType = Integer.toString(CxfSharedUtils.DataType.STRING.asInt());
        }

        boolean isIntegerDataType = Integer.toString(CxfSharedUtils.DataType.INTEGER.asInt()).equals(stringDataType);
        boolean isDoubleDataType = Integer.toString(CxfSharedUtils.DataType.DOUBLE.asInt()).equals(stringDataType);
        boolean isFileDataType = Integer.toString(CxfSharedUtils.DataType.FILE.asInt()).equals(stringDataType);
        boolean isImageDataType = Integer.toString(CxfSharedUtils.DataType.IMAGE.asInt()).equals(stringDataType);

        currentVm.getItem("cxsCua_decimals").setDisabled(!isDoubleDataType);
        // Enabled only for INTEGER and DOUBLE.
        currentVm.getItem("cxsCua_summaryFunction").setDisabled(isDoubleDataType || isIntegerDataType ? false : true);

        currentVm.getItem("cxsCua_visualComponent").setValueFormatter(new FormItemValueFormatter()
        {
            @Override
            public String formatValue(Object value, Record record, DynamicForm form, FormItem item)
            {
                return CxfTraductClient.getString("composant." + value);
            }
        });

        currentVm.getItem("cxsCua_traceIt").setDisabled(isFileDataType);

        currentVm.getItem("cxsCua_foreignObject").setDisabled(!isFileDataType);
        currentVm.getItem("cxsCua_foreignOpenMode").setDisabled(!isFileDataType);
        this.filterBuilder.setDisabled(!isFileDataType);
        // Clearing here runs on load too, which is why doOnFormDataLoaded restores stored criteria
        // only after calling this method.
        this.filterBuilder.clearCriteria();

        if (userChanges)
        {
            // DOUBLE gets 2 decimals and every other type gets 0. The summary function is cleared
            // for types that can't use it.
            currentVm.setValue("cxsCua_decimals", isDoubleDataType ? 2 : 0);

            if (!isDoubleDataType && !isIntegerDataType)
            {
                currentVm.setValue("cxsCua_summaryFunction", (String) null);
            }
        }

        if (this.validatorGrid != null)
        {
            // Validators can't be edited for FILE or IMAGE types. The null check allows calls
            // before the grid exists.
            this.validatorGrid.setCanEdit(!(isFileDataType || isImageDataType));
        }

        // The allowed components depend on the type, and options[0] requires the list to have at
        // least one entry.
        String[] options = CxfSharedUtils.DataTypeVisualComposants.getByDataType(stringDataType).getValues();
        currentVm.getItem("cxsCua_visualComponent").invalidateDisplayValueCache();
        currentVm.getItem("cxsCua_visualComponent").setValueMap(options);
        String curOption = currentVm.getValueAsString("cxsCua_visualComponent");
        // The value is reset to the first option, then restored if the previous choice is still
        // allowed. For example, with options [a, b], a current value of b stays b, while c becomes
        // a.
        currentVm.setValue("cxsCua_visualComponent", options[0]);
        if (curOption != null)
        {
            for (String aComp : options)
            {
                if (aComp.equals(curOption))
                {
                    currentVm.setValue("cxsCua_visualComponent", curOption);
                }
            }
        }
        // With fewer than two options there is nothing to choose, so the item is disabled.
        currentVm.getItem("cxsCua_visualComponent").setDisabled(options.length < 2);
    }

    /**
     * In saisie mode the type-dependent state is applied. userChanges is true only for a new
     * record (no id), so stored decimals and summary values of existing records are kept. Outside
     * saisie mode onChangeDataType is not called.
     */
    @Override
    protected void doOnFormDataLoaded()
    {
        if (this.isInModeSaisie())
        {
            boolean isInNewMode = currentVm.getValue("cxsCua_id") == null;
            onChangeDataType(isInNewMode);
        }

        // The stored validator JSON is loaded into the grid's data source, and invalidateCache
        // makes the grid read it again.
        String jsonValidator = this.currentVm.getValueAsString("cxsCua_validator");
        if (jsonValidator != null)
        {
            ((CxfValidatorsDS) this.validatorGrid.getDataSource()).setJSONValidators(jsonValidator);
            this.validatorGrid.invalidateCache();
        }

        // Stored criteria are converted back using the foreign object's data source, or this
        // view's data source when no factory is known, as for the filter builder.
        String jsonForeignCriteria = this.currentVm.getValueAsString("cxsCua_foreignCriteria");
        // This runs after onChangeDataType, so the criteria cleared there are replaced by the
        // stored ones.
        if (jsonForeignCriteria != null)
        {
            String foreignObject = this.currentVm.getValueAsString("cxsCua_foreignObject");
            IDSFactory objectDSFactory = CxfDSUtils.getDSFactory(foreignObject);
            CxfGwtRpcDataSource objectDS = (objectDSFactory != null) ? objectDSFactory.getDS() : listDS;
            AdvancedCriteria clientCriteria = objectDS.getCriteriaFromJSONServerCriteria(jsonForeignCriteria);
            this.filterBuilder.setCriteria(clientCriteria);
        }
    }
}
