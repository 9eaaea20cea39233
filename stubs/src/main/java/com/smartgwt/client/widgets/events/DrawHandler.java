// Stand-in for the SmartGWT class DrawHandler.
package com.smartgwt.client.widgets.events;

import com.google.gwt.event.shared.EventHandler;

public interface DrawHandler extends EventHandler {
    void onDraw(DrawEvent event);
}
