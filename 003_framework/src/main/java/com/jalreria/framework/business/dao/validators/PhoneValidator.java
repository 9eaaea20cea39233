/*
 * Accepts null and any String value. A value of any other type is rejected with
 * validators.unsupported and the argument phone.
 */
package com.jalreria.framework.business.dao.validators;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.shared.exceptions.CxfMessageKeyException;

public class PhoneValidator implements IValidator {

	@Override
	public void validate(Object value, CxfBaseBusiness<?> objBusiness) throws CxfMessageKeyException {
		if (value == null) {
			return;
		}

		if (!(value instanceof String)) {
			throw new CxfMessageKeyException("validators.unsupported", "phone");
		}
		String sValue = (String) value;

		if (sValue.length() == 0) {
			return;
		}

	}

}
