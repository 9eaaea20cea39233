// Stand-in for the SmartGWT class EventClickHandler.
package com.smartgwt.client.widgets.calendar.events;

import com.google.gwt.event.shared.EventHandler;

public interface EventClickHandler extends EventHandler {
    void onEventClick(CalendarEventClick event);
}
