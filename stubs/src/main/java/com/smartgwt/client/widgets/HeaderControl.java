// Stand-in for the SmartGWT class HeaderControl.
package com.smartgwt.client.widgets;

import com.smartgwt.client.widgets.events.ClickHandler;

public class HeaderControl extends Canvas {
    public static final HeaderIcon PRINT = new HeaderIcon("print");
    public static final HeaderIcon REFRESH = new HeaderIcon("refresh");
    public static final HeaderIcon SETTINGS = new HeaderIcon("settings");

    public HeaderControl(HeaderIcon icon, ClickHandler clickHandler) {
        set("icon", icon);
        addClickHandler(clickHandler);
    }

    public static class HeaderIcon {
        private final String name;

        public HeaderIcon(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
