/*
 * Accepts a value when the business object's evaluator judges the stored formula true for it.
 */
package com.jalreria.framework.business.dao.validators;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.exceptions.CxfMessageKeyException;

public class FormulaValidator implements IValidator {

	private final String formula;

	public FormulaValidator(String formula) {
		this.formula = formula;
	}

	@Override
	public void validate(Object value, CxfBaseBusiness<?> objBusiness) throws CxfException {
		if (value == null) {
			return;
		}

		// Null values skip evaluation. Any other value needs a non-null objBusiness, and a false
		// result throws validators.formula.failed.
		if (!objBusiness.getEvaluator().evaluateAsCondition(value, formula)) {
			throw new CxfMessageKeyException("validators.formula.failed");
		}

	}

}
