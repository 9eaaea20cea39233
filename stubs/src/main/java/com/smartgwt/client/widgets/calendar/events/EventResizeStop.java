// Stand-in for the SmartGWT class EventResizeStop.
package com.smartgwt.client.widgets.calendar.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.calendar.CalendarEvent;
import com.smartgwt.client.widgets.events.BrowserEvent;

public class EventResizeStop extends BrowserEvent<EventResizeStopHandler> {
    public EventResizeStop(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(EventResizeStopHandler handler) {
        handler.onEventResizeStop(this);
    }

    /**
     * Null unless put into values; SmartGWT gives the event being resized.
     */
    public CalendarEvent getEvent() {
        return (CalendarEvent) values.get("event");
    }

    public CalendarEvent getNewEvent() {
        return (CalendarEvent) values.get("newEvent");
    }
}
