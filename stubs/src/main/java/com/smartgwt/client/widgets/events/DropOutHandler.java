// Stand-in for the SmartGWT class DropOutHandler.
package com.smartgwt.client.widgets.events;

import com.google.gwt.event.shared.EventHandler;

public interface DropOutHandler extends EventHandler {
    void onDropOut(DropOutEvent event);
}
