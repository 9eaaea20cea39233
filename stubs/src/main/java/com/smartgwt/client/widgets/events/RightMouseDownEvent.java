// Stand-in for the SmartGWT class RightMouseDownEvent.
package com.smartgwt.client.widgets.events;

import com.google.gwt.core.client.JavaScriptObject;

public class RightMouseDownEvent extends BrowserEvent<RightMouseDownHandler> {
    public RightMouseDownEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(RightMouseDownHandler handler) {
        handler.onRightMouseDown(this);
    }
}
