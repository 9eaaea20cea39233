// Stand-in for the SmartGWT class DropOverHandler.
package com.smartgwt.client.widgets.events;

import com.google.gwt.event.shared.EventHandler;

public interface DropOverHandler extends EventHandler {
    void onDropOver(DropOverEvent event);
}
