// Stand-in for the SmartGWT class DoubleClickHandler.
package com.smartgwt.client.widgets.events;

import com.google.gwt.event.shared.EventHandler;

public interface DoubleClickHandler extends EventHandler {
    void onDoubleClick(DoubleClickEvent event);
}
