// Stand-in for the SmartGWT class NodeContextClickHandler.
package com.smartgwt.client.widgets.tree.events;

import com.google.gwt.event.shared.EventHandler;

public interface NodeContextClickHandler extends EventHandler {
    void onNodeContextClick(NodeContextClickEvent event);
}
