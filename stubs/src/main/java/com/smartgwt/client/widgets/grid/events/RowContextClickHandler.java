// Stand-in for the SmartGWT class RowContextClickHandler.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.event.shared.EventHandler;

public interface RowContextClickHandler extends EventHandler {
    void onRowContextClick(RowContextClickEvent event);
}
