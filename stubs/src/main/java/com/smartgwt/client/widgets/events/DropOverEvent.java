// Stand-in for the SmartGWT class DropOverEvent.
package com.smartgwt.client.widgets.events;

import com.google.gwt.core.client.JavaScriptObject;

public class DropOverEvent extends BrowserEvent<DropOverHandler> {
    public DropOverEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(DropOverHandler handler) {
        handler.onDropOver(this);
    }
}
