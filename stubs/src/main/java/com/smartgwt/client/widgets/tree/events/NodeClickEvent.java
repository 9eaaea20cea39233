// Stand-in for the SmartGWT class NodeClickEvent.
package com.smartgwt.client.widgets.tree.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.events.BrowserEvent;
import com.smartgwt.client.widgets.tree.TreeNode;

public class NodeClickEvent extends BrowserEvent<NodeClickHandler> {
    public NodeClickEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(NodeClickHandler handler) {
        handler.onNodeClick(this);
    }

    public TreeNode getNode() {
        return (TreeNode) values.get("node");
    }
}
