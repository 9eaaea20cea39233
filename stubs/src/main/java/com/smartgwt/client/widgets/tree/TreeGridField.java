// Stand-in for the SmartGWT class TreeGridField.
package com.smartgwt.client.widgets.tree;

import com.smartgwt.client.widgets.grid.ListGridField;

public class TreeGridField extends ListGridField {
    public TreeGridField() {
    }

    public TreeGridField(String name) {
        super(name);
    }

    public TreeGridField(String name, String title) {
        super(name, title);
    }

    public TreeGridField(String name, String title, int width) {
        super(name, title, width);
    }
}
