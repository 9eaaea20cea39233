// Stand-in for the SmartGWT class CellClickEvent.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.events.BrowserEvent;
import com.smartgwt.client.widgets.grid.ListGridRecord;

public class CellClickEvent extends BrowserEvent<CellClickHandler> {
    public CellClickEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(CellClickHandler handler) {
        handler.onCellClick(this);
    }

    public ListGridRecord getRecord() {
        return (ListGridRecord) values.get("record");
    }

    public int getColNum() {
        Object v = values.get("colNum");
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }
}
