// Stand-in for the SmartGWT class EventRepositionStop.
package com.smartgwt.client.widgets.calendar.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.calendar.CalendarEvent;
import com.smartgwt.client.widgets.events.BrowserEvent;

public class EventRepositionStop extends BrowserEvent<EventRepositionStopHandler> {
    public EventRepositionStop(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(EventRepositionStopHandler handler) {
        handler.onEventRepositionStop(this);
    }

    /**
     * Null unless put into values; SmartGWT gives the event being moved.
     */
    public CalendarEvent getEvent() {
        return (CalendarEvent) values.get("event");
    }

    public CalendarEvent getNewEvent() {
        return (CalendarEvent) values.get("newEvent");
    }
}
