// Stand-in for the SmartGWT class EventHandler.
package com.smartgwt.client.util;

import com.smartgwt.client.widgets.Canvas;

/** No browser events happen here: no key is down and nothing is dragged. */
public class EventHandler {

    public static boolean altKeyDown() {
        return false;
    }

    public static boolean ctrlKeyDown() {
        return false;
    }

    public static Canvas getDragTarget() {
        return null;
    }

    public static int getX() {
        return 0;
    }

    public static int getY() {
        return 0;
    }
}
