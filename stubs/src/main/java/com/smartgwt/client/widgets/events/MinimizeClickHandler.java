// Stand-in for the SmartGWT class MinimizeClickHandler.
package com.smartgwt.client.widgets.events;

import com.google.gwt.event.shared.EventHandler;

public interface MinimizeClickHandler extends EventHandler {
    void onMinimizeClick(MinimizeClickEvent event);
}
