// Stand-in for the SmartGWT class Criterion.
package com.smartgwt.client.data;

import com.smartgwt.client.types.OperatorId;

public class Criterion extends Criteria {

    public Criterion() {
    }

    public Criterion(String fieldName, OperatorId operator) {
        setAttribute("fieldName", fieldName);
        setAttribute("operator", operator);
    }

    public Criterion(String fieldName, OperatorId operator, Object value) {
        this(fieldName, operator);
        setAttribute("value", value);
    }

    public Criterion(OperatorId operator, Criterion[] criterias) {
        setAttribute("operator", operator);
        setAttribute("criteria", criterias);
    }

    public Criterion(Criterion c) {
        this(c.getFieldName(), c.getOperator());
        setAttribute("value", c.getAttributeAsObject("value"));
        setAttribute("criteria", c.getCriteria());
    }

    public String getFieldName() {
        return getAttribute("fieldName");
    }

    public OperatorId getOperator() {
        return (OperatorId) getAttributeAsObject("operator");
    }

    public String getValueAsString() {
        return getAttribute("value");
    }

    public Criterion[] getCriteria() {
        return (Criterion[]) getAttributeAsObject("criteria");
    }
}
