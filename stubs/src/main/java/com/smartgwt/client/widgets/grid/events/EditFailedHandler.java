// Stand-in for the SmartGWT class EditFailedHandler.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.event.shared.EventHandler;

public interface EditFailedHandler extends EventHandler {
    void onEditFailed(EditFailedEvent event);
}
