// Stand-in for the SmartGWT class RightMouseDownHandler.
package com.smartgwt.client.widgets.events;

import com.google.gwt.event.shared.EventHandler;

public interface RightMouseDownHandler extends EventHandler {
    void onRightMouseDown(RightMouseDownEvent event);
}
