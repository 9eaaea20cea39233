// Stand-in for the SmartGWT class DayBodyClickHandler.
package com.smartgwt.client.widgets.calendar.events;

import com.google.gwt.event.shared.EventHandler;

public interface DayBodyClickHandler extends EventHandler {
    void onDayBodyClick(DayBodyClickEvent event);
}
