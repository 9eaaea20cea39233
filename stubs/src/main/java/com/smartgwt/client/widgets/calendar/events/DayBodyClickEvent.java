// Stand-in for the SmartGWT class DayBodyClickEvent.
package com.smartgwt.client.widgets.calendar.events;

import java.util.Date;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.events.BrowserEvent;

public class DayBodyClickEvent extends BrowserEvent<DayBodyClickHandler> {
    public DayBodyClickEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(DayBodyClickHandler handler) {
        handler.onDayBodyClick(this);
    }

    /**
     * Null unless put into values; SmartGWT gives the clicked day.
     */
    public Date getDate() {
        return (Date) values.get("date");
    }
}
