/*
 * A text item that accepts only US ZIP codes by attaching a regular-expression validator when it
 * is initialised.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.smartgwt.client.widgets.form.validator.RegExpValidator;

public class CXZipCodeUSItem extends CXTextItem {

	public CXZipCodeUSItem() {
		super();
	}

	public CXZipCodeUSItem(String name, String title) {
		super(name, title);
	}

	public CXZipCodeUSItem(CxfGwtRpcDataSource ds, String fieldName) {
		this(ds, fieldName, null);
	}

	public CXZipCodeUSItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan) {
		super(ds, fieldName, colSpan);
	}

	/**
	 * Runs the parent initialisation first, then sets the validator.
	 */
	@Override
	protected void doInit() {
		super.doInit();
		// US ZIP code: 5 digits, optionally followed by a dash and 4 digits
		RegExpValidator validator = new RegExpValidator("^\\d{5}(-\\d{4})?$");
		// "12345" and "12345-6789" pass, while "1234" and "12345-67" fail.
		this.setValidators(validator);
	}
}
