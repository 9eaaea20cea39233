package com.jalreria.framework.client.widgets;

import com.jalreria.framework.client.CxfClientUtils;
import com.smartgwt.client.widgets.tree.TreeGrid;

/**
 * Present a tree nodes in a tree grid widget as a table with columns and rows.
 *
 */
public class CXTreeGrid extends TreeGrid {

    /**
     * The tree body uses the connected user's background colour, defaulting to white.
     */
    public CXTreeGrid() {
        super();
        setBodyBackgroundColor(CxfClientUtils.isValeurNonVide(CxfClientUtils.getConnectedUser().getBgColorAPP()) ? CxfClientUtils.getConnectedUser()
                .getBgColorAPP() : "white");
    }

}
