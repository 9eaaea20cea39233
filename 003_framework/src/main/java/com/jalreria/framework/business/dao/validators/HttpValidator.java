/*
 * Checks that a non-empty string looks like a host name with optional path segments. Null and
 * empty strings pass, and other types are rejected.
 */
package com.jalreria.framework.business.dao.validators;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.shared.exceptions.CxfMessageKeyException;

public class HttpValidator implements IValidator {

	private String pattern = "^(([a-zA-Z0-9\\-])+\\.)+[a-zA-Z0-9]{2,10}(/([a-zA-Z0-9\\-])+)*$";

	@Override
	public void validate(Object value, CxfBaseBusiness<?> objBusiness) throws CxfMessageKeyException {
		if (value == null) {
			return;
		}

		if (!(value instanceof String)) {
			throw new CxfMessageKeyException("validators.unsupported", "http");
		}
		String sValue = (String) value;

		if (sValue.length() == 0) {
			return;
		}

		if (!sValue.matches(pattern)) {
			throw new CxfMessageKeyException("validators.failed.http");
		}

	}

}
