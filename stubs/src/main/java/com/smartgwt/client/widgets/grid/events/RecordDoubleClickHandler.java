// Stand-in for the SmartGWT class RecordDoubleClickHandler.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.event.shared.EventHandler;

public interface RecordDoubleClickHandler extends EventHandler {
    void onRecordDoubleClick(RecordDoubleClickEvent event);
}
