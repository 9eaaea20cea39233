// Stand-in for the SmartGWT class IntegerRangeValidator.
package com.smartgwt.client.widgets.form.validator;

public class IntegerRangeValidator extends Validator {


}
