// Stand-in for the SmartGWT class DrawPane.
package com.smartgwt.client.widgets.drawing;

import java.util.ArrayList;
import java.util.List;

import com.smartgwt.client.widgets.Canvas;

public class DrawPane extends Canvas {
    private final List<DrawItem> drawItems = new ArrayList<>();

    /**
     * autoDraw is ignored; SmartGWT draws on true.
     */
    public void addDrawItem(DrawItem item, boolean autoDraw) {
        drawItems.add(item);
    }

    public DrawItem[] getDrawItems() {
        return drawItems.toArray(new DrawItem[0]);
    }
}
