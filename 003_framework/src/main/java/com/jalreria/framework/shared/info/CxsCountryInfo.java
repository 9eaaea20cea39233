/*
 * Maps one row of the cxs_country_codes table as a JPA entity, keyed by a code of at most two
 * characters, with a name kept distinct by a unique index and a number used for ordering.
 */
package com.jalreria.framework.shared.info;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Index;

@Entity
@Table(name = "cxs_country_codes")
public class CxsCountryInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@Id
	@Column(length = 2, name = "COU_ID")
	private String id;
	@Column(length = 50, name = "COU_NOM", nullable = false)
	@Index(unique = true, name = "COU_NOM")
	private String nom;
	@Column(name = "COU_ORDER")
	private Integer order;
	
	public CxsCountryInfo() {
		// The no-argument constructor starts order at 0 instead of null.
		this.order = 0;
	}
	public CxsCountryInfo(String id, String nom, Integer order) {
		super();
		this.id = id;
		this.nom = nom;
		this.order = order;
	}
	/**
	 * Copies name and order but not the id, so the receiver keeps its own key.
	 */
	public void initFrom(CxsCountryInfo copyMe) {
		this.setNom(copyMe.getNom());
		this.setOrder(copyMe.getOrder());
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNom() {
		return nom;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}
	public Integer getOrder() {
		return order;
	}
	public void setOrder(Integer order) {
		this.order = order;
	}
}
