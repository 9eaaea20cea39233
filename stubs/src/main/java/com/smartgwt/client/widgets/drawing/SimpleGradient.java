// Stand-in for the SmartGWT class SimpleGradient.
package com.smartgwt.client.widgets.drawing;

import com.smartgwt.client.core.DataClass;

public class SimpleGradient extends DataClass {
    public void setDirection(int value) {
        setAttribute("direction", value);
    }

    public void setStartColor(String value) {
        setAttribute("startColor", value);
    }

    public void setEndColor(String value) {
        setAttribute("endColor", value);
    }
}
