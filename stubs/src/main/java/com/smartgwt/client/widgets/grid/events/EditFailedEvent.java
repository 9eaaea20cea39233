// Stand-in for the SmartGWT class EditFailedEvent.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.events.BrowserEvent;

public class EditFailedEvent extends BrowserEvent<EditFailedHandler> {
    public EditFailedEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(EditFailedHandler handler) {
        handler.onEditFailed(this);
    }
}
