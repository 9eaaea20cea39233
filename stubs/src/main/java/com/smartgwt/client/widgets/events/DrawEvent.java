// Stand-in for the SmartGWT class DrawEvent.
package com.smartgwt.client.widgets.events;

import com.google.gwt.core.client.JavaScriptObject;

public class DrawEvent extends BrowserEvent<DrawHandler> {
    public DrawEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(DrawHandler handler) {
        handler.onDraw(this);
    }
}
