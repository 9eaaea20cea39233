// Stand-in for the SmartGWT class EventRepositionStopHandler.
package com.smartgwt.client.widgets.calendar.events;

import com.google.gwt.event.shared.EventHandler;

public interface EventRepositionStopHandler extends EventHandler {
    void onEventRepositionStop(EventRepositionStop event);
}
