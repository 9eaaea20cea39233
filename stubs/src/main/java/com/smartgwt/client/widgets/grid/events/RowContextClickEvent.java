// Stand-in for the SmartGWT class RowContextClickEvent.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.events.BrowserEvent;
import com.smartgwt.client.widgets.grid.ListGridRecord;

public class RowContextClickEvent extends BrowserEvent<RowContextClickHandler> {
    public RowContextClickEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(RowContextClickHandler handler) {
        handler.onRowContextClick(this);
    }

    public ListGridRecord getRecord() {
        return (ListGridRecord) values.get("record");
    }

    public int getColNum() {
        Object v = values.get("colNum");
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }
}
