// Stand-in for the SmartGWT class DataChangedEvent.
package com.smartgwt.client.widgets.events;

import com.google.gwt.core.client.JavaScriptObject;

public class DataChangedEvent extends BrowserEvent<DataChangedHandler> {
    public DataChangedEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(DataChangedHandler handler) {
        handler.onDataChanged(this);
    }
}
