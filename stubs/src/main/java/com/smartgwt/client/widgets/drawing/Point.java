// Stand-in for the SmartGWT class Point.
package com.smartgwt.client.widgets.drawing;

import com.smartgwt.client.core.DataClass;

public class Point extends DataClass {
    public Point(int x, int y) {
        setAttribute("x", x);
        setAttribute("y", y);
    }
}
