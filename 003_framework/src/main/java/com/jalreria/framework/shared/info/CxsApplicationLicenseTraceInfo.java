/*
 * A JPA entity holds one row of cxs_application_license_trace. It stores the same license
 * attributes (owner, generatedBy, expiry date, options, key, value), each next to its own Integer
 * column suffixed TCH. It also stores a parent id, the creator's name and numeric id, a creation
 * timestamp and a context label and description. Its id comes from the shared cxs_pkvalues
 * generator under its own row name. initFrom copies every persisted column except the id, so a
 * copied instance can be saved as a new row.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "cxs_application_license_trace")
public class CxsApplicationLicenseTraceInfo implements Serializable, ICXInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * Uses the same cxs_pkvalues table as the other entities, keyed by
	 * CxsApplicationLicenseTrace_id, so its ids run independently of the license ids.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "CxsApplicationLicenseTrace_GEN")
	@TableGenerator(name = "CxsApplicationLicenseTrace_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsApplicationLicenseTrace_id", allocationSize = 1, initialValue = 1)
	@Column(name = "APP2_ID", nullable = false)
	private Integer id;

	/**
	 * A plain Integer column, not a mapped relationship, so no join, fetch or cascade happens
	 * through it. Callers must set and resolve it themselves.
	 */
	@Column(name = "APP2_PARENT_ID")
	private Integer parentId;

	/**
	 * The creator is kept twice, as free text of up to 60 characters and as a separate integer id.
	 * Nothing here keeps the two consistent.
	 */
	@Column(name = "APP2_CREATED_BY", length = 60)
	private String createdBy;

	@Column(name = "APP2_CREATED_BY_ID")
	private Integer createdById;

	@Column(name = "APP2_CREATED_DATE")
	@Temporal(TemporalType.TIMESTAMP)
	private Date createdDate;

	@Column(name = "APP2_CONTEXT_LABEL", length = 50)
	private String contextLabel;

	@Column(name = "APP2_CONTEXT_DESC", length = 50)
	private String contextDesc;

	/**
	 * Limited to 50 characters here, while the owner column of cxs_application_license allows 100.
	 */
	@Column(name = "APP2_OWNER", length = 50)
	private String owner;

	/**
	 * Each TCH column is an independent nullable Integer. This class never derives it from its
	 * paired value, so callers set both.
	 */
	@Column(name = "APP2_OWNER_TCH")
	private Integer ownerTCH;

	@Column(name = "APP2_GENERATED_BY", length = 25)
	private String generatedBy;

	@Column(name = "APP2_GENERATED_BY_TCH")
	private Integer generatedByTCH;

	@Column(name = "APP2_EXPIRYDATE")
	@Temporal(TemporalType.DATE)
	private Date expiryDate;

	@Column(name = "APP2_EXPIRYDATE_TCH")
	private Integer expiryDateTCH;

	@Column(name = "APP2_OPTIONS", length = 250)
	private String options;

	@Column(name = "APP2_OPTIONS_TCH")
	private Integer optionsTCH;

	@Column(name = "APP2_LICENSEKEY", length = 128)
	private String licenseKey;

	@Column(name = "APP2_LICENSEKEY_TCH")
	private Integer licenseKeyTCH;

	@Column(name = "APP2_VALUE", length = 1000)
	private String value;

	@Column(name = "APP2_VALUE_TCH")
	private Integer valueTCH;

	/**
	 * Copies all sixteen persisted non-id fields in declaration order and leaves the target's id
	 * as it was. Date references are assigned directly rather than cloned.
	 */
	public void initFrom(CxsApplicationLicenseTraceInfo copyMe) {

		setParentId(copyMe.getParentId());
		setCreatedBy(copyMe.getCreatedBy());
		setCreatedById(copyMe.getCreatedById());
		setCreatedDate(copyMe.getCreatedDate());
		setContextLabel(copyMe.getContextLabel());
		setContextDesc(copyMe.getContextDesc());
		setOwner(copyMe.getOwner());
		setOwnerTCH(copyMe.getOwnerTCH());
		setGeneratedBy(copyMe.getGeneratedBy());
		setGeneratedByTCH(copyMe.getGeneratedByTCH());
		setExpiryDate(copyMe.getExpiryDate());
		setExpiryDateTCH(copyMe.getExpiryDateTCH());
		setOptions(copyMe.getOptions());
		setOptionsTCH(copyMe.getOptionsTCH());
		setLicenseKey(copyMe.getLicenseKey());
		setLicenseKeyTCH(copyMe.getLicenseKeyTCH());
		setValue(copyMe.getValue());
		setValueTCH(copyMe.getValueTCH());
	}

	/**
	 * The only accessor declared as an override. The remaining getters and setters belong to this
	 * class alone.
	 */
	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getParentId() {
		return parentId;
	}

	/**
	 * Any Integer, including null, is accepted, since the column is nullable.
	 */
	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Integer getCreatedById() {
		return createdById;
	}

	public void setCreatedById(Integer createdById) {
		this.createdById = createdById;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getContextLabel() {
		return contextLabel;
	}

	public void setContextLabel(String contextLabel) {
		this.contextLabel = contextLabel;
	}

	public String getContextDesc() {
		return contextDesc;
	}

	public void setContextDesc(String contextDesc) {
		this.contextDesc = contextDesc;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public Integer getOwnerTCH() {
		return ownerTCH;
	}

	public void setOwnerTCH(Integer ownerTCH) {
		this.ownerTCH = ownerTCH;
	}

	public String getGeneratedBy() {
		return generatedBy;
	}

	public void setGeneratedBy(String generatedBy) {
		this.generatedBy = generatedBy;
	}

	public Integer getGeneratedByTCH() {
		return generatedByTCH;
	}

	public void setGeneratedByTCH(Integer generatedByTCH) {
		this.generatedByTCH = generatedByTCH;
	}

	public Date getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	public Integer getExpiryDateTCH() {
		return expiryDateTCH;
	}

	/**
	 * As with the other TCH setters, this does not look at or change the paired expiryDate.
	 */
	public void setExpiryDateTCH(Integer expiryDateTCH) {
		this.expiryDateTCH = expiryDateTCH;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public Integer getOptionsTCH() {
		return optionsTCH;
	}

	public void setOptionsTCH(Integer optionsTCH) {
		this.optionsTCH = optionsTCH;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public Integer getLicenseKeyTCH() {
		return licenseKeyTCH;
	}

	/**
	 * The key column allows 128 characters, and this TCH value is stored beside it with no link
	 * enforced.
	 */
	public void setLicenseKeyTCH(Integer licenseKeyTCH) {
		this.licenseKeyTCH = licenseKeyTCH;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Integer getValueTCH() {
		return valueTCH;
	}

	/**
	 * Like every setter here, this stores the argument as given with no validation. Length limits
	 * are enforced only when the database writes the row.
	 */
	public void setValueTCH(Integer valueTCH) {
		this.valueTCH = valueTCH;
	}

}
