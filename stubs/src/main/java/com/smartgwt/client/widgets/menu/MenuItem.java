// Stand-in for the SmartGWT class MenuItem.
package com.smartgwt.client.widgets.menu;

import com.google.gwt.event.shared.HandlerRegistration;
import com.smartgwt.client.core.KeyIdentifier;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.menu.events.ClickHandler;

public class MenuItem extends ListGridRecord {
    public MenuItem() {
    }

    public MenuItem(String title) {
        setTitle(title);
    }

    public MenuItem(String title, String icon) {
        this(title);
        setIcon(icon);
    }

    public void setTitle(String value) {
        setAttribute("title", value);
    }

    public String getTitle() {
        return getAttribute("title");
    }

    public void setIcon(String value) {
        setAttribute("icon", value);
    }

    public String getIcon() {
        return getAttribute("icon");
    }

    public void setIconHeight(int value) {
        setAttribute("iconHeight", value);
    }

    public void setIconWidth(int value) {
        setAttribute("iconWidth", value);
    }

    public void setCheckIfCondition(MenuItemIfFunction value) {
        setAttribute("checkIfCondition", value);
    }

    public void setEnableIfCondition(MenuItemIfFunction value) {
        setAttribute("enableIfCondition", value);
    }

    public void setKeyTitle(String value) {
        setAttribute("keyTitle", value);
    }

    public void setKeys(KeyIdentifier value) {
        setAttribute("keys", value);
    }

    public void setSubmenu(Menu value) {
        setAttribute("submenu", value);
    }

    /**
     * This stub keeps one click handler: a new one replaces the old, and any registration's
     * removal clears the current one; SmartGWT keeps every added handler.
     */
    public HandlerRegistration addClickHandler(ClickHandler handler) {
        setAttribute("clickHandler", handler);
        return () -> setAttribute("clickHandler", null);
    }
}
