/*
 * Builds the detail editor for one table-field record: a general form bound to the shared values
 * manager `currentVm`, plus tabs for validators, a required condition, foreign-table criteria, a
 * foreign-field mapping grid and translations. `createForm` must run first, because it assigns the
 * grids, `mappingDS` and `filterBuilder` that later hooks read. Once data is loaded,
 * `doOnFormDataLoaded` applies the data-type rules through `onChangeDataType` and pushes stored
 * validator and criteria JSON into the widgets. `doBeforeSave` runs the other way: it flushes
 * pending grid edits, checks business rules and writes the grids back into `currentVm` as JSON or
 * maps. Formula-style items can append a field name chosen in a picker whose list `initFieldsDS`
 * builds lazily from the `listDS` cache.
 */
package com.dorvedex.chronolist.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.business.CxfImportFileDS;
import com.jalreria.framework.client.business.CxfSelectFieldsDS;
import com.jalreria.framework.client.business.CxfValidatorsDS;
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
import com.jalreria.framework.shared.CxfSharedUtils.DataType;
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
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.tab.Tab;
import com.dorvedex.chronolist.client.business.CdsTableDS;
import com.dorvedex.chronolist.client.business.CdsTableFieldDS;
import com.dorvedex.chronolist.client.business.CdsTableFieldDSClient;
import com.dorvedex.chronolist.client.business.DynamicTableDS;

import java.util.HashMap;
import java.util.Map;

/**
 * DetailViewObject pour la classe de données <code>CdsTableField</code>.
 */
public class DetailViewCdsTableField extends CxfDetailViewObject {
    // Variables membres
    private CxfSelectFieldsDS fieldsDS;
    /**
     * Main general-information form; `onChangeDataType` enables and disables its items according
     * to the chosen data type.
     */
    private CXDynamicForm dynamicForm;
    /**
     * Validator rows; at save its data source is cast to `CxfValidatorsDS` to validate them and
     * produce their JSON.
     */
    private CXListGrid validatorGrid;
    /**
     * One row per language fetched from `CxsLangueDS`; `getTranslationsMap` reads it back at save.
     */
    private CXListGrid translationGrid;
    /**
     * Grid of destination (`Col1`) and source (`Col2`) field names, editable unless the mode is 1.
     */
    private CXListGrid mappingGrid;
    /**
     * Backs `mappingGrid`; `doBeforeSave` serializes its complete rows to JSON.
     */
    private CxfImportFileDS mappingDS;
    /**
     * Criteria editor for the foreign table; it is bound to a new data source whenever
     * `taf_foreignObject` changes, and disabled for non-FILE types.
     */
    private FilterBuilder filterBuilder;

    /**
     * Construit une nouvelle {@link DetailViewCdsTableField}.
     * 
     * @param objID Identifiant de l'objet à afficher.
     * @param openMode Mode d'ouverture (new, edit ou view).
     * @param initHandler Initialisation de la vue détail.
     */
    public DetailViewCdsTableField(Object objID, int openMode, IDetailViewInit initHandler) {
        // Delegates to the full constructor, using the `CdsTableFieldDS` singleton as the data
        // source.
        this(CdsTableFieldDS.getInstance(), objID, openMode, initHandler);
    }

    /**
     * Construit une nouvelle {@link DetailViewCdsTableField}.
     * 
     * @param ds {@link CxfGwtRpcDataSource} utilisée par cette vue.
     * @param objID Identifiant de l'objet à afficher.
     * @param openMode Mode d'ouverture (new, edit ou view).
     * @param initHandler Initialisation de la vue détail.
     */
    public DetailViewCdsTableField(CxfGwtRpcDataSource ds, Object objID, int openMode, IDetailViewInit initHandler) {
        // The superclass receives the data source; the log line below reads it back through the
        // inherited `listDS`.
        super(ds, objID, openMode, initHandler);
        // The creation is logged only when client logging is enabled, so the string is not built
        // otherwise.
        if (CxfClientLog.isLogEnabled()) {
            CxfClientLog.logEvent(new StringBuilder("CREATE DetailViewObject ").append(listDS.getCxObjectName())
                    .toString(), "end");
        }
    }

    /**
     * Usine à instancier {@link DetailViewCdsTableField}.
     */
    public static class Factory implements IDetailViewFactory {
        /**
         * Each call creates a fresh view; nothing is cached between calls.
         */
        @Override
        public CxfDetailViewObject getDetailView(Object objID, int openMode, IDetailViewInit initHandler) {
            return new DetailViewCdsTableField(objID, openMode, initHandler);
        }

        /**
         * This overload lets the caller supply a different data source instead of the
         * `CdsTableFieldDS` singleton.
         */
        @Override
        public CxfDetailViewObject getDetailView(CxfGwtRpcDataSource ds, Object objID, int openMode,
                IDetailViewInit initHandler) {
            return new DetailViewCdsTableField(ds, objID, openMode, initHandler);
        }
    }

    /**
     * Fixed lower bounds that this view reports for its popup size.
     */
    @Override
    public int getMinPopupWidth() {
        return 700;
    }

    @Override
    public int getMinPopupHeight() {
        return 550;
    }

    /**
     * Builds the whole layout: a collapsible general section holding `dynamicForm`, and a
     * headerless section holding five tabs. It also assigns `dynamicForm`, `validatorGrid`,
     * `filterBuilder`, `mappingGrid`, `mappingDS` and `translationGrid`, which the save and load
     * hooks rely on.
     */
    @Override
    protected Canvas createForm(int mode, Record operationBinding) {
        HLayout formLayout = new HLayout();

        CXSectionStack stack = new CXSectionStack();

        // general information
        SectionStackSection firstSection = new SectionStackSection(CxfTraductClient
                .getString("chapitre.generalInfo"));
        firstSection.setResizeable(false);
        firstSection.setCanCollapse(true);

        CXTextAreaItem formulaItem = new CXTextAreaItem(listDS, "taf_formula", "5");
        // The picker and help icons are added only in entry mode, so read-only views show a plain
        // text area.
        if (isInModeSaisie()) {
            // Opens the field picker and appends the chosen name to the current text. For example,
            // a value of "A+" and a pick of "B" give "A+B"; an empty (null) value gives just "B".
            CXPickerIcon icon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler() {
                public void onFormItemClick(FormItemIconClickEvent event) {
                    final FormItem item = event.getItem();
                    selectVariableInItem(new IStringCallback() {
                        public void execute(String property) {
                            item.setValue(item.getValue() != null ? new StringBuilder(item.getValue().toString()).append(
                                    property).toString() : property);
                        }
                    });
                }
            });

            // Shows the "CX_EVAL" help page, next to the picker.
            CXPickerIcon icon1 = new CXPickerIcon(CxfLookConstants.Pickers.HELP, new FormItemClickHandler() {
                public void onFormItemClick(FormItemIconClickEvent event) {
                    CxfHelpSystem.showHelpPage("CX_EVAL");
                }
            });

            formulaItem.setIcons(new FormItemIcon[] { icon, icon1 });
        }

        // Bound to `currentVm`, so every item below reads from and writes to the shared values
        // manager.
        dynamicForm = new CXDynamicForm(listDS, currentVm, mode);
        dynamicForm.setWidth(600);
        dynamicForm.setNumCols(6);
        // Six column widths for six columns: two narrow 125 columns, a 10 spacer, and three
        // flexible "*" columns.
        dynamicForm.setColWidths(new Object[] { "*", 125, "*", 125, 10, "*" });
        // Items flow into the six-column grid in this order, so moving one shifts the layout of
        // every item after it; `formulaItem` is kept last.
        dynamicForm.setFields(new FormItem[] { new CXTextItem(listDS, "taf_nameAPP", "3"),
                new CXCheckboxItem(listDS, "taf_unique"), new CXSelectItem(listDS, "taf_dataTypeAPP"),

                // Pour les champs de type Table uniquement
                new CXSelectItem(listDS, "taf_foreignObject", CdsTableDS.getInstance()) {
                    {
                        // Filters the table list on the client, against the loaded `CdsTableDS`
                        // records.
                        setFilterLocally(true);
                    }
                }, new CXCheckboxItem(listDS, "taf_required"), new CXSelectItem(listDS, "taf_visualComponent"),

                // Celle-ci aussi
                new CXSelectItem(listDS, "taf_foreignOpenMode"), new CXCheckboxItem(listDS, "taf_traceItAPP"),

                // Celle-ci pour les string uniquement
                new CXIntegerItem(listDS, "taf_dataLengthAPP"), new CXCheckboxItem(listDS, "taf_viewInSaisie"),
                new CXCheckboxItem(listDS, "taf_doNotDuplicate"),

                // Pour Double uniquement
                new CXIntegerItem(listDS, "taf_decimals"), new CXCheckboxItem(listDS, "taf_editableInSaisie"),
                new CXCheckboxItem(listDS, "taf_uppercase"),

                // Pour double et integer
                new CXSelectItem(listDS, "taf_summaryFunction").cxAllowEmptyValue(),
                new CXCheckboxItem(listDS, "taf_viewInSearch"),

                // Pour les tables
                new CXCheckboxItem(listDS, "taf_foreignAuto"),

                new CXComboBoxItem(listDS, "taf_defaultValue"), new CXCheckboxItem(listDS, "taf_viewInUpdateLOT"),
                new CXCheckboxItem(listDS, "taf_createLOT"),

                // A la fin
                formulaItem });

        // handlers
        dynamicForm.getItem("taf_dataTypeAPP").addChangedHandler(new ChangedHandler() {
            // Passing `true` resets decimals, summary function and length to defaults for the new
            // type.
            public void onChanged(ChangedEvent event) {
                onChangeDataType(true);
            }
        });

        dynamicForm.getItem("taf_foreignObject").addChangedHandler(new ChangedHandler() {
            public void onChanged(ChangedEvent event) {
                // Clearing the foreign table disables the criteria editor. Choosing a table
                // rebinds it to that table's `DynamicTableDS`, so the criteria offer that table's
                // fields; old criteria are cleared in both cases.
                if (event.getValue() == null) {
                    filterBuilder.setDisabled(true);
                    filterBuilder.clearCriteria();
                } else {
                    filterBuilder.setDisabled(false);
                    filterBuilder.clearCriteria();
                    // The changed value is cast to `Integer`, so it must arrive as the numeric
                    // table id.
                    CXDynamicForm.setFilterBuilderDS(filterBuilder,
                            DynamicTableDS.getInstance(Integer.valueOf((Integer) event.getValue())));
                }
            }
        });

        // Lets the form grow to fit its items instead of using a fixed height.
        dynamicForm.setAutoHeight();

        CXTabSet tabSet = new CXTabSet(false);

        // validators
        Tab tabValidator = new Tab(CxfTraductClient.getString("all.validators"));
        // Validator editors get the same append-a-field picker as the formula item.
        validatorGrid = CxfValidatorsDS.createValidatorListGrid(mode, new FormItemClickHandler() {
            public void onFormItemClick(FormItemIconClickEvent event) {
                final FormItem item = event.getItem();
                selectVariableInItem(new IStringCallback() {
                    public void execute(String property) {
                        item.setValue(item.getValue() != null ? new StringBuilder(item.getValue().toString()).append(
                                property).toString() : property);
                    }
                });
            }
        });
        tabValidator.setPane(validatorGrid);
        tabSet.addTab(tabValidator);

        // "requiredCondition"
        Tab tabRequiredCondition = new Tab(CxfTraductClient.getString("cdsTableField.requiredCondition"));
        // A second form on the same `currentVm`, so `taf_requiredCondition` is saved with the rest
        // of the record.
        CXDynamicForm requiredConditionForm = new CXDynamicForm(listDS, currentVm, mode);
        requiredConditionForm.setWidth(500);
        CXTextAreaItem requiredConditionItem = new CXTextAreaItem(listDS, "taf_requiredCondition");
        if (isInModeSaisie()) {
            CXPickerIcon icon = new CXPickerIcon(PickerIcon.SEARCH, new FormItemClickHandler() {
                public void onFormItemClick(FormItemIconClickEvent event) {
                    final FormItem item = event.getItem();
                    selectVariableInItem(new IStringCallback() {
                        public void execute(String property) {
                            item.setValue(item.getValue() != null ? new StringBuilder(item.getValue().toString()).append(
                                    property).toString() : property);
                        }
                    });
                }
            });

            CXPickerIcon icon1 = new CXPickerIcon(CxfLookConstants.Pickers.HELP, new FormItemClickHandler() {
                public void onFormItemClick(FormItemIconClickEvent event) {
                    CxfHelpSystem.showHelpPage("CX_EVAL");
                }
            });
            requiredConditionItem.setIcons(new FormItemIcon[] { icon, icon1 });
        }
        requiredConditionForm.setFields(new FormItem[] { requiredConditionItem });
        tabRequiredCondition.setPane(requiredConditionForm);
        tabSet.addTab(tabRequiredCondition);

        // propriétés foreignCriteria
        Tab tabFilter = new Tab(CxfTraductClient.getString("cdsTableField.foreignCriteria"));
        // Must run before `setPane`, because it assigns the `filterBuilder` field used here and by
        // the changed handler on `taf_foreignObject`.
        createFilterBuilder(operationBinding);
        tabFilter.setPane(filterBuilder);
        tabSet.addTab(tabFilter);

        // propriétés foreignMapping
        Tab tabMapping = new Tab(CxfTraductClient.getString("cdsTableField.foreignMapping"));
        // Creates and fills `mappingGrid` and `mappingDS` from the stored `taf_foreignMapping` of
        // `operationBinding`.
        createMappingGrid(mode, operationBinding);
        tabMapping.setPane(mappingGrid);
        tabSet.addTab(tabMapping);

        // translations
        Tab tabTranslation = new Tab(CxfTraductClient.getString("all.translations"));
        // Language rows arrive asynchronously, so this tab fills in after the form is shown.
        createTranslationGrid(mode, operationBinding);
        tabTranslation.setPane(translationGrid);
        tabSet.addTab(tabTranslation);

        firstSection.addItem(dynamicForm);
        firstSection.setExpanded(true);
        stack.addSection(firstSection);

        // sections non titrées
        SectionStackSection secondSection = new SectionStackSection("pas de titre");
        // The header is hidden, so the section title is never displayed.
        secondSection.setShowHeader(false);
        secondSection.setResizeable(true);
        secondSection.setCanCollapse(false);
        secondSection.addItem(tabSet);
        secondSection.setExpanded(true);
        stack.addSection(secondSection);

        formLayout.addMember(stack);

        return formLayout;
    }

    @Override
    protected void doExtendToolbarViewButtons(CXToolbarDetail viewToolbar, int positionBeforeFill) {

        // Each added button takes the next slot, starting at the position before the filler.
        int position = positionBeforeFill;

        CXToolbarButton tbRecalculate = new CXToolbarButton();
        tbRecalculate.setTitle(CxfTraductClient.getString("button.recalculer"));
        tbRecalculate.setTooltip(CxfTraductClient.getString("button.recalculer"));
        tbRecalculate.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Starts a server-side recalculation for the displayed field.
                executeRecalculer();
            }
        });
        tbRecalculate.setShowDisabledIcon(false);
        viewToolbar.addButton(tbRecalculate, position++);
    }

    /**
     * Sets up the mapping grid and fills it from the serialized `taf_foreignMapping`. In editable
     * modes a trailing blank row is kept for new input.
     */
    protected void createMappingGrid(int mode, Record operationBinding) {
        mappingDS = new CxfImportFileDS(2);

        mappingGrid = new CXListGrid();
        mappingGrid.setDataSource(mappingDS);
        // Mode 1 disables editing; the same test decides the remove column and the trailing blank
        // row below.
        mappingGrid.setCanEdit(mode != 1);
        mappingGrid.setEditEvent(ListGridEditEvent.CLICK);
        mappingGrid.setModalEditing(true);
        mappingGrid.setAutoSaveEdits(true);
        mappingGrid.setAutoFetchData(true);

        CXTextListField destListField = new CXTextListField("Col1", "DESTINATION");
        CXSelectItem destEditor = new CXSelectItem();
        // Recomputed each time the picker opens, so it follows the current `taf_foreignObject`.
        // Without a foreign table it filters on `taf_id` = -1 instead of `tab_id`.
        // `Integer.valueOf` throws if the stored id is not numeric.
        destEditor.setPickListFilterCriteriaFunction(new FormItemCriteriaFunction() {
            public Criteria getCriteria(FormItemFunctionContext context) {
                String strForeignTableId = currentVm.getValueAsString("taf_foreignObject");
                if (strForeignTableId == null) {
                    return new AdvancedCriteria("taf_id", OperatorId.EQUALS, Integer.valueOf(-1));
                }
                return new AdvancedCriteria("tab_id", OperatorId.EQUALS, Integer.valueOf(strForeignTableId));
            }
        });
        // Value and display are both `taf_nameAPP`, so `Col1` stores the destination field's name.
        destEditor.setOptionDataSource(CdsTableFieldDS.getInstance());
        destEditor.setDisplayField("taf_nameAPP");
        destEditor.setValueField("taf_nameAPP");
        destListField.setEditorProperties(destEditor);
        CXTextListField sourceListField = new CXTextListField("Col2", "SOURCE");
        // Source choices come from `listDS`, the same data source whose field records this view
        // edits.
        sourceListField.setOptionDataSource(listDS);
        sourceListField.setDisplayField("taf_nameAPP");
        sourceListField.setValueField("taf_nameAPP");
        if (mode != 1) {
            mappingGrid.setFields(new ListGridField[] { destListField, sourceListField,
                    new CXRemoveIconListField("deleteIcon", new IRecordCallback() {
                        public void execute(Record record) {
                            mappingDS.removeData(record);
                        }
                    }) });
        } else {
            mappingGrid.setFields(new ListGridField[] { destListField, sourceListField });
        }
        // After each edit, a new blank row with a generated negative id is appended, unless some
        // row still lacks `Col1` or `Col2`. For example, rows (a,b),(c,null) add nothing, while
        // rows (a,b),(c,d) add one row.
        mappingGrid.addEditCompleteHandler(new EditCompleteHandler() {
            public void onEditComplete(EditCompleteEvent event) {
                boolean hasEmptyRecord = false;
                for (Record mappingRecord : mappingDS.getCacheData()) {
                    if (mappingRecord.getAttribute("Col1") == null || mappingRecord.getAttribute("Col2") == null) {
                        hasEmptyRecord = true;
                        break;
                    }
                }
                if (!hasEmptyRecord) {
                    mappingDS.addData(CxfClientUtils.generateNegativeId(), new String[] {});
                }
            }
        });

        // données
        if (operationBinding != null) {
            // Loaded pairs become rows with ids 0, 1, 2… as key to `Col1` and value to `Col2`; a
            // null map adds no rows.
            String strForeignMapping = operationBinding.getAttribute("taf_foreignMapping");
            Map<String, String> foreignMapping = CxuDynamicTableDS.getForeignMapping(strForeignMapping);
            if (foreignMapping != null) {
                int i = 0;
                for (Map.Entry<String, String> entry : foreignMapping.entrySet()) {
                    mappingDS.addData(i++, new String[] { entry.getKey(), entry.getValue() });
                }
            }
        }

        // Only editable modes get the empty row where the user types a new pair.
        if (mode != 1) {
            // ligne vide
            mappingDS.addData(CxfClientUtils.generateNegativeId(), new String[] {});
        }
    }

    /**
     * Lists every language with the stored translation for this field; the edited values are read
     * back by `getTranslationsMap`.
     */
    protected void createTranslationGrid(int mode, Record theRecord) {
        translationGrid = new CXListGrid();
        translationGrid.setCanEdit(mode != 1);
        translationGrid.setAutoSaveEdits(true);
        translationGrid.setFields(new ListGridField[] { new CXFlagListField(listDS, "cxsLan_abreviation"),
                new CXTextListField(listDS, "cxsLan_description", 150, true, false),
                new CXTextListField(CxsInternationalizationDS.getInstance(), "cxsInt_value") });
        translationGrid.setEditEvent(ListGridEditEvent.CLICK);

        // A new record starts with an empty map; otherwise the map is keyed by language
        // abbreviation.
        final Map<String, String> translationMap = theRecord == null ? new HashMap<String, String>() : theRecord
                .getAttributeAsMap("taf_translations");

        // Null criteria fetch all languages. Each language record gets its translation set on
        // `cxsInt_value` and becomes a grid row directly.
        CxsLangueDS.getInstance().fetchData(null, new CxfDSCallback() {
            @Override
            protected void doOnReturnData(Record[] result) {
                for (Record record : result) {
                    String langueAbr = record.getAttribute("cxsLan_abreviation");
                    if (translationMap.containsKey(langueAbr)) {
                        record.setAttribute("cxsInt_value", translationMap.get(langueAbr));
                    }
                }
                translationGrid.setData(result);
            }
        });
    }

    protected void createFilterBuilder(Record operationBinding) {
        // Binds the builder to the foreign table's data source when the record names one and
        // `DynamicTableDS` knows it. Otherwise it falls back to `listDS`.
        if (operationBinding == null || operationBinding.getAttribute("taf_foreignObject") == null) {
            filterBuilder = CXDynamicForm.createFilterBuilder(listDS);
        } else {
            DynamicTableDS foreignDS = DynamicTableDS.getInstance(operationBinding.getAttributeAsInt("taf_foreignObject"));
            if (foreignDS != null) {
                filterBuilder = CXDynamicForm.createFilterBuilder(foreignDS);
            } else {
                filterBuilder = CXDynamicForm.createFilterBuilder(listDS);
            }
        }
        // Fills the tab's width instead of using a fixed width.
        filterBuilder.setWidth("*");
    }

    /**
     * Builds the language-to-text map saved in `taf_translations`. A blank translation falls back
     * to the field name: with `FR` left blank and name "amount", the entry is `FR`→"amount".
     */
    private synchronized Map<String, String> getTranslationsMap() {
        Map<String, String> result = new HashMap<String, String>();
        RecordList dataAsRecordList = translationGrid.getDataAsRecordList();
        for (int i = 0; i < dataAsRecordList.getLength(); i++) {
            Record record = dataAsRecordList.get(i);
            String translation = record.getAttribute("cxsInt_value");
            if (translation == null || translation.isEmpty()) {
                translation = currentVm.getValueAsString("taf_nameAPP");
            }
            result.put(record.getAttribute("cxsLan_abreviation"), translation);
        }
        return result;
    }

    /**
     * On first use, builds `fieldsDS`, then opens the picker in a deferred command after the
     * current event completes; later calls open it immediately. Foreign-table rows are added
     * whenever their fetches return, independent of this deferred call.
     */
    protected void selectVariableInItem(final IStringCallback selectCallback) {
        if (fieldsDS != null) {
            executeSelectVariable(selectCallback);
        } else {
            initFieldsDS();

            Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                public void execute() {
                    executeSelectVariable(selectCallback);
                }
            });
        }
    }

    protected void executeSelectVariable(final IStringCallback selectCallback) {
        // Opens a picker over `fieldsDS` with name, foreign field and foreign object columns; the
        // chosen name goes to `selectCallback`.
        new WinSelectField(fieldsDS, new IInitWinSelectFieldAdapter() {
            public ListGridField[] getColumns() {
                return new ListGridField[] {
                        new ListGridField("name", CxfTraductClient.getString("all.fieldName"), 150),
                        new ListGridField("selTable", CxfTraductClient.getString("cdsTableField.foreignField"), 150),
                        new ListGridField("selTableTitle", CxfTraductClient.getString("cdsTableField.foreignObject"), 150) };
            }

            public IStringCallback getCallback() {
                return selectCallback;
            }
        }) {
            @Override
            protected void doSelect() {
                // Cas du formula, si on choisit un string avec longueur à 0
                boolean isStringDataType = String.valueOf(DataType.STRING.asInt()).equals(
                        currentVm.getValueAsString("taf_dataTypeAPP"));
                boolean isZeroLength = "0".equals(currentVm.getValueAsString("taf_dataLengthAPP"));
                String formulaBefore = currentVm.getValueAsString("taf_formula");

                if (isStringDataType && isZeroLength && (formulaBefore == null || formulaBefore.length() == 0)) {
                    currentVm.setValue("taf_dataLengthAPP",
                            fieldsList.getSelectedRecord().getAttributeAsInt("selLength").intValue());
                }

                // The superclass hands the selection to the callback, after the length adjustment.
                super.doSelect();
            }
        };
    }

    /**
     * Fills `fieldsDS` in two passes over the `listDS` cache. Non-FILE fields are numbered 1..n
     * immediately; each FILE field then takes the next number and fetches its foreign table.
     */
    protected void initFieldsDS() {
        int recordNo = 0;
        fieldsDS = new CxfSelectFieldsDS();

        for (Record record : listDS.getCacheData()) {
            // Immédiat
            if (!DataType.FILE.equals(record.getAttributeAsInt("taf_dataTypeAPP"))) {
                recordNo++;
                fieldsDS.addNewRecord(recordNo, record.getAttribute("taf_nameAPP"), null, null,
                        record.getAttributeAsInt("taf_dataLengthAPP"), recordNo);
            }
        }

        // Différé
        for (Record record : listDS.getCacheData()) {
            if (DataType.FILE.equals(record.getAttributeAsInt("taf_dataTypeAPP"))) {
                recordNo++;
                final String foreignField = record.getAttribute("taf_nameAPP");
                // Foreign rows get the id `tableID`×1000+index. For example, three plain fields
                // put the first FILE field at 4, so its foreign fields get 4000, 4001 and so on.
                final Integer tableID = recordNo;

                // `addGetDetail` requests the table with its `tab_fields` detail records, which
                // the callback reads.
                CdsTableDS.getInstance().fetchData(
                        new AdvancedCriteria("tab_id", OperatorId.EQUALS, record.getAttributeAsInt("taf_foreignObject")),
                        new CxfDSCallback() {
                            @Override
                            protected void doOnReturnData(Record[] result) {
                                // Only the first result is read; a table without `tab_fields` adds
                                // no rows.
                                if (result[0].getAttribute("tab_fields") == null) {
                                    return;
                                }
                                Record[] arrLignes = result[0].getAttributeAsRecordArray("tab_fields");
                                String foreignTable = result[0].getAttributeAsString("tab_nomAPP");

                                for (int i = 0; i < arrLignes.length; i++) {
                                    Record recordLine = arrLignes[i];

                                    Integer recID = tableID * 1000 + i;
                                    // The local FILE field name and the foreign table name fill
                                    // the picker's foreign columns.
                                    fieldsDS.addNewRecord(recID, recordLine.getAttribute("taf_nameAPP"), foreignField,
                                            foreignTable, recordLine.getAttributeAsInt("taf_dataLengthAPP"), recID);
                                }
                            }
                        }, new CxfDSRequest().addGetDetail());
            }
        }
    }

    /**
     * Runs in passes: if any grid has pending edits, it saves them and resubmits `currentVm` from
     * the callback, returning false now. Only one grid is flushed per pass, in the order
     * validators, translations, mapping. Once no grid has changes, it checks the business rules
     * and serializes the grids into `currentVm`.
     */
    @Override
    protected boolean doBeforeSave() {
        // valider les dataGrid et les ramener dans values manager
        if (validatorGrid.hasChanges()) {
            validatorGrid.saveAllEdits(new Function() {
                @Override
                public void execute() {
                    currentVm.submit();
                }
            });
            return false;
        }

        if (translationGrid.hasChanges()) {
            translationGrid.saveAllEdits(new Function() {
                @Override
                public void execute() {
                    currentVm.submit();
                }
            });
            return false;
        }

        if (mappingGrid.hasChanges()) {
            mappingGrid.saveAllEdits(new Function() {
                @Override
                public void execute() {
                    currentVm.submit();
                }
            });
            return false;
        }

        // validations métier
        String fieldName = currentVm.getValueAsString("taf_nameAPP");
        // "id" is refused in any letter case.
        if ("id".equalsIgnoreCase(fieldName)) {
            CxfClientUtils.say(CxfTraductClient.getString("cdsTableField.fieldNameCannotBeId"));
            return false;
        }

        // A name matching another cached field, case-insensitively, is refused. For a new record
        // (no `taf_id`) any match is refused. When editing id 12, a match with id 12 is itself and
        // passes; a match with id 15 is refused.
        if (fieldName != null && fieldName.trim().length() > 0) {
            Record[] cacheData = ((CdsTableFieldDSClient) listDS).getCacheData();
            if (cacheData != null) {
                for (Record existRecord : cacheData) {
                    if (fieldName.equalsIgnoreCase(existRecord.getAttribute("taf_nameAPP"))) {
                        if (currentVm.getValue("taf_id") == null) {
                            CxfClientUtils.say(CxfTraductClient.getString("cdsTableField.duplicateFieldName", fieldName));
                            return false;
                        }
                        if (!currentVm.getValueAsString("taf_id")
                                .equalsIgnoreCase(existRecord.getAttribute("taf_id"))) {
                            CxfClientUtils.say(CxfTraductClient.getString("cdsTableField.duplicateFieldName", fieldName));
                            return false;
                        }
                    }
                }
            }
        }

        // The data type is parsed as an integer and reused by the numeric checks below.
        Integer dataType = Integer.parseInt(currentVm.getValueAsString("taf_dataTypeAPP"));
        // Formulas starting with "${INCREMENT:" are accepted only for STRING fields.
        if (currentVm.getValue("taf_formula") != null
                && currentVm.getValueAsString("taf_formula").startsWith("${INCREMENT:")
                && !DataType.STRING.equals(dataType)) {
            CxfClientUtils.say(CxfTraductClient.getString("cdsTableField.fieldIncrementNotText", fieldName));
            return false;
        }

        // STRING fields need a length above zero.
        if (DataType.STRING.equals(dataType) && Integer.parseInt(currentVm.getValueAsString("taf_dataLengthAPP")) <= 0) {
            CxfClientUtils.say(CxfTraductClient.getString("cdsTableField.stringDataLengthEmpty"));
            return false;
        }

        // Decimal commas in a DOUBLE default become dots, so "3,5" is stored as "3.5".
        if (DataType.DOUBLE.equals(dataType) && currentVm.getValueAsString("taf_defaultValue") != null) {
            String newDefaultValue = CxfClientUtils.replace(currentVm.getValueAsString("taf_defaultValue"), ",", ".");
            currentVm.setValue("taf_defaultValue", newDefaultValue);
        }

        // A FILE field needs a foreign table chosen in the select item.
        if (DataType.FILE.equals(Integer.parseInt(currentVm.getValueAsString("taf_dataTypeAPP")))
                && currentVm.getItem("taf_foreignObject").getSelectedRecord() == null) {
            CxfClientUtils.say(CxfTraductClient.getString("cdsTableField.noTableSelected"));
            return false;
        }

        // Transformer la table foreignMapping en JSON
        if (DataType.FILE.equals(Integer.parseInt(currentVm.getValueAsString("taf_dataTypeAPP")))
                && mappingDS.getNumberOfRecords() > 0) {
            // Only rows with both columns filled are written, as `{"d":destination,"s":source}`,
            // so the trailing blank row is dropped. For example, one complete pair gives
            // `[{"d":"name","s":"label"}]`; other types or an empty grid store null.
            int arrayIndex = 0;
            JSONArray array = new JSONArray();
            for (Record mappingRecord : mappingDS.getCacheData()) {
                if (mappingRecord.getAttribute("Col1") != null && mappingRecord.getAttribute("Col2") != null) {
                    JSONObject jsonMapping = new JSONObject();
                    jsonMapping.put("d", new JSONString(mappingRecord.getAttribute("Col1")));
                    jsonMapping.put("s", new JSONString(mappingRecord.getAttribute("Col2")));
                    array.set(arrayIndex++, jsonMapping);
                }
            }
            currentVm.setValue("taf_foreignMapping", array.toString());
        } else {
            currentVm.setValue("taf_foreignMapping", (String) null);
        }

        // s'il y a une liste de valeurs, elle doit être vérifiée
        String visualComponent = currentVm.getValueAsString("taf_visualComponent");
        // Only these three list-based components ask the validators to check the value list.
        boolean valueListMustBeChecked = "radiogroup".equals(visualComponent) || "select".equals(visualComponent)
                || "combo".equals(visualComponent);

        // valider les validateurs
        CxfValidatorsDS validatorsDS = (CxfValidatorsDS) validatorGrid.getDataSource();
        if (!validatorsDS.validate(valueListMustBeChecked)) {
            return false;
        }
        // Stored only after validation succeeds, so an invalid set never reaches `currentVm`.
        currentVm.setValue("taf_validator", validatorsDS.getJSONValidators());

        // translations
        currentVm.setValue("taf_translations", getTranslationsMap());

        // valider les critères
        if (!filterBuilder.isDisabled() && !CxfClientUtils.isCriteriaEmpty(filterBuilder.getCriteria())) {
            String foreignObject = currentVm.getValueAsString("taf_foreignObject");
            CxfGwtRpcDataSource objectDS = DynamicTableDS.getInstance(Integer.parseInt(foreignObject));
            String serializedFilter = objectDS.getJSONServerCriteriaFromCriteria(filterBuilder.getCriteria());
            currentVm.setValue("taf_foreignCriteria", serializedFilter);
        } else {
            currentVm.setValue("taf_foreignCriteria", (String) null);
        }

        // A new record of a `CxfClientDataSourceInfo` source gets a generated negative primary key
        // before the superclass save runs.
        if (listDS instanceof CxfClientDataSourceInfo && currentVm.getValue(listDS.getCxPKAttribute()) == null) {
            // nouvel élément - générer un identifiant négatif
            currentVm.setValue(listDS.getCxPKAttribute(), CxfClientUtils.generateNegativeId().intValue());
        }
        return super.doBeforeSave();
    }

    @Override
    protected void doOnFormDataLoaded() {
        // In entry mode, the type rules are applied; dependent values are reset to defaults only
        // for a new record (no `taf_id`).
        if (isInModeSaisie()) {
            boolean isInNewMode = currentVm.getValue("taf_id") == null;
            onChangeDataType(isInNewMode);
        }
        // Charger les valeurs des validateurs
        String jsonValidator = currentVm.getValueAsString("taf_validator");
        // Stored validator JSON is loaded into the grid's data source, which rebuilds the rows.
        if (jsonValidator != null) {
            ((CxfValidatorsDS) validatorGrid.getDataSource()).setJSONValidators(jsonValidator);
        }
        // Charger les critères
        String jsonForeignCriteria = currentVm.getValueAsString("taf_foreignCriteria");
        // This runs after `onChangeDataType`, which clears the criteria, so the stored criteria
        // survive. They are converted back through the foreign table's data source, so
        // `taf_foreignObject` must be a numeric id here.
        if (jsonForeignCriteria != null) {
            String foreignObject = currentVm.getValueAsString("taf_foreignObject");
            DynamicTableDS objectDS = DynamicTableDS.getInstance(Integer.parseInt(foreignObject));
            AdvancedCriteria clientCriteria = objectDS.getCriteriaFromJSONServerCriteria(jsonForeignCriteria);
            filterBuilder.setCriteria(clientCriteria);
        }
    }

    @Override
    protected void doEnterEditMode() {
        super.doEnterEditMode();
        // The window title becomes "table : " followed by the edit title.
        updateWindowTitle(doGetTitreEdit());
    }

    @Override
    protected void doEnterNewMode() {
        super.doEnterNewMode();
        updateWindowTitle(doGetTitreNew());
    }

    @Override
    protected void doEnterViewMode() {
        super.doEnterViewMode();
        // View mode also locks the criteria editor, which the form's mode does not reach.
        filterBuilder.setDisabled(true);
        updateWindowTitle(currentVm.getValueAsString("taf_nameAPP"));
    }

    /**
     * Titles the enclosing window "table : title", for example "Orders : amount". A missing table
     * name shows as "null", and nothing happens outside a window.
     */
    private void updateWindowTitle(String titre) {
        Window parentWindow = CxfClientUtils.getParentWindow(this);
        if (parentWindow != null) {
            String tableName = currentVm.getValueAsString("tab_nomAPP");
            parentWindow.setTitle(new StringBuilder(String.valueOf(tableName)).append(" : ").append(titre).toString());
        }
    }

    /**
     * Applies the rules for the current data type, treating a missing type as STRING. With
     * `userChanges` it also resets dependent values. It clears the criteria editor on every call.
     */
    private void onChangeDataType(boolean userChanges) {
        String stringDataType = currentVm.getValueAsString("taf_dataTypeAPP");
        if (stringDataType == null) {
            // ceci permet d'avoir la bonne édition dès la création, non seulement après avoir fait un choix
            stringDataType = Integer.toString(DataType.STRING.asInt());
        }
        boolean isStringDataType = Integer.toString(DataType.STRING.asInt()).equals(stringDataType);
        boolean isIntegerDataType = Integer.toString(DataType.INTEGER.asInt()).equals(stringDataType);
        boolean isDoubleDataType = Integer.toString(DataType.DOUBLE.asInt()).equals(stringDataType);
        boolean isFileDataType = Integer.toString(DataType.FILE.asInt()).equals(stringDataType);
        // The stored type is compared with each `DataType` value as a decimal string.
        boolean isImageDataType = Integer.toString(DataType.IMAGE.asInt()).equals(stringDataType);

        // les types String
        dynamicForm.getItem("taf_dataLengthAPP").setDisabled(!isStringDataType);

        // les types Decimaux
        dynamicForm.getItem("taf_decimals").setDisabled(!isDoubleDataType);

        // A summary function applies only to DOUBLE and INTEGER fields.
        dynamicForm.getItem("taf_summaryFunction").setDisabled(!isDoubleDataType && !isIntegerDataType);
        dynamicForm.getItem("taf_visualComponent").setValueFormatter(new FormItemValueFormatter() {
            @Override
            public String formatValue(Object value, Record record, DynamicForm form, FormItem item) {
                // Shows each component code through the "composant." translation key.
                return CxfTraductClient.getString(new StringBuilder("composant.").append(value).toString());
            }
        });

        dynamicForm.getItem("taf_traceItAPP").setDisabled(isFileDataType);
        dynamicForm.getItem("taf_foreignObject").setDisabled(!isFileDataType);
        dynamicForm.getItem("taf_foreignOpenMode").setDisabled(!isFileDataType);
        // Criteria are enabled only for FILE fields and are cleared on every type change,
        // including the call made on load.
        filterBuilder.setDisabled(!isFileDataType);
        filterBuilder.clearCriteria();

        if (userChanges) {
            // Resets defaults: 2 decimals for DOUBLE, 0 otherwise; the summary is cleared for
            // non-numeric types; the length becomes 50 for IMAGE and 0 for other non-STRING types.
            currentVm.setValue("taf_decimals", isDoubleDataType ? 2 : 0);

            if (!isDoubleDataType && !isIntegerDataType) {
                currentVm.setValue("taf_summaryFunction", (String) null);
            }

            // Si la dataType n'est pas du type String
            if (!isStringDataType) {
                currentVm.setValue("taf_dataLengthAPP", isImageDataType ? 50 : 0);
            }
        }

        // The null check covers calls made before `createForm` has assigned the grid. Validators
        // cannot be edited for FILE or IMAGE fields.
        if (validatorGrid != null) {
            validatorGrid.setCanEdit(!(isFileDataType || isImageDataType));
        }

        // The value map is reset to the components allowed for the type. The current component is
        // kept if it is still allowed; otherwise the first option is used. For example, options
        // [a,b] with a current value c give a.
        final String[] options = CxfSharedUtils.DataTypeVisualComposants.getByDataType(stringDataType).getValues();
        dynamicForm.getItem("taf_visualComponent").invalidateDisplayValueCache();
        dynamicForm.getItem("taf_visualComponent").setValueMap(options);
        final String curOption = dynamicForm.getValueAsString("taf_visualComponent");
        dynamicForm.setValue("taf_visualComponent", options[0]);
        if (curOption != null) {
            for (String aComp : options) {
                if (aComp.equals(curOption)) {
                    dynamicForm.setValue("taf_visualComponent", curOption);
                }
            }
        }
        // With fewer than two options there is nothing to choose, so the item is locked.
        dynamicForm.getItem("taf_visualComponent").setDisabled(options.length < 2);

    } // onChangeDataType

    /**
     * Comportement du bouton "Recalculer".
     */
    protected void executeRecalculer() {
        // The progress window is shown right after the asynchronous call is sent and closed by
        // `doOnSuccess`.
        final String progressId = "cdsTable.recalculateField";

        // Uses the `taf_id` of the loaded `detailRecord`, not the possibly edited `currentVm`.
        Integer fieldId = detailRecord.getAttributeAsInt("taf_id");

        CdsTableDS.getInstance().getServiceAsync().recalculateField(fieldId, new CxfAsyncCallback<Void>(false) {
            @Override
            protected void doOnSuccess(Void result) {
                WinProgressBar.end();
            }
        });
        CxfClientUtils.showWorkProgress(progressId);
    }

}
