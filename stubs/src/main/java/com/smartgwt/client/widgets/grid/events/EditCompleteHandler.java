// Stand-in for the SmartGWT class EditCompleteHandler.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.event.shared.EventHandler;

public interface EditCompleteHandler extends EventHandler {
    void onEditComplete(EditCompleteEvent event);
}
