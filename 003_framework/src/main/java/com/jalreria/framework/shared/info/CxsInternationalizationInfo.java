/*
 * Persistent translation entry holding one text value for a language code and a key; initFrom
 * copies all three text fields from another entry, leaving the id unchanged.
 */
package com.jalreria.framework.shared.info;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.eclipse.persistence.annotations.Index;

@Entity
@Table(name = "cxs_internationalization")
public class CxsInternationalizationInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "CxsInternationalization_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsInternationalization_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsInternationalization_id", allocationSize = 1, initialValue = 1)
	@Column(name = "I18_ID", nullable = false)
	private Integer id;
	
	/**
	 * Required and up to 10 characters; indexed on its own, not as part of a unique pair with key.
	 */
	@Column(name = "I18_LANGUE", length = 10, nullable = false)
    @Index(name = "I18_LANGUE")
	private String langue;

	/**
	 * Required and up to 50 characters; its index is not unique, so the mapping does not by itself
	 * stop two rows sharing language and key.
	 */
	@Column(name = "I18_KEY", length = 50, nullable = false)
    @Index(name = "I18_KEY")
	private String key;

	/**
	 * Optional translated text, capped at 2000 characters.
	 */
	@Column(name = "I18_VALUE", length = 2000)
	private String value;

	public void initFrom(CxsInternationalizationInfo copyMe) {
		setLangue(copyMe.getLangue());
		setKey(copyMe.getKey());
		setValue(copyMe.getValue());
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getLangue() {
		return langue;
	}

	public void setLangue(String langue) {
		this.langue = langue;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	
	
}
