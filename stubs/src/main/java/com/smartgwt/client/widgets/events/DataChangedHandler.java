// Stand-in for the SmartGWT class DataChangedHandler.
package com.smartgwt.client.widgets.events;

import com.google.gwt.event.shared.EventHandler;

public interface DataChangedHandler extends EventHandler {
    void onDataChanged(DataChangedEvent event);
}
