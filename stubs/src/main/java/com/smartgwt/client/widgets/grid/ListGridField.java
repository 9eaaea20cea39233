// Stand-in for the SmartGWT class ListGridField.
package com.smartgwt.client.widgets.grid;

import java.util.Map;

import com.google.gwt.event.shared.HandlerRegistration;
import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.DateDisplayFormat;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.types.SummaryFunctionType;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.grid.events.CellSavedHandler;
import com.smartgwt.client.widgets.grid.events.ChangedHandler;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;

public class ListGridField extends DataClass {
    public void setFrozen(boolean value) {
        setAttribute("frozen", value);
    }

    public ListGridField() {
    }

    public ListGridField(String name) {
        setName(name);
    }

    public ListGridField(String name, String title) {
        this(name);
        setTitle(title);
    }

    public ListGridField(String name, String title, int width) {
        this(name, title);
        setWidth(width);
    }

    public void setWidth(String width) {
        setAttribute("width", width);
    }

    public void setValueMap(String... valueMap) {
        setAttribute("valueMap", valueMap);
    }

    public void setName(String value) {
        setAttribute("name", value);
    }

    public String getName() {
        return getAttribute("name");
    }

    public void setTitle(String value) {
        setAttribute("title", value);
    }

    public String getTitle() {
        return getAttribute("title");
    }

    public void setType(ListGridFieldType value) {
        setAttribute("type", value);
    }

    public ListGridFieldType getType() {
        return (ListGridFieldType) getAttributeAsObject("type");
    }

    public void setDecimalPad(Integer value) {
        setAttribute("decimalPad", value);
    }

    public Integer getDecimalPad() {
        return getAttributeAsInt("decimalPad");
    }

    public void setWidth(int value) {
        setAttribute("width", value);
    }

    public void setAlign(Alignment value) {
        setAttribute("align", value);
    }

    public void setCanEdit(boolean value) {
        setAttribute("canEdit", value);
    }

    public void setCanFilter(boolean value) {
        setAttribute("canFilter", value);
    }

    public void setCanFreeze(boolean value) {
        setAttribute("canFreeze", value);
    }

    public void setCanGroupBy(boolean value) {
        setAttribute("canGroupBy", value);
    }

    public void setCanHide(boolean value) {
        setAttribute("canHide", value);
    }

    public void setCanReorder(boolean value) {
        setAttribute("canReorder", value);
    }

    public void setCanSort(boolean value) {
        setAttribute("canSort", value);
    }

    public void setCanToggle(boolean value) {
        setAttribute("canToggle", value);
    }

    public void setCellFormatter(CellFormatter value) {
        setAttribute("cellFormatter", value);
    }

    public void setCellIcon(String value) {
        setAttribute("cellIcon", value);
    }

    public void setDateFormatter(DateDisplayFormat value) {
        setAttribute("dateFormatter", value);
    }

    public void setDecimalPrecision(int value) {
        setAttribute("decimalPrecision", value);
    }

    public void setDefaultValue(String value) {
        setAttribute("defaultValue", value);
    }

    public void setDisplayField(String value) {
        setAttribute("displayField", value);
    }

    public void setEditorProperties(FormItem value) {
        setAttribute("editorProperties", value);
    }

    public void setEditorValueMapFunction(EditorValueMapFunction value) {
        setAttribute("editorValueMapFunction", value);
    }

    public void setFilterEditorProperties(FormItem value) {
        setAttribute("filterEditorProperties", value);
    }

    public void setFilterEditorValueMap(Map<String, String> value) {
        setAttribute("filterEditorValueMap", value);
    }

    public void setFilterOperator(OperatorId value) {
        setAttribute("filterOperator", value);
    }

    public void setHidden(boolean value) {
        setAttribute("hidden", value);
    }

    public void setHoverCustomizer(HoverCustomizer value) {
        setAttribute("hoverCustomizer", value);
    }

    public void setHoverWidth(int value) {
        setAttribute("hoverWidth", value);
    }

    public void setHoverWrap(boolean value) {
        setAttribute("hoverWrap", value);
    }

    public void setImageURLPrefix(String value) {
        setAttribute("imageURLPrefix", value);
    }

    public void setImageURLSuffix(String value) {
        setAttribute("imageURLSuffix", value);
    }

    public void setLinkURLPrefix(String value) {
        setAttribute("linkURLPrefix", value);
    }

    public void setOptionDataSource(DataSource value) {
        setAttribute("optionDataSource", value);
    }

    public void setShowGridSummary(boolean value) {
        setAttribute("showGridSummary", value);
    }

    public void setShowGroupSummary(boolean value) {
        setAttribute("showGroupSummary", value);
    }

    public void setShowHover(boolean value) {
        setAttribute("showHover", value);
    }

    public void setSortByDisplayField(boolean value) {
        setAttribute("sortByDisplayField", value);
    }

    public void setSortNormalizer(SortNormalizer value) {
        setAttribute("sortNormalizer", value);
    }

    public void setSummaryFunction(String value) {
        setAttribute("summaryFunction", value);
    }

    public void setSummaryFunction(SummaryFunctionType value) {
        setAttribute("summaryFunction", value);
    }

    public void setValueField(String value) {
        setAttribute("valueField", value);
    }

    public void setValueIcons(Map<String, String> value) {
        setAttribute("valueIcons", value);
    }

    public void setValueMap(Map<String, String> value) {
        setAttribute("valueMap", value);
    }

    public void setWrap(boolean value) {
        setAttribute("wrap", value);
    }

    public void setShowDefaultContextMenu(boolean value) {
        setAttribute("showDefaultContextMenu", value);
    }

    /**
     * In this stub each field holds one handler per event, so a second call replaces the first;
     * removing either registration clears whatever handler is stored at that point. SmartGWT keeps
     * every added handler.
     */
    public HandlerRegistration addChangedHandler(ChangedHandler handler) {
        setAttribute("changedHandler", handler);
        return () -> setAttribute("changedHandler", null);
    }

    /**
     * One stored cell-saved handler per field, replaced by a later call, as with
     * addChangedHandler.
     */
    public HandlerRegistration addCellSavedHandler(CellSavedHandler handler) {
        setAttribute("cellSavedHandler", handler);
        return () -> setAttribute("cellSavedHandler", null);
    }

    /**
     * One stored record-click handler per field, replaced by a later call, as with
     * addChangedHandler.
     */
    public HandlerRegistration addRecordClickHandler(RecordClickHandler handler) {
        setAttribute("recordClickHandler", handler);
        return () -> setAttribute("recordClickHandler", null);
    }
}
