// Stand-in for the SmartGWT class DragRepositionStopEvent.
package com.smartgwt.client.widgets.events;

import com.google.gwt.core.client.JavaScriptObject;

public class DragRepositionStopEvent extends BrowserEvent<DragRepositionStopHandler> {
    public DragRepositionStopEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(DragRepositionStopHandler handler) {
        handler.onDragRepositionStop(this);
    }
}
