package com.jalreria.framework.client.calendar;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;

/**
 * Implemented by widgets that can fire CalendarEventAdd events.
 */
public interface HasEventAddHandlers extends HasHandlers {

    /**
     * Adds a {@link CalendarEventAdd} handler.
     *
     * @param handler the {@link EventAddHandler}
     * @return {@link HandlerRegistration} used to remove this handler
     */
    HandlerRegistration addEventAddHandler(EventAddHandler handler);
}
