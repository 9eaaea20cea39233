// Stand-in for the SmartGWT class DrawItem.
package com.smartgwt.client.widgets.drawing;

import com.smartgwt.client.core.DataClass;

public class DrawItem extends DataClass {
    /**
     * Only sets a flag; SmartGWT erases and frees the item.
     */
    public void destroy() {
        setAttribute("destroyed", true);
    }

    public void setLeft(int value) {
        setAttribute("left", value);
    }

    public void setTop(int value) {
        setAttribute("top", value);
    }

    public void setWidth(int value) {
        setAttribute("width", value);
    }

    public void setHeight(int value) {
        setAttribute("height", value);
    }
}
