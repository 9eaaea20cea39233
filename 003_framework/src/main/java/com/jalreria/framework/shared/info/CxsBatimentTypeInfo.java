/*
 * A JPA entity holds a building type of cxs_batiment_type: a table-generated id and an optional
 * name of up to 50 characters. CxsBatimentInfo refers to it through an optional many-to-one link.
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

@Entity
@Table(name = "cxs_batiment_type")
public class CxsBatimentTypeInfo implements Serializable, ICXInfo {

	private static final long serialVersionUID = 1L;


	/**
	 * The id comes from the shared cxs_pkvalues table under the CxsBatimentType_id row, one value
	 * per insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "CxsBatimentType_GEN")
	@TableGenerator(name = "CxsBatimentType_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsBatimentType_id", allocationSize = 1, initialValue = 1)
	@Column(name = "BATT_ID", nullable = false)
	private Integer id;
	
	/**
	 * Nullable and not indexed.
	 */
	@Column(name = "BATT_NOM", length = 50)
	private String nom;	
	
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
