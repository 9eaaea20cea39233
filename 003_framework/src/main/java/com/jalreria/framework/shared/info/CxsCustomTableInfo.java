/*
 * Persists the description of a user-defined table together with its ordered CxsCustomFieldInfo
 * children, and exposes it through ICustomTableInfo. The table data covers application and
 * database names, title and search fields, versions, mapping flags and audit columns. Ids come
 * from the CxsCustomTable_id row of the shared cxs_pkvalues table, one value per insert. The
 * children are owned with cascade and orphan removal, so adding to or removing from the collection
 * returned by getFields is what creates or deletes field rows when the entity is saved.
 * clearForList drops the children, clearForDetail rebuilds them as a plain list, and
 * getAsClientDesc flattens the whole tree into a CxuTableDescInfo.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.IClearDetails;
import com.jalreria.framework.shared.info.interfaces.ICustomFieldInfo;
import com.jalreria.framework.shared.info.interfaces.ICustomTableInfo;
import com.jalreria.framework.shared.info.interfaces.ITrackChanges;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "cxs_custom_table")
public class CxsCustomTableInfo implements Serializable, ICXInfo, ITrackChanges, IClearDetails, ICustomTableInfo {

	private static final long serialVersionUID = 1L;

	// Normal Attributes
	@Id
	@GeneratedValue(generator = "CxsCustomTable_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsCustomTable_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsCustomTable_id", allocationSize = 1, initialValue = 1)
	@Column(name = "CUT_ID", nullable = false)
	private Integer id;

	@Column(name = "CUT_NOM_APP", length = 30)
	private String nomAPP;

	@Column(name = "CUT_NOM_DB", length = 30)
	private String nomDB;

	@Column(name = "CUT_DESCRIPTION", length = 250)
	private String description;

	@Column(name = "CUT_TITLE_FIELD", length = 100)
	private String titleField;

	@Column(name = "CUT_RECH_FIELD", length = 100)
	private String rechField;

	@Column(name = "CUT_MARK_AS_DELETED")
	private Integer markAsDeleted;

	/**
	 * Read through getIsMapped, which reports null as 0; a value of 1 overrides both version
	 * getters.
	 */
	@Column(name = "CUT_IS_MAPPED")
	private Integer isMapped;

	@Column(name = "CUT_MAPPING_DESCRIPTION", length = 2000)
	private String mappingDescription;

	@Column(name = "CUT_VERSION_DB")
	private Integer versionDB;

	@Column(name = "CUT_VERSION_APP")
	private Integer versionAPP;

	@Column(name = "CUT_CHILD_ID")
	private Integer childTableId;

	@Column(name = "CUT_CREATED_BY", length = 60)
	private String createdBy;

	@Column(name = "CUT_CREATED_BY_ID")
	private Integer createdById;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CUT_CREATED_DATE")
	private java.util.Date createdDate;

	@Column(name = "CUT_LAST_UPDATED_BY", length = 60)
	private String lastUpdatedBy;

	@Column(name = "CUT_LAST_UPDATED_BY_ID")
	private Integer lastUpdatedById;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CUT_LAST_UPDATED_DATE")
	private java.util.Date lastUpdatedDate;

	// Details Attributes ---

	@OneToMany(mappedBy = "cxsCustomTable", cascade = CascadeType.ALL, orphanRemoval = true)
	@OrderBy("fieldOrder,id ASC")
	private java.util.Collection<CxsCustomFieldInfo> fields;

	// Code ---

	public CxsCustomTableInfo() {
		super();
	}

	/**
	 * Copies every column value except id, isMapped and mappingDescription, and leaves the field
	 * collection alone. Versions are read through the getters, so copying from a table whose
	 * isMapped is 1 stores 1 in both versionDB and versionAPP.
	 */
	public void initFrom(CxsCustomTableInfo copyMe) {
		setNomAPP(copyMe.getNomAPP());
		setNomDB(copyMe.getNomDB());
		setDescription(copyMe.getDescription());
		setTitleField(copyMe.getTitleField());
		setRechField(copyMe.getRechField());
		setMarkAsDeleted(copyMe.getMarkAsDeleted());
		setVersionDB(copyMe.getVersionDB());
		setVersionAPP(copyMe.getVersionAPP());
		setChildTableId(copyMe.getChildTableId());
		setCreatedBy(copyMe.getCreatedBy());
		setCreatedById(copyMe.getCreatedById());
		setCreatedDate(copyMe.getCreatedDate());
		setLastUpdatedBy(copyMe.getLastUpdatedBy());
		setLastUpdatedById(copyMe.getLastUpdatedById());
		setLastUpdatedDate(copyMe.getLastUpdatedDate());
	}

	/**
	 * Membership is tested with equals on the current collection, so a field already present is
	 * neither added twice nor re-parented. A new field also gets its back-reference set, which is
	 * the side JPA writes the foreign key from.
	 */
	public void addField(CxsCustomFieldInfo field) {
		if (!getFields().contains(field)) {
			getFields().add(field);
			field.setCxsCustomTable(this);
		}
	}

	@Override
	public Collection<ICustomFieldInfo> getCustomFields() {
		// Returns a copy typed by the interface, so callers adding or removing elements do not
		// change the persisted children.
		return new ArrayList<>(getFields());
	}

	@Override
	public void clearForList() {
		// After this, getFields replaces the null with an empty list, so the children are no
		// longer reachable from this instance.
		setFields(null);
	}

	/**
	 * Rattache chaque détail à ce parent et les place dans une nouvelle
	 * collection.
	 */
	@Override
	public void clearForDetail() {
		Collection<CxsCustomFieldInfo> newFields = new ArrayList<>();
		for (CxsCustomFieldInfo ligneInfo : getFields()) {
			ligneInfo.setCxsCustomTable(this);
			newFields.add(ligneInfo);
		}
		setFields(newFields);
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public String getNomAPP() {
		return nomAPP;
	}

	public void setNomAPP(String nomAPP) {
		this.nomAPP = nomAPP;
	}

	@Override
	public String getNomDB() {
		return nomDB;
	}

	@Override
	public void setNomDB(String nomDB) {
		this.nomDB = nomDB;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getTitleField() {
		return titleField;
	}

	public void setTitleField(String titleField) {
		this.titleField = titleField;
	}

	@Override
	public String getRechField() {
		return rechField;
	}

	public void setRechField(String rechField) {
		this.rechField = rechField;
	}

	@Override
	public Integer getMarkAsDeleted() {
		return markAsDeleted;
	}

	public void setMarkAsDeleted(Integer markAsDeleted) {
		this.markAsDeleted = markAsDeleted;
	}

	@Override
	public Integer getVersionDB() {
		// When isMapped is 1, the stored versionDB is ignored and getMappedVersion supplies the
		// value. Any other value, including a null read as 0, returns the column.
		if (getIsMapped() != null && getIsMapped() == 1)
			return getMappedVersion();
		return versionDB;
	}

	/**
	 * Constant returned by both version getters for mapped tables.
	 */
	private Integer getMappedVersion() {
		return 1;
	}

	@Override
	public void setVersionDB(Integer versionDB) {
		this.versionDB = versionDB;
	}

	@Override
	public Integer getVersionAPP() {
		// Same rule as getVersionDB, so for a mapped table both versions read as equal.
		if (getIsMapped() != null && getIsMapped() == 1)
			return getMappedVersion();
		return versionAPP;
	}

	@Override
	public void setVersionAPP(Integer versionAPP) {
		this.versionAPP = versionAPP;
	}

	@Override
	public Integer getChildTableId() {
		return childTableId;
	}

	@Override
	public void setChildTableId(Integer childTableId) {
		this.childTableId = childTableId;
	}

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

	/**
	 * Never returns null: a missing collection, for example after clearForList or on a new
	 * instance, is replaced by an empty ArrayList stored in the field, so later additions are
	 * kept.
	 */
	public Collection<CxsCustomFieldInfo> getFields() {
		if (fields == null)
			fields = new ArrayList<>();
		return fields;
	}

	public void setFields(Collection<CxsCustomFieldInfo> fields) {
		this.fields = fields;
	}

	public CxuTableDescInfo getAsClientDesc() {
		CxuTableDescInfo result = new CxuTableDescInfo();
		result.setId(getId());
		// The object name is derived from the id alone through CxfSharedUtils.getAction.
		result.setObjectName(CxfSharedUtils.getAction(getId()));
		result.setTableName(getNomAPP());
		result.setTitleField(getTitleField());
		result.setRechField(getRechField());
		result.setChildTableId(getChildTableId());
		result.setIsMapped(getIsMapped());

		// Children are converted in the collection's iteration order, which for a loaded entity
		// follows fieldOrder and then id.
		for (CxsCustomFieldInfo fieldInfo : getFields())
			result.addField(fieldInfo.getAsClientDesc());
		return result;
	}

	@Override
	public void removeField(String fieldName) {
		// Iterates over a snapshot and stops at the first entry whose application name equals
		// fieldName, so only one field is removed even if several share that name. No match leaves
		// the collection unchanged. With orphan removal, the removed field's row is deleted on
		// save.
		for (CxsCustomFieldInfo fieldInfo : new ArrayList<>(getFields()))
			if (fieldInfo.getNameAPP().equals(fieldName)) {
				getFields().remove(fieldInfo);
				break;
			}
	}

	@Override
	public Integer getIsMapped() {
		// Null is reported as 0, so callers see either 0 or the stored value.
		return isMapped == null ? 0 : isMapped;
	}

	public void setIsMapped(Integer isMapped) {
		this.isMapped = isMapped;
	}

	@Override
	public String getMappingDescription() {
		return mappingDescription;
	}

	public void setMappingDescription(String mappingDescription) {
		this.mappingDescription = mappingDescription;
	}

}
