// Stand-in for the SmartGWT class NodeContextClickEvent.
package com.smartgwt.client.widgets.tree.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.events.BrowserEvent;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.smartgwt.client.widgets.tree.TreeNode;

public class NodeContextClickEvent extends BrowserEvent<NodeContextClickHandler> {
    public NodeContextClickEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(NodeContextClickHandler handler) {
        handler.onNodeContextClick(this);
    }

    public TreeNode getNode() {
        return (TreeNode) values.get("node");
    }

    public TreeGrid getViewer() {
        return (TreeGrid) values.get("viewer");
    }
}
