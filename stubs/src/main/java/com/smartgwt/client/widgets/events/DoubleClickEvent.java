// Stand-in for the SmartGWT class DoubleClickEvent.
package com.smartgwt.client.widgets.events;

import com.google.gwt.core.client.JavaScriptObject;

public class DoubleClickEvent extends BrowserEvent<DoubleClickHandler> {
    public DoubleClickEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(DoubleClickHandler handler) {
        handler.onDoubleClick(this);
    }
}
