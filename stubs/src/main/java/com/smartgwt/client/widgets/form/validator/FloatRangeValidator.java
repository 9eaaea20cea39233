// Stand-in for the SmartGWT class FloatRangeValidator.
package com.smartgwt.client.widgets.form.validator;

public class FloatRangeValidator extends Validator {


}
