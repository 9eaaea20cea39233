// Stand-in for the SmartGWT class RecordDropHandler.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.event.shared.EventHandler;

public interface RecordDropHandler extends EventHandler {
    void onRecordDrop(RecordDropEvent event);
}
