/*
 * Contract for field validators: validate returns normally when the value passes and throws
 * CxfException otherwise.
 */
package com.jalreria.framework.business.dao.validators;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.shared.exceptions.CxfException;

public interface IValidator {
	public void validate(Object value, CxfBaseBusiness<?> objBusiness) throws CxfException;
}
