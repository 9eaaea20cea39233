// Stand-in for the SmartGWT class ValuesManager.
package com.smartgwt.client.widgets.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gwt.event.shared.HandlerRegistration;
import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.DSOperationType;
import com.smartgwt.client.widgets.form.events.SubmitValuesEvent;
import com.smartgwt.client.widgets.form.events.SubmitValuesHandler;
import com.smartgwt.client.widgets.form.fields.FormItem;

public class ValuesManager extends DataClass {

    final List<DynamicForm> members = new ArrayList<DynamicForm>();
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private final Map<String, Object> rememberedValues = new LinkedHashMap<String, Object>();
    private final List<SubmitValuesHandler> submitValuesHandlers = new ArrayList<SubmitValuesHandler>();

    public void setDataSource(DataSource dataSource) {
        setAttribute("dataSource", dataSource);
    }

    public void setSaveOperationType(DSOperationType saveOperationType) {
        setAttribute("saveOperationType", saveOperationType);
    }

    public DataSource getDataSource() {
        return (DataSource) getAttributeAsObject("dataSource");
    }

    public DSOperationType getSaveOperationType() {
        return (DSOperationType) getAttributeAsObject("saveOperationType");
    }

    public DynamicForm[] getMembers() {
        return members.toArray(new DynamicForm[0]);
    }

    public FormItem getItem(String name) {
        for (DynamicForm form : members) {
            FormItem item = form.getField(name);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    public void setValue(String field, Object value) {
        values.put(field, value);
        FormItem item = getItem(field);
        if (item != null) {
            item.setValue(value);
        }
    }

    public Object getValue(String field) {
        FormItem item = getItem(field);
        return item != null ? item.getValue() : values.get(field);
    }

    public String getValueAsString(String field) {
        Object v = getValue(field);
        return v == null ? null : String.valueOf(v);
    }

    public void clearValue(String field) {
        setValue(field, null);
        values.remove(field);
    }

    public void setValues(Map<?, ?> newValues) {
        values.clear();
        for (DynamicForm form : members) {
            form.clearValues();
        }
        for (Map.Entry<?, ?> e : newValues.entrySet()) {
            setValue(String.valueOf(e.getKey()), e.getValue());
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public Map getValues() {
        Map<String, Object> all = new LinkedHashMap<String, Object>(values);
        for (DynamicForm form : members) {
            all.putAll(form.getValues());
        }
        return all;
    }

    public void rememberValues() {
        rememberedValues.clear();
        rememberedValues.putAll(getValuesMap());
    }

    public void resetValues() {
        setValues(new LinkedHashMap<String, Object>(rememberedValues));
    }

    /** The values that differ from those last remembered. */
    @SuppressWarnings("rawtypes")
    public Map getChangedValues() {
        Map<String, Object> changed = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : getValuesMap().entrySet()) {
            Object old = rememberedValues.get(e.getKey());
            if (old == null ? e.getValue() != null : !old.equals(e.getValue())) {
                changed.put(e.getKey(), e.getValue());
            }
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getValuesMap() {
        return getValues();
    }

    public void editNewRecord() {
        editNewRecord(new LinkedHashMap<String, Object>());
    }

    public void editNewRecord(Map<?, ?> initialValues) {
        setSaveOperationType(DSOperationType.ADD);
        setValues(initialValues);
        rememberValues();
    }

    public void editRecord(Record record) {
        setSaveOperationType(DSOperationType.UPDATE);
        setValues(record.toMap());
        rememberValues();
    }

    public boolean validate() {
        boolean ok = true;
        for (DynamicForm form : members) {
            ok &= form.validate();
        }
        return ok;
    }

    @SuppressWarnings("rawtypes")
    public Map getErrors() {
        Map errors = getAttributeAsMap("errors");
        return errors != null ? errors : new LinkedHashMap<String, Object>();
    }

    /** Nothing is shown here. */
    public void showErrors() {
    }

    /** Saves the values through the data source: an add for a new record, else an update. */
    public void saveData(DSCallback callback, DSRequest requestProperties) {
        Record record = new Record(getValues());
        if (getSaveOperationType() == DSOperationType.ADD) {
            getDataSource().addData(record, callback, requestProperties);
        } else {
            getDataSource().updateData(record, callback, requestProperties);
        }
    }

    public HandlerRegistration addSubmitValuesHandler(final SubmitValuesHandler handler) {
        submitValuesHandlers.add(handler);
        return new HandlerRegistration() {
            public void removeHandler() {
                submitValuesHandlers.remove(handler);
            }
        };
    }

    public void submit() {
        SubmitValuesEvent event = new SubmitValuesEvent();
        event.setAttribute("source", this);
        for (SubmitValuesHandler h : new ArrayList<SubmitValuesHandler>(submitValuesHandlers)) {
            h.onSubmitValues(event);
        }
    }

    public void setErrors(Map<?, ?> errors, boolean showErrors) {
        // The showErrors flag is ignored and the member forms get no errors, unlike SmartGWT,
        // which shows the errors in the member forms when it is true.
        setAttribute("errors", errors);
    }

    /** The member forms hold the values already. */
    public void synchronizeMembers() {
    }
}
