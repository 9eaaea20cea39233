// Stand-in for the SmartGWT class RecordDropEvent.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.events.BrowserEvent;

public class RecordDropEvent extends BrowserEvent<RecordDropHandler> {
    public RecordDropEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(RecordDropHandler handler) {
        handler.onRecordDrop(this);
    }
}
