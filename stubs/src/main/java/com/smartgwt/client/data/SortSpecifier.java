// Stand-in for the SmartGWT class SortSpecifier.
package com.smartgwt.client.data;

import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.types.SortDirection;

/**
 * No field-and-direction constructor here, unlike SmartGWT.
 */
public class SortSpecifier extends DataClass {

    public String getField() {
        return getAttribute("property");
    }

    public SortDirection getSortDirection() {
        return (SortDirection) getAttributeAsObject("direction");
    }
}
