// Stand-in for the SmartGWT class CellSavedHandler.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.event.shared.EventHandler;

public interface CellSavedHandler extends EventHandler {
    void onCellSaved(CellSavedEvent event);
}
