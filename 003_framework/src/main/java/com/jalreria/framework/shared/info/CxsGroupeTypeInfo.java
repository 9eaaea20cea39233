/*
 * Persists a group type by name and exposes its id through ICXInfo. Ids come from the
 * CxsGroupeType_id row of the shared cxs_pkvalues table, and since no initial value is given, the
 * JPA default applies.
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

@Entity
@Table(name = "cxs_groupeUti_type")
public class CxsGroupeTypeInfo implements Serializable, ICXInfo {

	private static final long serialVersionUID = 1L;

	// Normal Attributes
	@Id
	@GeneratedValue(generator = "CxsGroupeType_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsGroupeType_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsGroupeType_id", allocationSize = 1)
	@Column(name = "GRT_ID", nullable = false)
	private Integer id;

	/**
	 * This index is not unique and the column accepts null, so several group types may share or
	 * omit a name.
	 */
	@Index(name = "GRT_NOM")
	@Column(name = "GRT_NOM", length = 50)
	private String nom;

	// Code ---

	public CxsGroupeTypeInfo() {
		super();
	}

	/**
	 * Copies only the name; the id stays that of the target.
	 */
	public void initFrom(CxsGroupeTypeInfo copyMe) {
		setNom(copyMe.getNom());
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

}
