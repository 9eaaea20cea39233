// Stand-in for the SmartGWT class FolderOpenedEvent.
package com.smartgwt.client.widgets.tree.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.events.BrowserEvent;
import com.smartgwt.client.widgets.tree.TreeNode;

public class FolderOpenedEvent extends BrowserEvent<FolderOpenedHandler> {
    public FolderOpenedEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(FolderOpenedHandler handler) {
        handler.onFolderOpened(this);
    }

    public TreeNode getNode() {
        return (TreeNode) values.get("node");
    }
}
