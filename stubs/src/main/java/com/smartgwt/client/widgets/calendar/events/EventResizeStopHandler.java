// Stand-in for the SmartGWT class EventResizeStopHandler.
package com.smartgwt.client.widgets.calendar.events;

import com.google.gwt.event.shared.EventHandler;

public interface EventResizeStopHandler extends EventHandler {
    void onEventResizeStop(EventResizeStop event);
}
