// Stand-in for the SmartGWT class MouseOverHandler.
package com.smartgwt.client.widgets.events;

import com.google.gwt.event.shared.EventHandler;

public interface MouseOverHandler extends EventHandler {
    void onMouseOver(MouseOverEvent event);
}
