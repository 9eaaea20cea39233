// Stand-in for the SmartGWT class ChangedHandler.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.event.shared.EventHandler;

public interface ChangedHandler extends EventHandler {
    void onChanged(ChangedEvent event);
}
