// Stand-in for the SmartGWT class RegExpValidator.
package com.smartgwt.client.widgets.form.validator;

public class RegExpValidator extends Validator {

    public RegExpValidator() {
    }

    public RegExpValidator(String expression) {
        setExpression(expression);
    }
}
