// Stand-in for the SmartGWT class DrawOval.
package com.smartgwt.client.widgets.drawing;

public class DrawOval extends DrawItem {
    public void setFillGradient(SimpleGradient value) {
        setAttribute("fillGradient", value);
    }
}
