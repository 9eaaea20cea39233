// Stand-in for the SmartGWT class Criteria.
package com.smartgwt.client.data;

import java.util.Map;

import com.smartgwt.client.core.DataClass;

public class Criteria extends DataClass {

    public Criteria() {
    }

    /** The criteria's values by name (an advanced criterion keeps fieldName, operator, value, criteria). */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getValues() {
        return toMap();
    }

    public boolean isAdvanced() {
        return getAttributeAsObject("operator") != null;
    }
}
