package com.jalreria.framework.business.dao.mapping;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * The Class XMLTableLinkField describe a reference field to another table.
 */
public class XMLTableLinkField implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String name;
	private String foreignObject;
	private String foreignPK;
	/**
	 * The boolean flags default to false except jpaManaged, which the no-argument constructor
	 * sets.
	 */
	private boolean foreignCascade;
	private boolean required;
	private boolean jpaManaged;
	private boolean updateLOT;
	
	/**
	 * Instantiates a new XML table link field.
	 */
	public XMLTableLinkField() {
		// A link built with this constructor, as by XML binding, is JPA managed unless the mapping
		// sets the attribute to false.
		setJpaManaged(true);
	}

	/**
	 * Instantiates a new XML table link field copying content from another one.
	 *
	 * @param copyMe is the link to copy.
	 */
	public XMLTableLinkField(XMLTableLinkField copyMe) {
		// Every flag is copied, so a copy keeps jpaManaged as the source has it rather than the
		// constructor default.
		setName(copyMe.getName());
		setForeignObject(copyMe.getForeignObject());
		setForeignPK(copyMe.getForeignPK());
		setForeignCascade(copyMe.isForeignCascade());
		setRequired(copyMe.isRequired());
		setJpaManaged(copyMe.isJpaManaged());
		setUpdateLOT(copyMe.isUpdateLOT());
	}

	/**
	 * Gets the technical name of the field to link.
	 *
	 * @return the technical name of the field to link.
	 */
	@XmlAttribute
	public String getName() {
		return name;
	}

	/**
	 * Sets the technical name of the field to link.
	 *
	 * @param name the technical name of the field to link to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the technical name of the object to link.
	 *
	 * @return the foreign object technical name.
	 */
	@XmlAttribute
	public String getForeignObject() {
		return foreignObject;
	}

	/**
	 * Sets the technical name of the object to link.
	 *
	 * @param foreignObject the foreign object technical name to set.
	 */
	public void setForeignObject(String foreignObject) {
		this.foreignObject = foreignObject;
	}

	/**
	 * Gets the PK of the foreign object.
	 *
	 * @return the PK of the foreign object.
	 */
	@XmlAttribute
	public String getForeignPK() {
		return foreignPK;
	}

	/**
	 * Sets the PK of the foreign object.
	 *
	 * @param foreignPK the PK of the foreign object to set.
	 */
	public void setForeignPK(String foreignPK) {
		this.foreignPK = foreignPK;
	}

	/**
	 * Checks if is foreign cascade.
	 *
	 * @return true, if foreign cascade is activate.
	 */
	@XmlAttribute
	public boolean isForeignCascade() {
		return foreignCascade;
	}

	/**
	 * Sets the foreign cascade.
	 *
	 * @param foreignCascade the foreign cascade to set.
	 */
	public void setForeignCascade(boolean foreignCascade) {
		this.foreignCascade = foreignCascade;
	}

	/**
	 * Checks if the value is required.
	 *
	 * @return true, if is required.
	 */
	@XmlAttribute
	public boolean isRequired() {
		return required;
	}

	/**
	 * Sets the required value.
	 *
	 * @param required the required value to set.
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * Checks if the link is JPA managed.
	 *
	 * @return true, if is JPA managed.
	 */
	@XmlAttribute
	public boolean isJpaManaged() {
		return jpaManaged;
	}

	/**
	 * Sets the JPA managed value.
	 *
	 * @param jpaManaged the JPA managed value to set.
	 */
	public void setJpaManaged(boolean jpaManaged) {
		this.jpaManaged = jpaManaged;
	}

	/**
	 * Checks if updates the LOT field content.
	 *
	 * @return true, if the LOT field have to be updated.
	 */
	@XmlAttribute
	public boolean isUpdateLOT() {
		return updateLOT;
	}

	/**
	 * Sets the update lot value.
	 *
	 * @param updateLOT the update lot value to set.
	 */
	public void setUpdateLOT(boolean updateLOT) {
		this.updateLOT = updateLOT;
	}
}
