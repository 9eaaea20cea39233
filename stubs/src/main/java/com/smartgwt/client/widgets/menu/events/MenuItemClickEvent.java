// Stand-in for the SmartGWT class MenuItemClickEvent.
package com.smartgwt.client.widgets.menu.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.BrowserEvent;
import com.smartgwt.client.widgets.menu.MenuItem;

public class MenuItemClickEvent extends BrowserEvent<ClickHandler> {
    public MenuItemClickEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(ClickHandler handler) {
        handler.onClick(this);
    }

    public MenuItem getItem() {
        return (MenuItem) values.get("item");
    }

    public Canvas getTarget() {
        return (Canvas) values.get("target");
    }
}
