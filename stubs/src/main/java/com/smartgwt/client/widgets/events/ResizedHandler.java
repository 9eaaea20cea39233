// Stand-in for the SmartGWT class ResizedHandler.
package com.smartgwt.client.widgets.events;

import com.google.gwt.event.shared.EventHandler;

public interface ResizedHandler extends EventHandler {
    void onResized(ResizedEvent event);
}
