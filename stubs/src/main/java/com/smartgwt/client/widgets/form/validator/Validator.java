// Stand-in for the SmartGWT class Validator.
package com.smartgwt.client.widgets.form.validator;

import com.smartgwt.client.core.DataClass;

public class Validator extends DataClass {

    public void setExpression(String expression) {
        setAttribute("expression", expression);
    }

    public void setMax(Object max) {
        setAttribute("max", max);
    }

    public void setMin(Object min) {
        setAttribute("min", min);
    }

    public Object getMax() {
        return getAttributeAsObject("max");
    }

    public Object getMin() {
        return getAttributeAsObject("min");
    }
}
