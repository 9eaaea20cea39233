/*
 * JPA entity for cxs_site: a name that must be present and an optional short code. Its id is drawn
 * from the shared key table, and its accessors are plain and check nothing.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.eclipse.persistence.annotations.Index;

/**
 * A site, grouping buildings; a building cannot be saved without one.
 */
@Entity
@Table(name = "cxs_site")
public class CxsSiteInfo implements Serializable, ICXInfo {
	private static final long serialVersionUID = 1L;

	/**
	 * Ids come from the row "CxsSite_id" of cxs_pkvalues, one value per insert.
	 */
	@Id
	@GeneratedValue(generator = "CxsSite_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsSite_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsSite_id", allocationSize = 1, initialValue = 1)
	@Column(nullable = false, name = "SIT_ID")
	private Integer id;

	/**
	 * The only required field besides the id. nullable=false makes the database refuse a site
	 * without a name, and the index on SIT_NOM speeds lookups by name.
	 */
	@Column(length = 50, nullable = false, name = "SIT_NOM")
	@Index(name = "SIT_NOM")
	private String nom;

	/**
	 * Optional short code of up to 15 characters, with no index.
	 */
	@Column(length = 15, name = "SIT_CODE")
	private String code;

	public CxsSiteInfo() {
		super();
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
