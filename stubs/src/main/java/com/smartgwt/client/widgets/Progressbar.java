// Stand-in for the SmartGWT class Progressbar.
package com.smartgwt.client.widgets;

public class Progressbar extends Canvas {
    public void setPercentDone(int value) {
        set("percentDone", value);
    }

    public void setVertical(boolean value) {
        set("vertical", value);
    }
}
