// Stand-in for the SmartGWT class PortalPosition.
package com.smartgwt.client.widgets.layout;

import com.smartgwt.client.core.DataClass;

public class PortalPosition extends DataClass {
    public int getPosition() {
        Object v = getAttributeAsObject("position");
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public int getRowNum() {
        Object v = getAttributeAsObject("rowNum");
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }
}
