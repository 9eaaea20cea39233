// Stand-in for the SmartGWT class DateChangedHandler.
package com.smartgwt.client.widgets.calendar.events;

import com.google.gwt.event.shared.EventHandler;

public interface DateChangedHandler extends EventHandler {
    void onDateChanged(DateChangedEvent event);
}
