// Stand-in for the SmartGWT class DynamicForm.
package com.smartgwt.client.widgets.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gwt.event.shared.HandlerRegistration;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.TitleOrientation;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.events.SubmitValuesHandler;
import com.smartgwt.client.widgets.form.fields.FormItem;

public class DynamicForm extends Canvas {

    private final List<FormItem> items = new ArrayList<FormItem>();
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private final Map<String, String> errors = new LinkedHashMap<String, String>();
    private final List<SubmitValuesHandler> submitValuesHandlers = new ArrayList<SubmitValuesHandler>();
    private ValuesManager valuesManager;
    private FormItem focusItem;

    public void setAutoFocus(boolean autoFocus) {
        set("autoFocus", autoFocus);
    }

    public void setBrowserSpellCheck(boolean browserSpellCheck) {
        set("browserSpellCheck", browserSpellCheck);
    }

    public void setCellPadding(int cellPadding) {
        set("cellPadding", cellPadding);
    }

    public void setColWidths(Object... colWidths) {
        set("colWidths", colWidths);
    }

    public void setDataSource(DataSource dataSource) {
        set("dataSource", dataSource);
    }

    public void setNumCols(int numCols) {
        set("numCols", numCols);
    }

    public void setRequiredTitleSuffix(String requiredTitleSuffix) {
        set("requiredTitleSuffix", requiredTitleSuffix);
    }

    public void setSaveOnEnter(boolean saveOnEnter) {
        set("saveOnEnter", saveOnEnter);
    }

    public void setShowInlineErrors(boolean showInlineErrors) {
        set("showInlineErrors", showInlineErrors);
    }

    public void setTitleAlign(Alignment titleAlign) {
        set("titleAlign", titleAlign);
    }

    public void setTitleOrientation(TitleOrientation titleOrientation) {
        set("titleOrientation", titleOrientation);
    }

    public void setTitleSuffix(String titleSuffix) {
        set("titleSuffix", titleSuffix);
    }

    public void setTitleWidth(int titleWidth) {
        set("titleWidth", titleWidth);
    }

    public void setUseAllDataSourceFields(boolean useAllDataSourceFields) {
        set("useAllDataSourceFields", useAllDataSourceFields);
    }

    public void setWrapItemTitles(boolean wrapItemTitles) {
        set("wrapItemTitles", wrapItemTitles);
    }

    public DataSource getDataSource() {
        return (DataSource) get("dataSource");
    }

    public void setFields(FormItem... fields) {
        items.clear();
        for (FormItem item : fields) {
            item.setAttribute("form", this);
            items.add(item);
        }
    }

    public void setItems(FormItem... items) {
        setFields(items);
    }

    public FormItem[] getFields() {
        return items.toArray(new FormItem[0]);
    }

    public FormItem getField(String name) {
        for (FormItem item : items) {
            if (name != null && name.equals(item.getName())) {
                return item;
            }
        }
        return null;
    }

    public FormItem getItem(String name) {
        return getField(name);
    }

    public void setValue(String field, Object value) {
        FormItem item = getField(field);
        if (item != null) {
            item.setValue(value);
        }
        values.put(field, value);
    }

    public Object getValue(String field) {
        FormItem item = getField(field);
        return item != null ? item.getValue() : values.get(field);
    }

    public String getValueAsString(String field) {
        Object v = getValue(field);
        return v == null ? null : String.valueOf(v);
    }

    public void setValues(Map<?, ?> newValues) {
        clearValues();
        for (Map.Entry<?, ?> e : newValues.entrySet()) {
            setValue(String.valueOf(e.getKey()), e.getValue());
        }
    }

    @SuppressWarnings("rawtypes")
    public Map getValues() {
        Map<String, Object> all = new LinkedHashMap<String, Object>(values);
        for (FormItem item : items) {
            if (item.getName() != null) {
                all.put(item.getName(), item.getValue());
            }
        }
        return all;
    }

    public void clearValues() {
        values.clear();
        for (FormItem item : items) {
            item.clearValue();
        }
    }

    public void setValuesManager(ValuesManager valuesManager) {
        this.valuesManager = valuesManager;
        valuesManager.members.add(this);
    }

    public ValuesManager getValuesManager() {
        return valuesManager;
    }

    public void focusInItem(String name) {
        // Only records the item for getFocusItem; no keyboard focus is given, unlike SmartGWT,
        // which puts focus in the item.
        focusItem = getField(name);
    }

    public FormItem getFocusItem() {
        return focusItem;
    }

    public void hideItem(String name) {
        FormItem item = getField(name);
        if (item != null) {
            item.hide();
        }
    }

    public void showItem(String name) {
        FormItem item = getField(name);
        if (item != null) {
            item.show();
        }
    }

    public void setFieldErrors(String fieldName, String error, boolean show) {
        // The show flag is ignored and nothing is displayed, unlike SmartGWT, which shows the
        // error in the form when show is true.
        errors.put(fieldName, error);
    }

    /** Required items must hold a value; the errors set by setFieldErrors also fail. */
    public boolean validate() {
        // Only the required flag and the errors from setFieldErrors count here; the validators
        // given to an item with setValidators are never run, unlike SmartGWT, where validate runs
        // each item's validators.
        boolean ok = errors.isEmpty();
        for (FormItem item : items) {
            Object v = item.getValue();
            if (Boolean.TRUE.equals(item.getAttributeAsBoolean("required")) && (v == null || "".equals(v))) {
                ok = false;
            }
        }
        return ok;
    }

    public HandlerRegistration addSubmitValuesHandler(final SubmitValuesHandler handler) {
        // Handlers are only stored, since this form has no submit path that calls them, unlike
        // SmartGWT, where submitting the form fires them.
        submitValuesHandlers.add(handler);
        return new HandlerRegistration() {
            public void removeHandler() {
                submitValuesHandlers.remove(handler);
            }
        };
    }

    public void clearFieldErrors(String fieldName, boolean show) {
        // The show flag is ignored, unlike SmartGWT, which redraws the form's errors when it is
        // true.
        errors.remove(fieldName);
    }

    public void blur() {
        focusItem = null;
    }

    public void setIsGroup(boolean isGroup) {
        set("isGroup", isGroup);
    }

    public void setGroupTitle(String groupTitle) {
        set("groupTitle", groupTitle);
    }

    public void setMaxWidth(int maxWidth) {
        set("maxWidth", maxWidth);
    }
}
