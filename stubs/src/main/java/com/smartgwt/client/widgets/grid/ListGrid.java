// Stand-in for the SmartGWT class ListGrid.
package com.smartgwt.client.widgets.grid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gwt.event.shared.HandlerRegistration;
import com.smartgwt.client.core.Function;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.RecordList;
import com.smartgwt.client.data.ResultSet;
import com.smartgwt.client.data.SortSpecifier;
import com.smartgwt.client.types.DragDataAction;
import com.smartgwt.client.types.DragTrackerMode;
import com.smartgwt.client.types.ExpansionMode;
import com.smartgwt.client.types.GroupStartOpen;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.types.RowEndEditAction;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.types.SortDirection;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.BrowserEvent;
import com.smartgwt.client.widgets.events.DropCompleteEvent;
import com.smartgwt.client.widgets.events.DropCompleteHandler;
import com.smartgwt.client.widgets.events.ScrolledEvent;
import com.smartgwt.client.widgets.events.ScrolledHandler;
import com.smartgwt.client.widgets.grid.events.CellClickEvent;
import com.smartgwt.client.widgets.grid.events.CellClickHandler;
import com.smartgwt.client.widgets.grid.events.CellSavedEvent;
import com.smartgwt.client.widgets.grid.events.CellSavedHandler;
import com.smartgwt.client.widgets.grid.events.DataArrivedEvent;
import com.smartgwt.client.widgets.grid.events.DataArrivedHandler;
import com.smartgwt.client.widgets.grid.events.EditCompleteEvent;
import com.smartgwt.client.widgets.grid.events.EditCompleteHandler;
import com.smartgwt.client.widgets.grid.events.EditFailedEvent;
import com.smartgwt.client.widgets.grid.events.EditFailedHandler;
import com.smartgwt.client.widgets.grid.events.EditorExitEvent;
import com.smartgwt.client.widgets.grid.events.EditorExitHandler;
import com.smartgwt.client.widgets.grid.events.FilterEditorSubmitEvent;
import com.smartgwt.client.widgets.grid.events.FilterEditorSubmitHandler;
import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;
import com.smartgwt.client.widgets.grid.events.RecordDoubleClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordDoubleClickHandler;
import com.smartgwt.client.widgets.grid.events.RecordDropEvent;
import com.smartgwt.client.widgets.grid.events.RecordDropHandler;
import com.smartgwt.client.widgets.grid.events.RowContextClickEvent;
import com.smartgwt.client.widgets.grid.events.RowContextClickHandler;
import com.smartgwt.client.widgets.grid.events.SelectionChangedHandler;
import com.smartgwt.client.widgets.grid.events.SelectionEvent;
import com.smartgwt.client.widgets.grid.events.SelectionUpdatedEvent;
import com.smartgwt.client.widgets.grid.events.SelectionUpdatedHandler;
import com.smartgwt.client.widgets.menu.MenuItem;

public class ListGrid extends Canvas {
    /**
     * The header height gives 0 when it was never set in this stub, unlike SmartGWT, which has a
     * nonzero default height.
     */
    public void setHeaderHeight(int value) {
        set("headerHeight", value);
    }

    public int getHeaderHeight() {
        Object v = get("headerHeight");
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    private RecordList data = new RecordList();
    private final List<Record> selection = new ArrayList<>();
    private ListGridField[] fields = new ListGridField[0];
    private final Map<String, Object> editedValues = new HashMap<>();

    /**
     * The argument is ignored in this stub, unlike SmartGWT, which applies these properties as
     * defaults to ListGrids created afterwards.
     */
    public static void setDefaultProperties(ListGrid properties) {
        // defaults are not kept: nothing is drawn
    }

    public void setData(Record[] records) {
        data = new RecordList(records);
    }

    public void setData(RecordList records) {
        data = records;
    }

    public RecordList getDataAsRecordList() {
        return data;
    }

    public RecordList getRecordList() {
        return data;
    }

    public ResultSet getResultSet() {
        return data instanceof ResultSet ? (ResultSet) data : null;
    }

    public ListGridRecord[] getRecords() {
        List<ListGridRecord> result = new ArrayList<>();
        for (Record r : data.toArray()) {
            if (r instanceof ListGridRecord) {
                result.add((ListGridRecord) r);
            }
        }
        return result.toArray(new ListGridRecord[0]);
    }

    public ListGridRecord getRecord(int rowNum) {
        Record r = data.get(rowNum);
        return r instanceof ListGridRecord ? (ListGridRecord) r : null;
    }

    public int getRecordIndex(Record record) {
        return Arrays.asList(data.toArray()).indexOf(record);
    }

    public int getTotalRows() {
        return data.getLength();
    }

    public Integer[] getVisibleRows() {
        return new Integer[] {0, getTotalRows() - 1};
    }

    /**
     * This stub only appends the record locally, unlike SmartGWT, which also sends an add to the
     * grid's DataSource.
     */
    public void addData(Record record) {
        data.add(record);
    }

    /**
     * Nothing is sent and no callback runs in this stub, unlike SmartGWT, which sends the update
     * to the DataSource.
     */
    public void updateData(Record record) {
        // the record is kept in place
    }

    public void updateData(Record record, DSCallback callback) {
        updateData(record, callback, null);
    }

    public void updateData(Record record, DSCallback callback, DSRequest requestProperties) {
        // the record is kept in place
    }

    public void selectAllRecords() {
        selection.clear();
        selection.addAll(Arrays.asList(data.toArray()));
    }

    /**
     * The record is dropped from the local list and selection, and any callback is ignored, unlike
     * SmartGWT, which sends a remove to the DataSource.
     */
    public void removeData(Record record) {
        data.remove(record);
        selection.remove(record);
    }

    public void removeData(Record record, DSCallback callback) {
        removeData(record);
    }

    public void removeSelectedData() {
        for (Record r : selection.toArray(new Record[0])) {
            removeData(r);
        }
    }

    /**
     * No fetch happens in this stub: the criteria overloads only store the criteria and never call
     * the callback, unlike SmartGWT, which requests data from the DataSource.
     */
    public void fetchData() {
        // data comes from the data source when drawn
    }

    public void fetchData(Criteria criteria) {
        set("criteria", criteria);
    }

    public void fetchData(Criteria criteria, DSCallback callback) {
        set("criteria", criteria);
    }

    public void fetchData(Criteria criteria, DSCallback callback, DSRequest requestProperties) {
        set("criteria", criteria);
    }

    /**
     * Nothing is discarded or fetched again here, unlike SmartGWT.
     */
    public void invalidateCache() {
        // nothing is cached
    }

    public void clearCriteria() {
        set("criteria", null);
    }

    public void selectRecord(Record record) {
        if (!selection.contains(record)) {
            selection.add(record);
        }
    }

    public void selectRecord(int rowNum) {
        selectRecord(data.get(rowNum));
    }

    public void selectRecords(Record[] records) {
        for (Record r : records) {
            selectRecord(r);
        }
    }

    public void deselectAllRecords() {
        selection.clear();
    }

    public boolean isSelected(ListGridRecord record) {
        return selection.contains(record);
    }

    public ListGridRecord getSelectedRecord() {
        ListGridRecord[] selected = getSelectedRecords();
        return selected.length == 0 ? null : selected[0];
    }

    /**
     * The argument is ignored in this stub.
     */
    public ListGridRecord[] getSelectedRecords(boolean excludePartialSelections) {
        return getSelectedRecords();
    }

    public ListGridRecord[] getSelectedRecords() {
        List<ListGridRecord> result = new ArrayList<>();
        for (Record r : selection) {
            if (r instanceof ListGridRecord) {
                result.add((ListGridRecord) r);
            }
        }
        return result.toArray(new ListGridRecord[0]);
    }

    public void setFields(ListGridField... fields) {
        this.fields = fields;
    }

    public ListGridField[] getFields() {
        return fields;
    }

    public ListGridField[] getAllFields() {
        return fields;
    }

    public ListGridField getField(int colNum) {
        return fields[colNum];
    }

    public ListGridField getField(String name) {
        for (ListGridField f : fields) {
            if (name.equals(f.getName())) {
                return f;
            }
        }
        return null;
    }

    public String getFieldName(int colNum) {
        return fields[colNum].getName();
    }

    public int getFieldNum(String name) {
        return Arrays.asList(fields).indexOf(getField(name));
    }

    public void setFieldTitle(int colNum, String title) {
        fields[colNum].setTitle(title);
    }

    public void resizeField(int colNum, int width) {
        fields[colNum].setWidth(width);
    }

    /**
     * This always gives false in this stub, even for the checkbox selection column that SmartGWT
     * reports as true.
     */
    public boolean isCheckboxField(ListGridField field) {
        return false;
    }

    public boolean isExpansionField(ListGridField field) {
        return false;
    }

    /**
     * No field builder opens in this stub, unlike SmartGWT.
     */
    public void addFormulaField() {
        // no field builder without a drawn grid
    }

    public void addSummaryField() {
        // no field builder without a drawn grid
    }

    public void setGridComponents(Object... components) {
        set("gridComponents", components);
    }

    public void setHeaderSpans(HeaderSpan... headerSpans) {
        set("headerSpans", headerSpans);
    }

    public Criteria getCriteria() {
        return (Criteria) get("criteria");
    }

    /**
     * This always gives null in this stub, even when the filter editor is shown.
     */
    public Canvas getFilterEditor() {
        return null;
    }

    /**
     * Only the field and direction are stored, and the record order is unchanged, unlike SmartGWT,
     * which sorts the data; getSort reads a separate "sort" attribute that this method does not
     * set.
     */
    public void sort(String sortField, SortDirection direction) {
        set("sortField", sortField);
        set("sortDirection", direction);
    }

    public void clearSort() {
        set("sortField", null);
        set("sortDirection", null);
    }

    public SortSpecifier[] getSort() {
        return (SortSpecifier[]) get("sort");
    }

    public String[] getGroupByFields() {
        return (String[]) get("groupByFields");
    }

    public boolean hasChanges() {
        return !editedValues.isEmpty();
    }

    public Object getEditedCell(int rowNum, String fieldName) {
        return editedValues.get(rowNum + "." + fieldName);
    }

    public void discardAllEdits() {
        editedValues.clear();
    }

    /**
     * Pending edits are cleared without being saved, and the callback runs at once, unlike
     * SmartGWT, which saves them to the DataSource first.
     */
    public void saveAllEdits(Function callback) {
        editedValues.clear();
        if (callback != null) {
            callback.execute();
        }
    }

    /**
     * Only the grid-level canEdit flag is checked in this stub; per-field and per-record settings
     * that SmartGWT also weighs are ignored.
     */
    public boolean canEditCell(int rowNum, int colNum) {
        return Boolean.TRUE.equals(getCanEdit());
    }

    /**
     * No editor opens in this stub, unlike SmartGWT.
     */
    public void startEditing(int rowNum, int colNum, boolean suppressFocus) {
        // no editor without a drawn grid
    }

    public void startEditingNew() {
        // no editor without a drawn grid
    }

    /**
     * The record is added to the data at once in this stub, unlike SmartGWT, which opens an edit
     * row that is added only when saved.
     */
    public void startEditingNew(Record defaultValues) {
        addData(defaultValues);
    }

    public void setEditValue(int rowNum, int colNum, Object value) {
        editedValues.put(rowNum + "." + getFieldName(colNum), value);
    }

    public boolean fieldIsVisible(String fieldName) {
        ListGridField field = getField(fieldName);
        return field != null && !Boolean.TRUE.equals(field.getAttributeAsBoolean("hidden"));
    }

    public void filterData(Criteria criteria) {
        set("criteria", criteria);
    }

    /** The first record whose field holds the criterion's value. */
    public Record find(AdvancedCriteria criteria) {
        for (Record r : data.toArray()) {
            if (String.valueOf(r.getAttributeAsObject(criteria.getFieldName())).equals(criteria.getValueAsString())) {
                return r;
            }
        }
        return null;
    }

    public void refreshRecordComponent(int rowNum, int colNum) {
        // nothing is drawn
    }

    public void scrollBodyTo(int left, int top) {
        // nothing is drawn
    }

    public boolean isGrouped() {
        return getGroupByFields() != null && getGroupByFields().length > 0;
    }

    protected String getCellCSSText(ListGridRecord record, int rowNum, int colNum) {
        return null;
    }

    protected String getBaseStyle(ListGridRecord record, int rowNum, int colNum) {
        return (String) get("baseStyle");
    }

    protected Canvas getCellHoverComponent(Record record, Integer rowNum, Integer colNum) {
        return null;
    }

    protected Canvas createRecordComponent(ListGridRecord record, Integer colNum) {
        return null;
    }

    protected Canvas getExpansionComponent(ListGridRecord record) {
        return null;
    }

    /**
     * An empty array is returned in this stub, unlike SmartGWT, which supplies its default header
     * menu items.
     */
    protected MenuItem[] getHeaderContextMenuItems(Integer fieldNum) {
        return new MenuItem[0];
    }

    protected MenuItem[] getHeaderSpanContextMenuItems(HeaderSpan headerSpan) {
        return new MenuItem[0];
    }

    public void refreshRow(int rowNum) {
        // nothing is drawn
    }

    public void setFieldError(int rowNum, String fieldName, String errorMessage) {
        set("error." + rowNum + "." + fieldName, errorMessage);
    }

    public void clearFieldError(int rowNum, String fieldName) {
        set("error." + rowNum + "." + fieldName, null);
    }

    public void setRowErrors(int rowNum, Map<String, String> errors) {
        set("errors." + rowNum, errors);
    }

    /**
     * Both scroll positions are always 0 in this stub.
     */
    public int getBodyScrollLeft() {
        return 0;
    }

    public int getBodyScrollTop() {
        return 0;
    }

    public void setCanEdit(Boolean value) {
        set("canEdit", value);
    }

    public Boolean getCanEdit() {
        Object v = get("canEdit");
        return v instanceof Boolean ? (Boolean) v : null;
    }

    public String getHoverMode() {
        Object v = get("hoverMode");
        return v == null ? null : String.valueOf(v);
    }

    public void setInitialCriteria(Criteria value) {
        set("initialCriteria", value);
    }

    public void setCanExpandRecords(boolean value) {
        set("canExpandRecords", value);
    }

    public void setDragDataAction(DragDataAction value) {
        set("dragDataAction", value);
    }

    public void setExpansionMode(ExpansionMode value) {
        set("expansionMode", value);
    }

    public void setCanSort(boolean value) {
        set("canSort", value);
    }

    public void setRecordComponentHeight(int value) {
        set("recordComponentHeight", value);
    }

    public void setDataSource(DataSource value) {
        set("dataSource", value);
    }

    public DataSource getDataSource() {
        return (DataSource) get("dataSource");
    }

    public void setViewState(String value) {
        set("viewState", value);
    }

    public String getViewState() {
        Object v = get("viewState");
        return v == null ? null : String.valueOf(v);
    }

    public void setFilterEditorCriteria(Criteria value) {
        set("filterEditorCriteria", value);
    }

    public Criteria getFilterEditorCriteria() {
        return (Criteria) get("filterEditorCriteria");
    }

    public void setDataProperties(ResultSet value) {
        set("dataProperties", value);
    }

    public void setAdvancedFieldPickerThreshold(int value) {
        set("advancedFieldPickerThreshold", value);
    }

    public void setAlternateRecordStyles(boolean value) {
        set("alternateRecordStyles", value);
    }

    public void setAlwaysShowEditors(boolean value) {
        set("alwaysShowEditors", value);
    }

    public void setAutoFetchData(boolean value) {
        set("autoFetchData", value);
    }

    public void setAutoSaveEdits(boolean value) {
        set("autoSaveEdits", value);
    }

    public void setBodyBackgroundColor(String value) {
        set("bodyBackgroundColor", value);
    }

    public void setBooleanBaseStyle(String value) {
        set("booleanBaseStyle", value);
    }

    public void setBooleanImageHeight(int value) {
        set("booleanImageHeight", value);
    }

    public void setBooleanImageWidth(int value) {
        set("booleanImageWidth", value);
    }

    public void setCanDragSelect(boolean value) {
        set("canDragSelect", value);
    }

    public void setCanReorderRecords(boolean value) {
        set("canReorderRecords", value);
    }

    public void setCanDragRecordsOut(boolean value) {
        set("canDragRecordsOut", value);
    }

    public void setCanAcceptDroppedRecords(boolean value) {
        set("canAcceptDroppedRecords", value);
    }

    public void setCanRemoveRecords(boolean value) {
        set("canRemoveRecords", value);
    }

    public void setCanFreezeFields(boolean value) {
        set("canFreezeFields", value);
    }

    public void setCellFormatter(CellFormatter value) {
        set("cellFormatter", value);
    }

    public void setCellHeight(int value) {
        set("cellHeight", value);
    }

    public void setDataPageSize(int value) {
        set("dataPageSize", value);
    }

    public void setEditByCell(boolean value) {
        set("editByCell", value);
    }

    public void setEditEvent(ListGridEditEvent value) {
        set("editEvent", value);
    }

    public void setEditorCustomizer(ListGridEditorCustomizer value) {
        set("editorCustomizer", value);
    }

    public void setFetchDelay(int value) {
        set("fetchDelay", value);
    }

    public void setFilterOnKeypress(boolean value) {
        set("filterOnKeypress", value);
    }

    public void setFixedRecordHeights(boolean value) {
        set("fixedRecordHeights", value);
    }

    public void setGroupByMaxRecords(int value) {
        set("groupByMaxRecords", value);
    }

    public void setGroupStartOpen(GroupStartOpen value) {
        set("groupStartOpen", value);
    }

    public void setListEndEditAction(RowEndEditAction value) {
        set("listEndEditAction", value);
    }

    public void setModalEditing(boolean value) {
        set("modalEditing", value);
    }

    public void setNormalCellHeight(int value) {
        set("normalCellHeight", value);
    }

    public void setRecordBaseStyleProperty(String value) {
        set("recordBaseStyleProperty", value);
    }

    public void setSaveByCell(boolean value) {
        set("saveByCell", value);
    }

    public void setSaveLocally(boolean value) {
        set("saveLocally", value);
    }

    public void setSelectOnEdit(boolean value) {
        set("selectOnEdit", value);
    }

    public void setSelectionAppearance(SelectionAppearance value) {
        set("selectionAppearance", value);
    }

    public void setSelectionType(SelectionStyle value) {
        set("selectionType", value);
    }

    public void setShowAllRecords(boolean value) {
        set("showAllRecords", value);
    }

    public void setShowFilterEditor(boolean value) {
        set("showFilterEditor", value);
    }

    public void setShowRecordComponents(boolean value) {
        set("showRecordComponents", value);
    }

    public void setShowRecordComponentsByCell(boolean value) {
        set("showRecordComponentsByCell", value);
    }

    public void setShowRollOver(boolean value) {
        set("showRollOver", value);
    }

    public void setShowRowNumbers(boolean value) {
        set("showRowNumbers", value);
    }

    public void setShowSelectedStyle(boolean value) {
        set("showSelectedStyle", value);
    }

    public void setSortField(String value) {
        set("sortField", value);
    }

    public void setSummaryRowHeight(int value) {
        set("summaryRowHeight", value);
    }

    public void setUseAdvancedFieldPicker(boolean value) {
        set("useAdvancedFieldPicker", value);
    }

    public void setUseAllDataSourceFields(boolean value) {
        set("useAllDataSourceFields", value);
    }

    public void setValueIconHeight(int value) {
        set("valueIconHeight", value);
    }

    public void setValueIconWidth(int value) {
        set("valueIconWidth", value);
    }

    public void setWrapCells(boolean value) {
        set("wrapCells", value);
    }

    public void setShowGridSummary(boolean value) {
        set("showGridSummary", value);
    }

    public void setShowGroupSummary(boolean value) {
        set("showGroupSummary", value);
    }

    public void setShowGroupSummaryInHeader(boolean value) {
        set("showGroupSummaryInHeader", value);
    }

    public void setSummaryRowDataSource(DataSource value) {
        set("summaryRowDataSource", value);
    }

    public void setSummaryRowFetchRequestProperties(DSRequest value) {
        set("summaryRowFetchRequestProperties", value);
    }

    public void setDragTrackerMode(DragTrackerMode value) {
        set("dragTrackerMode", value);
    }

    /**
     * The handlers are registered, but nothing in this stub fires these events.
     */
    public HandlerRegistration addRecordDropHandler(RecordDropHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(RecordDropEvent.class));
    }

    public HandlerRegistration addCellClickHandler(CellClickHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(CellClickEvent.class));
    }

    public HandlerRegistration addCellSavedHandler(CellSavedHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(CellSavedEvent.class));
    }

    public HandlerRegistration addDataArrivedHandler(DataArrivedHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(DataArrivedEvent.class));
    }

    public HandlerRegistration addDropCompleteHandler(DropCompleteHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(DropCompleteEvent.class));
    }

    public HandlerRegistration addEditCompleteHandler(EditCompleteHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(EditCompleteEvent.class));
    }

    public HandlerRegistration addEditFailedHandler(EditFailedHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(EditFailedEvent.class));
    }

    public HandlerRegistration addFilterEditorSubmitHandler(FilterEditorSubmitHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(FilterEditorSubmitEvent.class));
    }

    public HandlerRegistration addRecordClickHandler(RecordClickHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(RecordClickEvent.class));
    }

    public HandlerRegistration addRecordDoubleClickHandler(RecordDoubleClickHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(RecordDoubleClickEvent.class));
    }

    public HandlerRegistration addRowContextClickHandler(RowContextClickHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(RowContextClickEvent.class));
    }

    public HandlerRegistration addScrolledHandler(ScrolledHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(ScrolledEvent.class));
    }

    public HandlerRegistration addSelectionChangedHandler(SelectionChangedHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(SelectionEvent.class));
    }

    public HandlerRegistration addSelectionUpdatedHandler(SelectionUpdatedHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(SelectionUpdatedEvent.class));
    }

    public HandlerRegistration addEditorExitHandler(EditorExitHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(EditorExitEvent.class));
    }
}
