// Stand-in for the SmartGWT class RecordClickEvent.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.events.BrowserEvent;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;

public class RecordClickEvent extends BrowserEvent<RecordClickHandler> {
    public RecordClickEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(RecordClickHandler handler) {
        handler.onRecordClick(this);
    }

    public ListGridRecord getRecord() {
        return (ListGridRecord) values.get("record");
    }

    public ListGridField getField() {
        return (ListGridField) values.get("field");
    }

    public ListGrid getViewer() {
        return (ListGrid) values.get("viewer");
    }
}
