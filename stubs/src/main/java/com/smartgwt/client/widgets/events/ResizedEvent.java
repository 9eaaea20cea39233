// Stand-in for the SmartGWT class ResizedEvent.
package com.smartgwt.client.widgets.events;

import com.google.gwt.core.client.JavaScriptObject;

public class ResizedEvent extends BrowserEvent<ResizedHandler> {
    public ResizedEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(ResizedHandler handler) {
        handler.onResized(this);
    }

    public static void fire(HasResizedHandlers source, JavaScriptObject jsObj) {
        source.fireEvent(new ResizedEvent(jsObj));
    }
}
