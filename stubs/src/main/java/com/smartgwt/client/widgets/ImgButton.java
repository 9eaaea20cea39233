// Stand-in for the SmartGWT class ImgButton.
package com.smartgwt.client.widgets;

public class ImgButton extends Img {
    public void setSize(int size) {
        setWidth(size);
        setHeight(size);
    }

    public void setShowDown(boolean value) {
        set("showDown", value);
    }

    public void setShowRollOver(boolean value) {
        set("showRollOver", value);
    }
}
