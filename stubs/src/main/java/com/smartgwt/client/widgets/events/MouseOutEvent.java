// Stand-in for the SmartGWT class MouseOutEvent.
package com.smartgwt.client.widgets.events;

import com.google.gwt.core.client.JavaScriptObject;

public class MouseOutEvent extends BrowserEvent<MouseOutHandler> {
    public MouseOutEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(MouseOutHandler handler) {
        handler.onMouseOut(this);
    }
}
