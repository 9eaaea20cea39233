// Stand-in for the SmartGWT class Tree.
package com.smartgwt.client.widgets.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.types.TreeModelType;

public class Tree extends DataClass {
    private TreeNode root = new TreeNode();
    private final Map<TreeNode, TreeNode> parents = new HashMap<>();
    private final Map<TreeNode, List<TreeNode>> children = new HashMap<>();

    public void setRoot(TreeNode root) {
        this.root = root;
        parents.clear();
        children.clear();
        addChildrenOf(root);
    }

    // nodes given with their children (children property) are loaded with them
    private void addChildrenOf(TreeNode parent) {
        String property = getAttribute("childrenProperty");
        Object nodes = parent.getAttributeAsObject(property != null ? property : "children");
        if (nodes instanceof TreeNode[]) {
            addList((TreeNode[]) nodes, parent);
        }
    }

    public TreeNode getRoot() {
        return root;
    }

    /**
     * Ignores parentIdField and modelType: all given nodes go straight under the root, whereas a
     * SmartGWT Tree of the parent model links each node to the node its parent id names.
     */
    public void setData(TreeNode[] nodes) {
        setRoot(root);
        addList(nodes, root);
    }

    public void addList(TreeNode[] nodes, TreeNode parent) {
        for (TreeNode node : nodes) {
            parents.put(node, parent);
            children.computeIfAbsent(parent, k -> new ArrayList<>()).add(node);
            addChildrenOf(node);
        }
    }

    public void removeList(TreeNode[] nodes) {
        for (TreeNode node : nodes) {
            TreeNode parent = parents.remove(node);
            if (parent != null) {
                children.get(parent).remove(node);
            }
        }
    }

    public TreeNode getParent(TreeNode node) {
        return parents.get(node);
    }

    public TreeNode[] getChildren(TreeNode node) {
        return children.getOrDefault(node, Collections.emptyList()).toArray(new TreeNode[0]);
    }

    public TreeNode[] getAllNodes() {
        return getAllNodes(root);
    }

    public TreeNode[] getAllNodes(TreeNode node) {
        List<TreeNode> result = new ArrayList<>();
        for (TreeNode child : getChildren(node)) {
            result.add(child);
            result.addAll(Arrays.asList(getAllNodes(child)));
        }
        return result.toArray(new TreeNode[0]);
    }

    public void add(TreeNode node, TreeNode parent) {
        addList(new TreeNode[] {node}, parent);
    }

    public void add(TreeNode node, TreeNode parent, int position) {
        parents.put(node, parent);
        List<TreeNode> list = children.computeIfAbsent(parent, k -> new ArrayList<>());
        list.add(Math.min(position, list.size()), node);
    }

    public void remove(TreeNode node) {
        removeList(new TreeNode[] {node});
    }

    public boolean isFolder(TreeNode node) {
        return children.containsKey(node) || Boolean.TRUE.equals(node.getAttributeAsBoolean("isFolder"));
    }

    /**
     * With no idField set, this stub looks up the attribute named null, whereas SmartGWT's Tree
     * uses "id" by default.
     */
    public TreeNode findById(String id) {
        String idField = getAttribute("idField");
        for (TreeNode node : getAllNodes()) {
            if (id != null && id.equals(node.getAttribute(idField))) {
                return node;
            }
        }
        return null;
    }

    public void openFolder(TreeNode node) {
        node.setAttribute("isOpen", true);
    }

    public void openAll() {
        for (TreeNode node : getAllNodes()) {
            openFolder(node);
        }
    }

    public void setIdField(String value) {
        setAttribute("idField", value);
    }

    public void setParentIdField(String value) {
        setAttribute("parentIdField", value);
    }

    public void setNameProperty(String value) {
        setAttribute("nameProperty", value);
    }

    public void setModelType(TreeModelType value) {
        setAttribute("modelType", value);
    }

    public void setRootValue(String value) {
        setAttribute("rootValue", value);
    }

    public void setChildrenProperty(String value) {
        setAttribute("childrenProperty", value);
    }
}
