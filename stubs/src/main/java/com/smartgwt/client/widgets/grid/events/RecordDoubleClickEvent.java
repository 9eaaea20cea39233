// Stand-in for the SmartGWT class RecordDoubleClickEvent.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.events.BrowserEvent;
import com.smartgwt.client.widgets.grid.ListGridRecord;

public class RecordDoubleClickEvent extends BrowserEvent<RecordDoubleClickHandler> {
    public RecordDoubleClickEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(RecordDoubleClickHandler handler) {
        handler.onRecordDoubleClick(this);
    }

    public ListGridRecord getRecord() {
        return (ListGridRecord) values.get("record");
    }
}
