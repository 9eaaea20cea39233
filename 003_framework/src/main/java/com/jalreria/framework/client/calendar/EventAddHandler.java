package com.jalreria.framework.client.calendar;

import com.google.gwt.event.shared.EventHandler;

/**
 * Handler interface for {@link CalendarEventAdd} events.
 */
 
public interface EventAddHandler extends EventHandler {

    /**
     * Event handler called when a {@link CalendarEventAdd} occurs.
     *
     * @param event the event object
     */
    void onEventAdd(CalendarEventAdd event);
}
