// Stand-in for the SmartGWT class DropEvent.
package com.smartgwt.client.widgets.events;

import com.google.gwt.core.client.JavaScriptObject;

public class DropEvent extends BrowserEvent<DropHandler> {
    public DropEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(DropHandler handler) {
        handler.onDrop(this);
    }
}
