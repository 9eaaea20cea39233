// Stand-in for the SmartGWT class SelectionUpdatedHandler.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.event.shared.EventHandler;

public interface SelectionUpdatedHandler extends EventHandler {
    void onSelectionUpdated(SelectionUpdatedEvent event);
}
