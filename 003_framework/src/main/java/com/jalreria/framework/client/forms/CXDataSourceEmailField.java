/*
 * Text data source field for e-mail addresses: values must match the shared e-mail pattern through
 * a regular-expression validator, and are edited with a CXEmailItem.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.shared.CxfSharedUtils;
import com.smartgwt.client.data.fields.DataSourceTextField;
import com.smartgwt.client.widgets.form.validator.RegExpValidator;
import com.smartgwt.client.widgets.form.validator.Validator;

public class CXDataSourceEmailField extends DataSourceTextField {

	public CXDataSourceEmailField(String name) {
		super(name);
		RegExpValidator validator = new RegExpValidator();
		validator.setExpression(CxfSharedUtils.CXValidatorConstants.PATTERN_EMAIL);
		// The array set here holds one validator, so the e-mail pattern is the only check given to
		// this field.
		setValidators(new Validator[] { validator });

		setEditorProperties(new CXEmailItem());
	}

}
