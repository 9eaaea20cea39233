// Stand-in for the SmartGWT class SelectionChangedHandler.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.event.shared.EventHandler;

public interface SelectionChangedHandler extends EventHandler {
    void onSelectionChanged(SelectionEvent event);
}
