// Stand-in for the SmartGWT class BackgroundMouseUpHandler.
package com.smartgwt.client.widgets.calendar.events;

import com.google.gwt.event.shared.EventHandler;

public interface BackgroundMouseUpHandler extends EventHandler {
    void onBackgroundMouseUp(BackgroundMouseUpEvent event);
}
