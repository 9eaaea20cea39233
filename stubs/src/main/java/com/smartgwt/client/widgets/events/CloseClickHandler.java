// Stand-in for the SmartGWT class CloseClickHandler.
package com.smartgwt.client.widgets.events;

import com.google.gwt.event.shared.EventHandler;

public interface CloseClickHandler extends EventHandler {
    void onCloseClick(CloseClickEvent event);
}
