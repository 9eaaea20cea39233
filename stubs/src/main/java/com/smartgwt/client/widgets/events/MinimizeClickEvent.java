// Stand-in for the SmartGWT class MinimizeClickEvent.
package com.smartgwt.client.widgets.events;

import com.google.gwt.core.client.JavaScriptObject;

public class MinimizeClickEvent extends BrowserEvent<MinimizeClickHandler> {
    public MinimizeClickEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(MinimizeClickHandler handler) {
        handler.onMinimizeClick(this);
    }
}
