// Stand-in for the SmartGWT class CalendarEventClick.
package com.smartgwt.client.widgets.calendar.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.calendar.CalendarEvent;
import com.smartgwt.client.widgets.events.BrowserEvent;

public class CalendarEventClick extends BrowserEvent<EventClickHandler> {
    public CalendarEventClick(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(EventClickHandler handler) {
        handler.onEventClick(this);
    }

    /**
     * Null unless put into values; SmartGWT gives the clicked event.
     */
    public CalendarEvent getEvent() {
        return (CalendarEvent) values.get("event");
    }
}
