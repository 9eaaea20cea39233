// Stand-in for the SmartGWT class RecordClickHandler.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.event.shared.EventHandler;

public interface RecordClickHandler extends EventHandler {
    void onRecordClick(RecordClickEvent event);
}
