/*
 * Persists a state row in cxs_state_codes. Each state belongs to a required country and optionally
 * to a region, and has a display order and a short code. initFrom copies every field except the id
 * from another instance. The two JSON constants are public key names for other code to use.
 */
package com.jalreria.framework.shared.info;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.eclipse.persistence.annotations.Index;

@Entity 
@Table(name = "cxs_state_codes")
public class CxsStateInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public  final static String JSON_STATE_ID  = "stateId";
	public  final static String JSON_VILLE_NOM = "villeNom";

	@Id @GeneratedValue(generator = "CxsState_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsState_GEN", table = "cxs_pkvalues",
	                pkColumnName  = "PK_NAME", valueColumnName = "PK_VALUE",
	                pkColumnValue = "CxsState_id", allocationSize = 1, initialValue = 1)
	@Column(name = "STA_ID", nullable = false)
	private Integer        id;
	
	@Column(name = "STA_NOM", length = 40, nullable = false)
	@Index(name = "STA_NOM")
	private String         nom;
	
	/**
	 * Starts at 0 for new instances, but setOrder and initFrom can still store null.
	 */
	@Column(name = "STA_ORDER")
	private Integer        order = 0;

	@Column(name = "STA_CODE", length = 15)
	private String         code;

	/**
	 * A state cannot be saved without a country, while the region may stay null.
	 */
	@ManyToOne(optional = false) @JoinColumn(name = "STA_COU_ID")
	private CxsCountryInfo cxsCountry;

	@ManyToOne(optional = true) @JoinColumn(name = "STA_REG_ID")
	private CxsRegionInfo  cxsRegion;
	
	
	/**
	 * The region and country are assigned by reference, so afterwards both states point at the
	 * same CxsRegionInfo and CxsCountryInfo instances. The id is not copied.
	 */
	public void initFrom(CxsStateInfo copyMe) {
		setNom(copyMe.getNom());
		setCode(copyMe.getCode());
		setOrder(copyMe.getOrder());

		setCxsRegion(copyMe.getCxsRegion());
		setCxsCountry(copyMe.getCxsCountry());
    }
	
	
	// *********************************************************************************
	// GETTERS AND SETTERS
	// *********************************************************************************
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
	public Integer getOrder() {
		return order;
	}
	public void setOrder(Integer order) {
		this.order = order;
	}
	public CxsRegionInfo getCxsRegion() {
		return cxsRegion;
	}
	public void setCxsRegion(CxsRegionInfo cxsRegion) {
		this.cxsRegion = cxsRegion;
	}
	public CxsCountryInfo getCxsCountry() {
		return cxsCountry;
	}
	public void setCxsCountry(CxsCountryInfo cxsCountry) {
		this.cxsCountry = cxsCountry;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getCode() {
		return code;
	}
}
