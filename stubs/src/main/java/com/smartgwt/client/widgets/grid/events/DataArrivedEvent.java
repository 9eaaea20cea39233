// Stand-in for the SmartGWT class DataArrivedEvent.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.events.BrowserEvent;

public class DataArrivedEvent extends BrowserEvent<DataArrivedHandler> {
    public DataArrivedEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(DataArrivedHandler handler) {
        handler.onDataArrived(this);
    }
}
