/*
 * Extends SmartGWT's float range validator with flags that tell whether a lower or upper bound was
 * set, where null means that side is open; getInstance builds one from text bounds.
 */
package com.jalreria.framework.client.forms;

import com.smartgwt.client.widgets.form.validator.FloatRangeValidator;

/**
 * Validator dedicated to double type fields with options for testing less, greater, within or exact value.
 */
@SuppressWarnings("serial")
public class CXValidatorDouble extends FloatRangeValidator {
	private final boolean hasMin;
	private final boolean hasMax;

	public CXValidatorDouble() {
		this(null, null);
	}

	public CXValidatorDouble(Float min) {
		this(min, null);
	}

	public CXValidatorDouble(Float min, Float max) {
		setMin(min);
		setMax(max);
		// The flags are fixed at construction, since both fields are final.
		this.hasMin = (min != null);
		this.hasMax = (max != null);
	}
	
	public static CXValidatorDouble getInstance(String min, String max) {
		// A null or empty string means no bound, and other text goes through Float.valueOf: ("0",
		// "") gives minimum 0 and no maximum.
		return new CXValidatorDouble((min==null || min.isEmpty())?null:Float.valueOf(min), (max==null || max.isEmpty())?null:Float.valueOf(max));
	}

	public boolean hasMin() {
		return this.hasMin;
	}

	public boolean hasMax() {
		return this.hasMax;
	}

}
