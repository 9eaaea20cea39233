// Stand-in for the SmartGWT class SelectionUpdatedEvent.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.events.BrowserEvent;

public class SelectionUpdatedEvent extends BrowserEvent<SelectionUpdatedHandler> {
    public SelectionUpdatedEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(SelectionUpdatedHandler handler) {
        handler.onSelectionUpdated(this);
    }
}
