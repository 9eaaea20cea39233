// Stand-in for the SmartGWT class DrawLinePath.
package com.smartgwt.client.widgets.drawing;

import com.smartgwt.client.types.LineCap;
import com.smartgwt.client.types.LinePattern;

public class DrawLinePath extends DrawItem {
    public void setStartPoint(Point value) {
        setAttribute("startPoint", value);
    }

    public void setEndPoint(Point value) {
        setAttribute("endPoint", value);
    }

    public void setLineCap(LineCap value) {
        setAttribute("lineCap", value);
    }

    public void setLinePattern(LinePattern value) {
        setAttribute("linePattern", value);
    }

    public void setLineWidth(int value) {
        setAttribute("lineWidth", value);
    }
}
