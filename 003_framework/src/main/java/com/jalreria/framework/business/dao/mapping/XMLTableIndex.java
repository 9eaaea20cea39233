package com.jalreria.framework.business.dao.mapping;

import com.jalreria.framework.shared.info.CxuTableIndexDescInfo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * The Class XMLTableIndex is an index definition for a table.
 */
public class XMLTableIndex implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String name;
	/**
	 * Holds the field technical names as a single string, as read from the XML attribute.
	 */
	private String fields;
	private String errorKey;
	
	private String notNullFields;
	
	/**
	 * Instantiates a new XML table index.
	 */
	public XMLTableIndex() {
	}

	/**
	 * Instantiates a new XML table index copying content from another one.
	 *
	 * @param copyMe is the index to copy.
	 */
	public XMLTableIndex(XMLTableIndex copyMe) {
		// The copy goes through the setters, so it takes all four properties, notNullFields
		// included.
		setName(copyMe.getName());
		setFields(copyMe.getFields());
		setErrorKey(copyMe.getErrorKey());
		setNotNullFields(copyMe.getNotNullFields());
	}

	/**
	 * Gets the name.
	 *
	 * @return the name.
	 */
	@XmlAttribute
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 *
	 * @param name the name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the fields that are composing the index.
	 *
	 * @return the fields technical names.
	 */
	@XmlAttribute
	public String getFields() {
		return fields;
	}

	/**
	 * Sets the fields that are composing the index.
	 *
	 * @param fields the fields technical names to set.
	 */
	public void setFields(String fields) {
		this.fields = fields;
	}

	/**
	 * Gets the error key.
	 *
	 * @return the error key.
	 */
	@XmlAttribute
	public String getErrorKey() {
		return errorKey;
	}

	/**
	 * Sets the error key.
	 *
	 * @param errorKey the error key to set.
	 */
	public void setErrorKey(String errorKey) {
		this.errorKey = errorKey;
	}

	/**
	 * Gets the not null fields. 
	 *
	 * @return the not null fields.
	 */
	@XmlAttribute
	public String getNotNullFields() {
		return notNullFields;
	}

	/**
	 * Sets the not null fields. 
	 *
	 * @param notNullFields  the not null fields to set.
	 * @see XMLTableIndex#getNotNullFields
	 */
	public void setNotNullFields(String notNullFields) {
		this.notNullFields = notNullFields;
	}

	/**
	 * Mapping utility to convert this index definition to the client one.
	 *
	 * @return the client index definition.
	 */
	public CxuTableIndexDescInfo getAsClientDesc() {
		// errorKey is not carried over to the client description; only name, fields and
		// notNullFields are.
		CxuTableIndexDescInfo result = new CxuTableIndexDescInfo();
		
		result.setName(getName());
		result.setFields(getFields());
		result.setNotNullFields(getNotNullFields());
		
		return result;
	}
	
}
