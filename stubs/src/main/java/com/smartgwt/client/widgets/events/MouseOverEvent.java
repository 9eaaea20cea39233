// Stand-in for the SmartGWT class MouseOverEvent.
package com.smartgwt.client.widgets.events;

import com.google.gwt.core.client.JavaScriptObject;

public class MouseOverEvent extends BrowserEvent<MouseOverHandler> {
    public MouseOverEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(MouseOverHandler handler) {
        handler.onMouseOver(this);
    }
}
