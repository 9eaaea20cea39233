// Stand-in for the SmartGWT class DropHandler.
package com.smartgwt.client.widgets.events;

import com.google.gwt.event.shared.EventHandler;

public interface DropHandler extends EventHandler {
    void onDrop(DropEvent event);
}
