// Stand-in for the SmartGWT class ToolStripMenuButton.
package com.smartgwt.client.widgets.toolbar;

import com.smartgwt.client.widgets.menu.Menu;
import com.smartgwt.client.widgets.menu.MenuButton;

public class ToolStripMenuButton extends MenuButton {
    public ToolStripMenuButton() {
    }

    public ToolStripMenuButton(String title, Menu menu) {
        super(title, menu);
    }

    public void setFacetId(String value) {
        set("facetId", value);
    }

    public String getFacetId() {
        Object v = get("facetId");
        return v == null ? null : String.valueOf(v);
    }
}
