// Stand-in for the SmartGWT class FolderDropHandler.
package com.smartgwt.client.widgets.tree.events;

import com.google.gwt.event.shared.EventHandler;

public interface FolderDropHandler extends EventHandler {
    void onFolderDrop(FolderDropEvent event);
}
