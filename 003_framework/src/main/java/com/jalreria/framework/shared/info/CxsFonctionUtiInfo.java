/*
 * Persists a function name that must be present, unique and at most 50 characters, with ids drawn
 * from the CxsFonctionUti_id row of the shared cxs_pkvalues table.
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
@Table(name = "cxs_fonctionUti")
public class CxsFonctionUtiInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	// Normal Attributes
	@Id
	@GeneratedValue(generator = "CxsFonctionUti_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsFonctionUti_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsFonctionUti_id", allocationSize = 1, initialValue = 1)
	@Column(name = "FON_ID", nullable = false)
	private Integer id;

	/**
	 * The unique index makes the database reject a second row with the same name.
	 */
	@Index(unique = true, name = "FON_NOM")
	@Column(name = "FON_NOM", nullable = false, length = 50)
	private String nom;

	// Code ---

	public CxsFonctionUtiInfo() {
		super();
	}

	/**
	 * Copies only the name, so the target keeps its own id.
	 */
	public void initFrom(CxsFonctionUtiInfo copyMe) {
		setNom(copyMe.getNom());
	}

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

}
