// Stand-in for the SmartGWT class CellClickHandler.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.event.shared.EventHandler;

public interface CellClickHandler extends EventHandler {
    void onCellClick(CellClickEvent event);
}
