// Stand-in for the SmartGWT class DropCompleteEvent.
package com.smartgwt.client.widgets.events;

import com.google.gwt.core.client.JavaScriptObject;

public class DropCompleteEvent extends BrowserEvent<DropCompleteHandler> {
    public DropCompleteEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(DropCompleteHandler handler) {
        handler.onDropComplete(this);
    }
}
