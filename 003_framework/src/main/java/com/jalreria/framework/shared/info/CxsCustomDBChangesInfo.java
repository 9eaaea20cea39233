/*
 * JPA entity for the cxs_custom_dbchanges table. Each row stores one change script as a large
 * object, alongside two groups of audit fields: one for creation and one for the last update. The
 * class holds no logic. Its audit getters and setters implement ITrackChanges, so code working
 * through that interface can fill them in. The id is left for the table generator to assign on
 * insert.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.ITrackChanges;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * History of the structure changes applied to the database for the custom tables: one row per
 * upgrade, holding the change script.
 */
@Entity
@Table(name = "cxs_custom_dbchanges")
public class CxsCustomDBChangesInfo implements Serializable, ICXInfo, ITrackChanges {
	private static final long serialVersionUID = 1L;

	/**
	 * Ids come from the row "CxsCustomDBChanges_id" of cxs_pkvalues, one value per insert.
	 */
	@Id
	@GeneratedValue(generator = "CxsCustomDBChanges_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsCustomDBChanges_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsCustomDBChanges_id", allocationSize = 1, initialValue = 1)
	@Column(nullable = false, name = "CUDB_ID")
	private Integer id;

	/**
	 * Script of the changes applied to the database.
	 */
	@Lob
	@Column(name = "CUDB_CHANGELOG")
	private String changeLog;

	/**
	 * Limited to 60 characters by the column. The separate CUDB_CREATED_BY_ID column holds a
	 * numeric id.
	 */
	@Column(name = "CUDB_CREATED_BY", length = 60)
	private String createdBy;

	@Column(name = "CUDB_CREATED_BY_ID")
	private Integer createdById;

	/**
	 * TIMESTAMP keeps the time of day as well as the date, so two changes made on the same day can
	 * still be ordered.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CUDB_CREATED_DATE")
	private Date createdDate;

	@Column(name = "CUDB_LAST_UPDATED_BY", length = 60)
	private String lastUpdatedBy;

	@Column(name = "CUDB_LAST_UPDATED_BY_ID")
	private Integer lastUpdatedById;

	/**
	 * Uses the same TIMESTAMP precision as the creation date, so the two dates can be compared
	 * directly.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CUDB_LAST_UPDATED_DATE")
	private Date lastUpdatedDate;

	/**
	 * JPA builds instances through this no-argument constructor before filling the fields from a
	 * row.
	 */
	public CxsCustomDBChangesInfo() {
		super();
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getChangeLog() {
		return changeLog;
	}

	public void setChangeLog(String changeLog) {
		this.changeLog = changeLog;
	}

	/**
	 * The six audit accessors from here on implement ITrackChanges. They store each value as
	 * given, with no check or default.
	 */
	@Override
	public String getCreatedBy() {
		return createdBy;
	}

	@Override
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	@Override
	public Integer getCreatedById() {
		return createdById;
	}

	@Override
	public void setCreatedById(Integer createdById) {
		this.createdById = createdById;
	}

	@Override
	public Date getCreatedDate() {
		return createdDate;
	}

	@Override
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	@Override
	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	@Override
	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	@Override
	public Integer getLastUpdatedById() {
		return lastUpdatedById;
	}

	@Override
	public void setLastUpdatedById(Integer lastUpdatedById) {
		this.lastUpdatedById = lastUpdatedById;
	}

	@Override
	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	@Override
	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}
}
