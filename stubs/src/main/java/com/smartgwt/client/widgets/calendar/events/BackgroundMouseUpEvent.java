// Stand-in for the SmartGWT class BackgroundMouseUpEvent.
package com.smartgwt.client.widgets.calendar.events;

import java.util.Date;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.events.BrowserEvent;

public class BackgroundMouseUpEvent extends BrowserEvent<BackgroundMouseUpHandler> {
    public BackgroundMouseUpEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(BackgroundMouseUpHandler handler) {
        handler.onBackgroundMouseUp(this);
    }

    /**
     * Null unless put into values; SmartGWT gives the selected range start.
     */
    public Date getStartDate() {
        return (Date) values.get("startDate");
    }

    public Date getEndDate() {
        return (Date) values.get("endDate");
    }
}
