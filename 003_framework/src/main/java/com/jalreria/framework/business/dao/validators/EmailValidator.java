/*
 * Validates one value against the shared e-mail pattern and reports a failure by throwing a
 * message-key exception, not by returning a result.
 */
package com.jalreria.framework.business.dao.validators;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfMessageKeyException;

/**
 * An e-mail address: name@domain.tld. Null and the empty string pass.
 */
public class EmailValidator implements IValidator {

	private String pattern = CxfSharedUtils.CXValidatorConstants.PATTERN_EMAIL;

	@Override
	public void validate(Object value, CxfBaseBusiness<?> objBusiness) throws CxfMessageKeyException {
		if (value == null) {
			return;
		}

		// A non-string, such as an Integer, is reported as an unsupported type for the email rule
		// rather than as a bad address.
		if (!(value instanceof String)) {
			throw new CxfMessageKeyException("validators.unsupported", "email");
		}
		String sValue = (String) value;

		if (sValue.length() == 0) {
			return;
		}

		// String.matches tests the whole string against the pattern, not a part of it.
		if (!sValue.matches(pattern)) {
			throw new CxfMessageKeyException("validators.failed.email");
		}
	}

}
