// Stand-in for the SmartGWT class DateChangedEvent.
package com.smartgwt.client.widgets.calendar.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.events.BrowserEvent;

public class DateChangedEvent extends BrowserEvent<DateChangedHandler> {
    public DateChangedEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(DateChangedHandler handler) {
        handler.onDateChanged(this);
    }
}
