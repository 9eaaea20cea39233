// Stand-in for the SmartGWT class TabSelectedEvent.
package com.smartgwt.client.widgets.tab.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.BrowserEvent;
import com.smartgwt.client.widgets.tab.Tab;

public class TabSelectedEvent extends BrowserEvent<TabSelectedHandler> {
    public TabSelectedEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(TabSelectedHandler handler) {
        handler.onTabSelected(this);
    }

    public Tab getTab() {
        return (Tab) values.get("tab");
    }

    public int getTabNum() {
        Object v = values.get("tabNum");
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public Canvas getTabPane() {
        return (Canvas) values.get("tabPane");
    }
}
