// Stand-in for the SmartGWT class EventRemoveClickHandler.
package com.smartgwt.client.widgets.calendar.events;

import com.google.gwt.event.shared.EventHandler;

public interface EventRemoveClickHandler extends EventHandler {
    void onEventRemoveClick(CalendarEventRemoveClick event);
}
