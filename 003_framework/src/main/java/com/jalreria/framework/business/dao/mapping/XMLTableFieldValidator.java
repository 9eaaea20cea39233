package com.jalreria.framework.business.dao.mapping;

import com.jalreria.framework.shared.info.CxuTableFieldValidatorDescInfo;

import java.io.IOException;
import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * The Class XMLTableFieldValidator define a generic validator for a field.
 */
public class XMLTableFieldValidator implements Serializable {
	
	/**
	 * Instances are serializable, cached hashKey included.
	 */
	private static final long serialVersionUID = 1L;
	
	private String type;
	private String minValue;
	private String maxValue;
	private String value;
	
	/** Lazily computed key, see hashKey(). */
	private String hashKey;
	
	/**
	 * Instantiates a new XML table field validator.
	 */
	public XMLTableFieldValidator() {
	}

	/**
	 * Instantiates a new XML table field validator copying content from another one.
	 *
	 * @param copyMe is the validator to copy.
	 */
	public XMLTableFieldValidator(XMLTableFieldValidator copyMe) {
		// The copy leaves hashKey null, so the new instance computes its own key on first use.
		this.type		= copyMe.type;
		this.minValue	= copyMe.minValue;
		this.maxValue	= copyMe.maxValue;
		this.value		= copyMe.value;
	}
	
	/**
	 * Instantiates a new XML table field validator.
	 *
	 * @param type is the type.
	 */
	public XMLTableFieldValidator(String type) {
		this.type = type;
	}
	
	/**
	 * Instantiates a new XML table field validator.
	 *
	 * @param type is the type.
	 * @param value is the value.
	 */
	public XMLTableFieldValidator(String type, String value) {
		this.type 	= type;
		this.value	= value;
	}
	
	/**
	 * Instantiates a new XML table field validator for range definition.
	 *
	 * @param type is the type.
	 * @param minValue is the minimum value.
	 * @param maxValue is the maximum value.
	 */
	public XMLTableFieldValidator(String type, String minValue, String maxValue) {
		this.type = type;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}
	
	/**
	 * Compute the hash key for this validator.
	 *
	 * @return the hash key.
	 */
	public String hashKey() {
		// The key is cached on first call and never reset, so a setter called afterwards leaves
		// hashKey stale.
		if (hashKey == null) {
			StringBuffer sb = new StringBuffer();
			
			// Null fields append as "null", so type "range" with only min "1" and max "9" gives
			// "range;1;9;null".
			sb.append(type);
			sb.append(";");
			sb.append(minValue);
			sb.append(";");
			sb.append(maxValue);
			sb.append(";");
			sb.append(value);
			
			hashKey = sb.toString();
		}
		
		return hashKey;
	}
	
	/**
	 * Gets the type.
	 *
	 * @return the type.
	 */
	@XmlAttribute
	public String getType() {
		return type;
	}

	/**
	 * Sets the type.
	 *
	 * @param type the type to set.
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Gets the minimum value.
	 *
	 * @return the minimum value.
	 */
	@XmlAttribute
	public String getMinValue() {
		return minValue;
	}

	/**
	 * Sets the minimum value.
	 *
	 * @param minValue the minimum value to set.
	 */
	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}

	/**
	 * Gets the maximum value.
	 *
	 * @return the maximum value.
	 */
	@XmlAttribute
	public String getMaxValue() {
		return maxValue;
	}

	/**
	 * Sets the maximum value.
	 *
	 * @param maxValue the maximum value to set.
	 */
	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	/**
	 * Gets the value.
	 *
	 * @return the value.
	 */
	@XmlAttribute
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value.
	 *
	 * @param value the value to set.
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * Mapping utility to convert this business validator definition to visual one.
	 *
	 * @return the client validator definition.
	 * @throws IOException in case of error.
	 */
	public CxuTableFieldValidatorDescInfo getAsClientDesc() throws IOException {
		// Every call builds a new client object holding the same four string values.
		CxuTableFieldValidatorDescInfo result = new CxuTableFieldValidatorDescInfo();
		
		result.setType(getType());
		result.setMinValue(getMinValue());
		result.setMaxValue(getMaxValue());
		result.setValue(getValue());
		
		return result;
	}
}
