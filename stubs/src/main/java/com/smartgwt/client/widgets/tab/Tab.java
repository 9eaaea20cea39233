// Stand-in for the SmartGWT class Tab.
package com.smartgwt.client.widgets.tab;

import com.google.gwt.event.shared.HandlerRegistration;
import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.menu.Menu;
import com.smartgwt.client.widgets.tab.events.TabSelectedHandler;

public class Tab extends DataClass {
    public Tab() {
    }

    public Tab(String title) {
        setTitle(title);
    }

    public Tab(String title, String icon) {
        this(title);
        setIcon(icon);
    }

    public void setTitle(String value) {
        setAttribute("title", value);
    }

    public String getTitle() {
        return getAttribute("title");
    }

    public void setID(String value) {
        setAttribute("id", value);
    }

    public String getID() {
        return getAttribute("id");
    }

    public void setPane(Canvas value) {
        setAttribute("pane", value);
    }

    public Canvas getPane() {
        return (Canvas) getAttributeAsObject("pane");
    }

    public void setCanClose(Boolean value) {
        setAttribute("canClose", value);
    }

    public Boolean getCanClose() {
        return getAttributeAsBoolean("canClose");
    }

    public void setIcon(String value) {
        setAttribute("icon", value);
    }

    public void setWidth(int value) {
        setAttribute("width", value);
    }

    public void setContextMenu(Menu value) {
        setAttribute("contextMenu", value);
    }

    /**
     * Only one handler is kept here: a new one replaces the old, and removing any registration
     * clears the current one; SmartGWT keeps every added handler.
     */
    public HandlerRegistration addTabSelectedHandler(TabSelectedHandler handler) {
        setAttribute("tabSelectedHandler", handler);
        return () -> setAttribute("tabSelectedHandler", null);
    }
}
