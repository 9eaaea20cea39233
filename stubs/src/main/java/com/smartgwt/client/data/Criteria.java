// Stand-in for the SmartGWT class Criteria.
package com.smartgwt.client.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.types.OperatorId;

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

    /** The same criteria as an advanced criterion: simple values become equality criteria joined by and. */
    public AdvancedCriteria asAdvancedCriteria() {
        AdvancedCriteria result = new AdvancedCriteria();
        if (isAdvanced()) {
            for (Map.Entry<String, Object> e : getValues().entrySet()) {
                result.setAttribute(e.getKey(), e.getValue());
            }
            return result;
        }
        List<Criterion> criteria = new ArrayList<Criterion>();
        for (Map.Entry<String, Object> e : getValues().entrySet()) {
            criteria.add(new Criterion(e.getKey(), OperatorId.EQUALS, e.getValue()));
        }
        return new AdvancedCriteria(OperatorId.AND, criteria.toArray(new Criterion[0]));
    }
}
