// Stand-in for the SmartGWT class DrawLabel.
package com.smartgwt.client.widgets.drawing;

public class DrawLabel extends DrawItem {
    public void setContents(String value) {
        setAttribute("contents", value);
    }

    public void setFontFamily(String value) {
        setAttribute("fontFamily", value);
    }

    public void setFontSize(int value) {
        setAttribute("fontSize", value);
    }
}
