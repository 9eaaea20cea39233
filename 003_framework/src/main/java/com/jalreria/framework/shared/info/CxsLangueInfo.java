/*
 * Persistent language record with a unique abbreviation, a description and an int flag column;
 * initFrom copies the abbreviation and description only, so temDefault and the id keep their
 * current values.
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
@Table(name = "cxs_langue")
public class CxsLangueInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each new id is taken singly from the cxs_pkvalues row keyed CxsLangue_id.
	 */
	@Id
	@GeneratedValue(generator = "CxsLangue_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsLangue_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsLangue_id", allocationSize = 1, initialValue = 1)
	@Column(name = "LAN_ID", nullable = false)
	private Integer id;

	/**
	 * The unique index rejects a second language row with the same abbreviation at the database
	 * level.
	 */
	@Column(name = "LAN_ABREVIATION", length = 10, nullable = false)
    @Index(unique = true, name = "LAN_ABREVIATION")
	private String abreviation;

	@Column(name = "LAN_DESCRIPTION", length = 25, nullable = false)
	private String description;
	
	/**
	 * Stored as a non-null int and starts at 0 for new instances; nothing in this class restricts
	 * it to particular values.
	 */
	@Column(name = "LAN_TEM_DEFAULT", nullable = false)
	private int temDefault = 0;

	public void initFrom(CxsLangueInfo copyMe) {
		setAbreviation(copyMe.getAbreviation());
		setDescription(copyMe.getDescription());
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getAbreviation() {
		return abreviation;
	}

	public void setAbreviation(String abreviation) {
		this.abreviation = abreviation;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getTemDefault() {
		return temDefault;
	}

	public void setTemDefault(int temDefault) {
		this.temDefault = temDefault;
	}

}
