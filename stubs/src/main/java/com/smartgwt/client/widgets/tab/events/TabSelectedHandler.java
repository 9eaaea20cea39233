// Stand-in for the SmartGWT class TabSelectedHandler.
package com.smartgwt.client.widgets.tab.events;

import com.google.gwt.event.shared.EventHandler;

public interface TabSelectedHandler extends EventHandler {
    void onTabSelected(TabSelectedEvent event);
}
