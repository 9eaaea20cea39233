// Stand-in for the SmartGWT class DragRepositionStopHandler.
package com.smartgwt.client.widgets.events;

import com.google.gwt.event.shared.EventHandler;

public interface DragRepositionStopHandler extends EventHandler {
    void onDragRepositionStop(DragRepositionStopEvent event);
}
