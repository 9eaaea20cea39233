/*
 * Builds a SmartGWT tree from the registered descriptions, one top node per description in the
 * order added. Each node carries its description's root object as its id and "cxROOT" as its
 * parent id, so isRootNode treats that value and any description's root object as first-level.
 */
package com.jalreria.framework.client.tree;

import com.smartgwt.client.types.TreeModelType;
import com.smartgwt.client.widgets.tree.Tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree that will list as tree a set of objects.
 * 
 * Ex. all type of equipments, all type of courrier...
 * 
 */
public class CxfNavigationTree {

    List<CxfNavigationTreeDesc> listTreeDesc = new ArrayList<CxfNavigationTreeDesc>();
    
    public void addTree(CxfNavigationTreeDesc treeDesc) {
        listTreeDesc.add(treeDesc);
    }
    
    public Tree getTreeWithData() {
        CxfNavigationTreeNode[] treeNodes = new CxfNavigationTreeNode[this.listTreeDesc.size()];
        for (int i=0; i<treeNodes.length; i++) {
            treeNodes[i] = listTreeDesc.get(i).getAsTreeNode();
        }
        
        Tree tree = new Tree();
        // Parent-linked model: the tree joins nodes by the id fields named below, and the root
        // value must equal the "cxROOT" parent id that getAsTreeNode gives each top node.
        tree.setModelType(TreeModelType.PARENT);
        tree.setNameProperty("cxNodeTitle");       
        tree.setIdField("cxNodeID");
        tree.setParentIdField("cxParentNodeID");
        tree.setRootValue("cxROOT");
        tree.setData(treeNodes);

        return tree;
    }
    
    /**
     * Check if treeNode is the first level node.
     */
    public boolean isRootNode(CxfNavigationTreeNode treeNode) {
        if (treeNode==null) return false;
        
        if ("cxROOT".equals(treeNode.getNodeID())) return true;
        
        for (CxfNavigationTreeDesc treeDesc : listTreeDesc) {
            // A top node's id is its description's root object, so a match here marks a
            // first-level node.
            if (treeDesc.getRootObject().equals(treeNode.getNodeID())) return true;
        }
        
        return false;
    }

}
