// Stand-in for the SmartGWT class AdvancedCriteria.
package com.smartgwt.client.data;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.types.OperatorId;

public class AdvancedCriteria extends Criterion {

    public AdvancedCriteria() {
    }

    /** No JavaScript runs here: the object holds no criteria. */
    public AdvancedCriteria(JavaScriptObject jsObj) {
    }

    public AdvancedCriteria(Criterion c) {
        super(c);
    }

    public AdvancedCriteria(String fieldName, OperatorId operator) {
        super(fieldName, operator);
    }

    public AdvancedCriteria(String fieldName, OperatorId operator, Object value) {
        super(fieldName, operator, value);
    }

    public AdvancedCriteria(OperatorId operator, Criterion[] criterias) {
        super(operator, criterias);
    }
}
