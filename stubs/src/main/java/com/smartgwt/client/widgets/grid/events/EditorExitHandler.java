// Stand-in for the SmartGWT class EditorExitHandler.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.event.shared.EventHandler;

public interface EditorExitHandler extends EventHandler {
    void onEditorExit(EditorExitEvent event);
}
