package com.jalreria.framework.shared.info;

import java.io.Serializable;

/**
 * Client description of one validator of a field: its type (email, http, pattern, formula, list,
 * rangeCheck...) with a value, or a minimum and maximum value for a range.
 */
public class CxuTableFieldValidatorDescInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String type;

	/**
	 * Bounds are kept as strings whatever the field's type. No constructor sets them, so they stay
	 * null unless the setters are called.
	 */
	private String minValue;

	private String maxValue;

	private String value;

	public CxuTableFieldValidatorDescInfo()
	{
		super();
	}

	/**
	 * Sets only the type and leaves value null, for validators that need no value.
	 */
	public CxuTableFieldValidatorDescInfo(String type)
	{
		this.type = type;
	}

	public CxuTableFieldValidatorDescInfo(String type, String value)
	{
		this.type = type;
		this.value = value;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getMinValue()
	{
		return minValue;
	}

	public void setMinValue(String minValue)
	{
		this.minValue = minValue;
	}

	public String getMaxValue()
	{
		return maxValue;
	}

	public void setMaxValue(String maxValue)
	{
		this.maxValue = maxValue;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
