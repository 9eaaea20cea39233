// Stand-in for the SmartGWT class MouseOutHandler.
package com.smartgwt.client.widgets.events;

import com.google.gwt.event.shared.EventHandler;

public interface MouseOutHandler extends EventHandler {
    void onMouseOut(MouseOutEvent event);
}
