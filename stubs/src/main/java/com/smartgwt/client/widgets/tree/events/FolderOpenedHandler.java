// Stand-in for the SmartGWT class FolderOpenedHandler.
package com.smartgwt.client.widgets.tree.events;

import com.google.gwt.event.shared.EventHandler;

public interface FolderOpenedHandler extends EventHandler {
    void onFolderOpened(FolderOpenedEvent event);
}
