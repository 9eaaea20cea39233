// Stand-in for the SmartGWT class FolderDropEvent.
package com.smartgwt.client.widgets.tree.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.BrowserEvent;
import com.smartgwt.client.widgets.tree.TreeNode;

public class FolderDropEvent extends BrowserEvent<FolderDropHandler> {
    public FolderDropEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(FolderDropHandler handler) {
        handler.onFolderDrop(this);
    }

    public TreeNode getFolder() {
        return (TreeNode) values.get("folder");
    }

    public TreeNode[] getNodes() {
        return (TreeNode[]) values.get("nodes");
    }

    public int getIndex() {
        Object v = values.get("index");
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public Canvas getSourceWidget() {
        return (Canvas) values.get("sourceWidget");
    }
}
