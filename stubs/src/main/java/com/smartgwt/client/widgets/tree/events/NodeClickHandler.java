// Stand-in for the SmartGWT class NodeClickHandler.
package com.smartgwt.client.widgets.tree.events;

import com.google.gwt.event.shared.EventHandler;

public interface NodeClickHandler extends EventHandler {
    void onNodeClick(NodeClickEvent event);
}
