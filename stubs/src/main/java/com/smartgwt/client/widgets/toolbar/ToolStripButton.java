// Stand-in for the SmartGWT class ToolStripButton.
package com.smartgwt.client.widgets.toolbar;

import com.smartgwt.client.widgets.Button;

public class ToolStripButton extends Button {
    public ToolStripButton() {
    }

    public ToolStripButton(String title) {
        super(title);
    }

    public void setFacetId(String value) {
        set("facetId", value);
    }

    public String getFacetId() {
        Object v = get("facetId");
        return v == null ? null : String.valueOf(v);
    }
}
