// Stand-in for the SmartGWT class ScrolledHandler.
package com.smartgwt.client.widgets.events;

import com.google.gwt.event.shared.EventHandler;

public interface ScrolledHandler extends EventHandler {
    void onScrolled(ScrolledEvent event);
}
