// Stand-in for the SmartGWT class CalendarEventRemoveClick.
package com.smartgwt.client.widgets.calendar.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.calendar.CalendarEvent;
import com.smartgwt.client.widgets.events.BrowserEvent;

public class CalendarEventRemoveClick extends BrowserEvent<EventRemoveClickHandler> {
    public CalendarEventRemoveClick(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(EventRemoveClickHandler handler) {
        handler.onEventRemoveClick(this);
    }

    /**
     * Null unless put into values; SmartGWT gives the event being removed.
     */
    public CalendarEvent getEvent() {
        return (CalendarEvent) values.get("event");
    }
}
