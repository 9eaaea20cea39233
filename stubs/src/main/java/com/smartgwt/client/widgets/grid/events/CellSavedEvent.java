// Stand-in for the SmartGWT class CellSavedEvent.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.events.BrowserEvent;
import com.smartgwt.client.widgets.grid.ListGridRecord;

public class CellSavedEvent extends BrowserEvent<CellSavedHandler> {
    public CellSavedEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(CellSavedHandler handler) {
        handler.onCellSaved(this);
    }

    public ListGridRecord getRecord() {
        return (ListGridRecord) values.get("record");
    }

    public int getColNum() {
        Object v = values.get("colNum");
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public int getRowNum() {
        Object v = values.get("rowNum");
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public Object getNewValue() {
        return values.get("newValue");
    }
}
