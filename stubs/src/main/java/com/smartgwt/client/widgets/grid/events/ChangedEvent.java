// Stand-in for the SmartGWT class ChangedEvent.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.events.BrowserEvent;
import com.smartgwt.client.widgets.form.fields.FormItem;

public class ChangedEvent extends BrowserEvent<ChangedHandler> {
    public ChangedEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(ChangedHandler handler) {
        handler.onChanged(this);
    }

    public FormItem getItem() {
        return (FormItem) values.get("item");
    }

    public int getColNum() {
        Object v = values.get("colNum");
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public int getRowNum() {
        Object v = values.get("rowNum");
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public Object getValue() {
        return values.get("value");
    }
}
