package com.jalreria.framework.client.tree;

import com.jalreria.framework.client.traduct.CxfTraductClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Define a tree that we can insert in a navigation tree of CxTreePanel
 *
 */
public class CxfNavigationTreeDesc {
    private final String titleKey;
    private final String rootObject;
    // <Parent object type, open rule>
    Map<String, CxfNavigationTreeOpenRule> openRegles;

    /**
     * Define a tree that we can insert in a navigation tree of CxTreePanel
     * 
     * @param titleKey
     * @param rootObject
     * @param openRegles rules to open the nodes, registered by parent object type
     */
    public CxfNavigationTreeDesc(String titleKey, String rootObject, CxfNavigationTreeOpenRule... openRegles) {
        this.titleKey = titleKey;
        this.rootObject = rootObject;
        // Register regles
        this.openRegles = new HashMap<String, CxfNavigationTreeOpenRule>();
        for (CxfNavigationTreeOpenRule treeOpenRegle : openRegles) {
            // Keyed by parent type, so a later rule with the same parent type replaces the earlier
            // one.
            this.openRegles.put(treeOpenRegle.getParentObjectType(), treeOpenRegle);
        }
    }

    /**
     * 
     * @return node to insert into CXTree, use ROOT value as parentNodeID
     */
    public CxfNavigationTreeNode getAsTreeNode() {
        // The node id and the last argument are both the root object, which isRootNode relies on;
        // the parent is always "cxROOT".
        return new CxfNavigationTreeNode(CxfTraductClient.getString(getTitleKey()), getRootObject(), "cxROOT", true, this, null, getRootObject());
    }

    
    public String getTitleKey() {
        return titleKey;
    }

    public String getRootObject() {
        return rootObject;
    }

    /**
     * Get the open rule if parentObjectType is parent.
     * 
     * @param parentObjectType
     * @return can return null
     */
    public CxfNavigationTreeOpenRule getOpenRegle(String parentObjectType) {
        return openRegles.get(parentObjectType);
    }

    /**
     * Get the open rule if childObjectType is child.
     * NB: used when, tree is open at a level n, to find the associated rules to the level n+1
     * 
     * @param childObjectType
     * @return can return null
     */
    public CxfNavigationTreeOpenRule getChildOpenRegle(String childObjectType) {
        // Linear scan in HashMap order; if several rules share a child type, which one is returned
        // is not fixed.
        for (String parentObjectType : openRegles.keySet()) {
            CxfNavigationTreeOpenRule navigationRule = openRegles.get(parentObjectType);
            // A rule with a null child type makes this call throw.
            if (navigationRule.getChildObjectType().equals(childObjectType)) return navigationRule;
        }
        return null;
    }
}
