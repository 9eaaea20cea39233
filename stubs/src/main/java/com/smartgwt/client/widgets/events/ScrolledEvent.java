// Stand-in for the SmartGWT class ScrolledEvent.
package com.smartgwt.client.widgets.events;

import com.google.gwt.core.client.JavaScriptObject;

public class ScrolledEvent extends BrowserEvent<ScrolledHandler> {
    public ScrolledEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(ScrolledHandler handler) {
        handler.onScrolled(this);
    }
}
