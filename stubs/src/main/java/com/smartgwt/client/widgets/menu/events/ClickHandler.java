// Stand-in for the SmartGWT class ClickHandler.
package com.smartgwt.client.widgets.menu.events;

import com.google.gwt.event.shared.EventHandler;

public interface ClickHandler extends EventHandler {
    void onClick(MenuItemClickEvent event);
}
