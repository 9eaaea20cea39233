package com.jalreria.framework.business.dao.mapping;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * The Class XMLTableRight is the right definition for an object.
 */
public class XMLTableRight implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Both values are plain strings read from XML attributes.
	 */
	private String object;
	private String value;
	
	/**
	 * Instantiates a new XML table right.
	 */
	public XMLTableRight() {
	}

	/**
	 * Instantiates a new XML table right copying content from another one.
	 *
	 * @param copyMe is the right to copy.
	 */
	public XMLTableRight(XMLTableRight copyMe) {
		// Copies the fields directly; both are strings, so the copy shares the same values.
		setObject(copyMe.object);
		setValue(copyMe.value);
	}

	/**
	 * Gets the object.
	 *
	 * @return the object.
	 */
	@XmlAttribute
	public String getObject() {
		return object;
	}

	/**
	 * Sets the object.
	 *
	 * @param object the object to set.
	 */
	public void setObject(String object) {
		this.object = object;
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
	
}
