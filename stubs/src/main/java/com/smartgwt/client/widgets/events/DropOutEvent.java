// Stand-in for the SmartGWT class DropOutEvent.
package com.smartgwt.client.widgets.events;

import com.google.gwt.core.client.JavaScriptObject;

public class DropOutEvent extends BrowserEvent<DropOutHandler> {
    public DropOutEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(DropOutHandler handler) {
        handler.onDropOut(this);
    }
}
