/*
 * Extends SmartGWT's integer range validator with flags that tell whether a lower or upper bound
 * was set; a null bound leaves that side open, and getInstance builds one from text.
 */
package com.jalreria.framework.client.forms;

import com.smartgwt.client.widgets.form.validator.IntegerRangeValidator;

/**
 * Validator dedicated to integer type fields with options for testing less, greater, within or exact value.
 */
@SuppressWarnings("serial")
public class CXValidatorInteger extends IntegerRangeValidator {
	private final boolean hasMin;
	private final boolean hasMax;

	public CXValidatorInteger() {
		this(null, null);
	}

	public CXValidatorInteger(Integer min) {
		this(min, null);
	}

	public CXValidatorInteger(Integer min, Integer max) {
		// The setters are called only for non-null bounds, so a missing bound is never passed to
		// the validator.
		if (min != null) {
			setMin(min);
		}
		if (max != null) {
			setMax(max);
		}
		this.hasMin = (min != null);
		this.hasMax = (max != null);
	}

	public static CXValidatorInteger getInstance(String min, String max) {
		// A null or empty string means no bound, and other text goes through Integer.valueOf: ("",
		// "10") gives no minimum and maximum 10.
		return new CXValidatorInteger((min==null || min.isEmpty())?null:Integer.valueOf(min), (max==null || max.isEmpty())?null:Integer.valueOf(max));
	}

	public boolean hasMin() {
		return this.hasMin;
	}

	public boolean hasMax() {
		return this.hasMax;
	}
}
