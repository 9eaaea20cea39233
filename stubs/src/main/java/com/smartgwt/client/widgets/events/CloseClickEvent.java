// Stand-in for the SmartGWT class CloseClickEvent.
package com.smartgwt.client.widgets.events;

import com.google.gwt.core.client.JavaScriptObject;

public class CloseClickEvent extends BrowserEvent<CloseClickHandler> {
    public CloseClickEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(CloseClickHandler handler) {
        handler.onCloseClick(this);
    }
}
