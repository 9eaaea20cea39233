// Stand-in for the SmartGWT class DataArrivedHandler.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.event.shared.EventHandler;

public interface DataArrivedHandler extends EventHandler {
    void onDataArrived(DataArrivedEvent event);
}
