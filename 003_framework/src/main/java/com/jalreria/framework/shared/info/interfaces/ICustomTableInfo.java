package com.jalreria.framework.shared.info.interfaces;

import java.util.Collection;

/**
 * Describes a custom table by its APP and DB names, its DB and APP versions, its search and title
 * field names, a child table id and mapping data, and returns its custom fields. Only the child
 * table id, the DB name and the two versions have setters, while removeField takes a field's DB
 * name.
 */
public interface ICustomTableInfo {
	public static final String FIELD_PREFIX = "F_";

	public Integer getId();

	public String getNomAPP();

	public String getNomDB();

	public String getRechField();

	public String getTitleField();

	public Integer getMarkAsDeleted();

	public Integer getChildTableId();

	public Integer getVersionDB();

	public Integer getVersionAPP();

	public String getMappingDescription();

	public Integer getIsMapped();
	
	
	// Return the custom fields associated with this table.
	public Collection<ICustomFieldInfo> getCustomFields();

	// setters

	public void setChildTableId(Integer getChildId);

	public void setNomDB(String getNomDB);

	public void setVersionDB(Integer getVersionDB);

	public void setVersionAPP(Integer getVersionAPP);
	
	public void removeField(String fieldDbName);
}
