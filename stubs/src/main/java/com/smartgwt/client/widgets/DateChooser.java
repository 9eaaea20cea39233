// Stand-in for the SmartGWT class DateChooser.
package com.smartgwt.client.widgets;

import java.util.Date;

import com.google.gwt.event.shared.HandlerRegistration;
import com.smartgwt.client.widgets.events.BrowserEvent;
import com.smartgwt.client.widgets.events.DataChangedEvent;
import com.smartgwt.client.widgets.events.DataChangedHandler;

public class DateChooser extends Canvas {
    public void setData(Date value) {
        set("data", value);
    }

    public Date getData() {
        return (Date) get("data");
    }

    public void setShowTimeItem(boolean value) {
        set("showTimeItem", value);
    }

    public HandlerRegistration addDataChangedHandler(DataChangedHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(DataChangedEvent.class));
    }
}
