/*
 * Text data source field edited with a CXHttpItem and checked against a regular expression of host
 * and path.
 */
package com.jalreria.framework.client.forms;

import com.smartgwt.client.data.fields.DataSourceTextField;
import com.smartgwt.client.widgets.form.validator.RegExpValidator;
import com.smartgwt.client.widgets.form.validator.Validator;

public class CXDataSourceHttpField extends DataSourceTextField {

	public CXDataSourceHttpField(String name) {
		super(name);
		RegExpValidator validator = new RegExpValidator();
		validator.setExpression("^(([a-zA-Z0-9\\-])+\\.)+[a-zA-Z0-9]{2,10}(/([a-zA-Z0-9\\-])+)*$");
		setValidators(new Validator[] { validator });

		setEditorProperties(new CXHttpItem());
	}

}
