package com.jalreria.framework.client.forms;

import com.smartgwt.client.data.fields.DataSourceTextField;
import com.smartgwt.client.widgets.form.validator.RegExpValidator;
import com.smartgwt.client.widgets.form.validator.Validator;

public class CXDataSourceEmailField extends DataSourceTextField {

	public CXDataSourceEmailField(String name) {
		super(name);
		RegExpValidator validator = new RegExpValidator();
		// A local part of letters, digits and . _ + -, then "@" and a dotted host name as in
		// CXDataSourceHttpField.
		validator.setExpression("^[a-zA-Z0-9_.+\\-]+@(([a-zA-Z0-9\\-])+\\.)+[a-zA-Z0-9]{2,10}$");
		setValidators(new Validator[] { validator });

		setEditorProperties(new CXEmailItem());
	}

}
