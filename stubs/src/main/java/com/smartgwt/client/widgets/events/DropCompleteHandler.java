// Stand-in for the SmartGWT class DropCompleteHandler.
package com.smartgwt.client.widgets.events;

import com.google.gwt.event.shared.EventHandler;

public interface DropCompleteHandler extends EventHandler {
    void onDropComplete(DropCompleteEvent event);
}
