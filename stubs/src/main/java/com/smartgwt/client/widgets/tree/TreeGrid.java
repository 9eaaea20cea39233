// Stand-in for the SmartGWT class TreeGrid.
package com.smartgwt.client.widgets.tree;

import com.google.gwt.event.shared.HandlerRegistration;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.FetchMode;
import com.smartgwt.client.widgets.events.BrowserEvent;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.tree.events.FolderDropEvent;
import com.smartgwt.client.widgets.tree.events.FolderDropHandler;
import com.smartgwt.client.widgets.tree.events.FolderOpenedEvent;
import com.smartgwt.client.widgets.tree.events.FolderOpenedHandler;
import com.smartgwt.client.widgets.tree.events.NodeClickEvent;
import com.smartgwt.client.widgets.tree.events.NodeClickHandler;
import com.smartgwt.client.widgets.tree.events.NodeContextClickEvent;
import com.smartgwt.client.widgets.tree.events.NodeContextClickHandler;

public class TreeGrid extends ListGrid {
    private Tree tree = new Tree();

    public void setData(Tree tree) {
        this.tree = tree;
    }

    public Tree getData() {
        return tree;
    }

    public Tree getTree() {
        return tree;
    }

    /**
     * Returns only the node's own icon attribute, ignoring defaultState and the folderIcon and
     * nodeIcon settings, which SmartGWT uses to pick a folder or leaf icon when the node has none.
     */
    protected String getIcon(Record node, boolean defaultState) {
        return node.getAttribute("icon");
    }

    public void toggleFolder(TreeNode node) {
        node.setAttribute("isOpen", !Boolean.TRUE.equals(node.getAttributeAsBoolean("isOpen")));
    }

    public void setFolderIcon(String value) {
        set("folderIcon", value);
    }

    public void setNodeIcon(String value) {
        set("nodeIcon", value);
    }

    public void setCanDropOnLeaves(boolean value) {
        set("canDropOnLeaves", value);
    }

    public void setCanReparentNodes(boolean value) {
        set("canReparentNodes", value);
    }

    public void setDataFetchMode(FetchMode value) {
        set("dataFetchMode", value);
    }

    public void setLoadDataOnDemand(boolean value) {
        set("loadDataOnDemand", value);
    }

    public void setCascadeSelection(boolean value) {
        set("cascadeSelection", value);
    }

    public void setShowPartialSelection(boolean value) {
        set("showPartialSelection", value);
    }

    public HandlerRegistration addFolderDropHandler(FolderDropHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(FolderDropEvent.class));
    }

    public HandlerRegistration addFolderOpenedHandler(FolderOpenedHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(FolderOpenedEvent.class));
    }

    public HandlerRegistration addNodeClickHandler(NodeClickHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(NodeClickEvent.class));
    }

    public HandlerRegistration addNodeContextClickHandler(NodeContextClickHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(NodeContextClickEvent.class));
    }
}
