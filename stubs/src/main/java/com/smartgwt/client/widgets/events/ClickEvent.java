// Stand-in for the SmartGWT class ClickEvent.
package com.smartgwt.client.widgets.events;

import com.google.gwt.core.client.JavaScriptObject;

public class ClickEvent extends BrowserEvent<ClickHandler> {
    public ClickEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(ClickHandler handler) {
        handler.onClick(this);
    }

    /**
     * Stays 0 without a stored number; SmartGWT gives mouse X.
     */
    public int getX() {
        Object v = values.get("x");
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public int getY() {
        Object v = values.get("y");
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }
}
