/*
 * Maps one row of cxs_adresse through JPA: street lines, postal code, city, coordinates, owner
 * reference, usage type, an expired value and optional links to a country and a state. The owner
 * is a pair of plain columns rather than a foreign key, exposed through IHasGenericParent so the
 * same table can hold addresses of several owner kinds.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.IHasGenericParent;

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

/**
 * Postal address, owned by an agency, a building, a service or a user (parentType and parentId
 * name the owner); usageType tells what the address is used for.
 */
@Entity
@Table(name = "cxs_adresse")
public class CxsAdresseInfo implements Serializable, ICXInfo, IHasGenericParent {
	private static final long serialVersionUID = 1L;

	/**
	 * Ids come from the row "CxsAdresse_id" of the shared cxs_pkvalues table, one value per insert.
	 */
	@Id
	@GeneratedValue(generator = "CxsAdresse_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsAdresse_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsAdresse_id", allocationSize = 1, initialValue = 1)
	@Column(nullable = false, name = "ADR_ID")
	private Integer id;

	/**
	 * Column lengths bound the stored text: 100 characters for each address line, 10 for the
	 * postal code, 50 for the city.
	 */
	@Column(length = 100, name = "ADR_ADR1")
	private String adr1;

	@Column(length = 100, name = "ADR_ADR2")
	private String adr2;

	/**
	 * The postal code is text, so leading zeros are kept; it carries an index named ADR_CP, as the
	 * city carries ADR_VILLE.
	 */
	@Column(length = 10, name = "ADR_CP")
	@Index(name = "ADR_CP")
	private String cp;

	@Column(length = 50, name = "ADR_VILLE")
	@Index(name = "ADR_VILLE")
	private String ville;

	/**
	 * Coordinates are nullable Doubles, so an address without a position stores null rather than
	 * 0.
	 */
	@Column(name = "ADR_LONGITUDE")
	private Double longitude;

	@Column(name = "ADR_LATITUDE")
	private Double latitude;

	// Object name of the owner (cxsAgence, cxsBatiment...)
	@Column(length = 50, name = "ADR_PARENT_TYPE")
	@Index(name = "ADR_PARENT_TYPE")
	private String parentType;

	// Id of the owner
	@Column(name = "ADR_PARENT_ID")
	@Index(name = "ADR_PARENT_ID")
	private Integer parentId;

	/**
	 * Free text of up to 50 characters, with no index, unlike the owner columns.
	 */
	@Column(length = 50, name = "ADR_USAGETYPE")
	private String usageType;

	/**
	 * New instances start at 0; being an Integer, a row loaded with a null column still gives null
	 * here.
	 */
	@Column(name = "ADR_EXPIRED")
	private Integer expired = 0;

	/**
	 * Both references are optional: ADR_COU_ID and ADR_STA_ID may be null, and country and state
	 * are set independently of each other.
	 */
	@ManyToOne(optional = true)
	@JoinColumn(name = "ADR_COU_ID")
	private CxsCountryInfo cxsCountry;

	@ManyToOne(optional = true)
	@JoinColumn(name = "ADR_STA_ID")
	private CxsStateInfo cxsState;

	/**
	 * JPA needs this public no-argument constructor to create instances when loading rows.
	 */
	public CxsAdresseInfo() {
		super();
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getAdr1() {
		return adr1;
	}

	public void setAdr1(String adr1) {
		this.adr1 = adr1;
	}

	public String getAdr2() {
		return adr2;
	}

	public void setAdr2(String adr2) {
		this.adr2 = adr2;
	}

	public String getCp() {
		return cp;
	}

	public void setCp(String cp) {
		this.cp = cp;
	}

	public String getVille() {
		return ville;
	}

	public void setVille(String ville) {
		this.ville = ville;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	/**
	 * The parentType and parentId accessors implement IHasGenericParent, letting generic code read
	 * and set the owner without knowing this class.
	 */
	@Override
	public String getParentType() {
		return parentType;
	}

	@Override
	public void setParentType(String parentType) {
		this.parentType = parentType;
	}

	@Override
	public Integer getParentId() {
		return parentId;
	}

	@Override
	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public String getUsageType() {
		return usageType;
	}

	public void setUsageType(String usageType) {
		this.usageType = usageType;
	}

	public Integer getExpired() {
		return expired;
	}

	public void setExpired(Integer expired) {
		this.expired = expired;
	}

	public CxsCountryInfo getCxsCountry() {
		return cxsCountry;
	}

	public void setCxsCountry(CxsCountryInfo cxsCountry) {
		this.cxsCountry = cxsCountry;
	}

	public CxsStateInfo getCxsState() {
		return cxsState;
	}

	public void setCxsState(CxsStateInfo cxsState) {
		this.cxsState = cxsState;
	}
}
