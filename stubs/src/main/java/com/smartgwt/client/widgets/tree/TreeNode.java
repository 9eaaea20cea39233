// Stand-in for the SmartGWT class TreeNode.
package com.smartgwt.client.widgets.tree;

import com.smartgwt.client.widgets.grid.ListGridRecord;

public class TreeNode extends ListGridRecord {
    public TreeNode() {
    }

    public void setChildren(TreeNode[] children) {
        setAttribute("children", children);
    }

    public void setName(String value) {
        setAttribute("name", value);
    }

    public String getName() {
        return getAttribute("name");
    }

    public void setTitle(String value) {
        setAttribute("title", value);
    }

    public String getTitle() {
        return getAttribute("title");
    }

    public void setIcon(String value) {
        setAttribute("icon", value);
    }

    public String getIcon() {
        return getAttribute("icon");
    }

    public void setIsFolder(boolean value) {
        setAttribute("isFolder", value);
    }

    public void setCanAcceptDrop(boolean value) {
        setAttribute("canAcceptDrop", value);
    }

    public void setShowDropIcon(boolean value) {
        setAttribute("showDropIcon", value);
    }

    public void setShowOpenIcon(boolean value) {
        setAttribute("showOpenIcon", value);
    }
}
