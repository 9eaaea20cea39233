/*
 * Describes a table for the custom-table interface: an ordered list of field descriptions, indexes
 * held by name, and the object name, modules, table name, title and search fields and child table
 * id. getField scans the list in order and returns the first field whose name matches. addIndex
 * replaces any index with the same name. Several interface methods here return null or a fixed
 * value.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICustomFieldInfo;
import com.jalreria.framework.shared.info.interfaces.ICustomTableInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CxuTableDescInfo implements Serializable, ICustomTableInfo
{
	private Integer id;
	
	private String objectName;
	
	private String modules;
	
	private Integer isMapped;
	
    private List<CxuTableFieldDescInfo> fields = new ArrayList<CxuTableFieldDescInfo>();
     
    private Map<String, CxuTableIndexDescInfo> indexes = new HashMap<String, CxuTableIndexDescInfo>();
	
    private String titleField;
    
    private String rechField;
    
    private Integer childTableId;
    
    private String tableName;

	
	public CxuTableDescInfo()
	{
		super();
	}

	public CxuTableFieldDescInfo getField(String property)
	{
		for (CxuTableFieldDescInfo field : fields)
		{
			// A null property throws here, and a name absent from the list yields null. addField
			// does not check for duplicates, so only the first matching field is returned.
			if (property.equals(field.getName()))
				return field;
		}
		return null;
	}
	
	/**
	 * Returns the live backing list, so changes made through it show up in later getField and
	 * getCustomFields calls.
	 */
	public Collection<CxuTableFieldDescInfo> getFields()
	{
		return fields;
	}

	public void addField(CxuTableFieldDescInfo field)
	{
		fields.add(field);
	}

	/**
	 * Keyed by getName, so a second index with the same name overwrites the first, and getIndexes
	 * then shows only the later one.
	 */
	public void addIndex(CxuTableIndexDescInfo field)
	{
		indexes.put(field.getName(), field);
	}

	public String getObjectName()
	{
		return objectName;
	}

	public void setObjectName(String objectName)
	{
		this.objectName = objectName;
	}

	public String getModules()
	{
		return modules;
	}

	public void setModules(String modules)
	{
		this.modules = modules;
	}

	public Collection<CxuTableIndexDescInfo> getIndexes()
	{
		return indexes.values();
	}

	/**
	 * Replaces the whole map, and addIndex then writes into the caller's map.
	 */
	public void setIndexes(Map<String, CxuTableIndexDescInfo> indexes)
	{
		this.indexes = indexes;
	}

	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public String getTableName()
	{
		return tableName;
	}

	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	public String getNomAPP() {
		return null;
	}

	public String getNomDB() {
		return null;
	}

	public String getRechField() {
		return rechField;
	}

	public void setRechField(String rechField)
	{
		this.rechField = rechField;
	}

	public String getTitleField() {
		return titleField;
	}

	public void setTitleField(String titleField)
	{
		this.titleField = titleField;
	}

	@Deprecated
	public Integer getMarkAsDeleted() {
		return null;
	}

	public Integer getChildTableId()
	{
		return childTableId;
	}

	@Deprecated
	public void setNomDB(String nomDB) {
	}

	public void setChildTableId(Integer childTableId)
	{
		this.childTableId = childTableId;
	}

	@Deprecated
	public Integer getVersionDB() {
		return null;
	}

	@Deprecated
	public Integer getVersionAPP() {
		return null;
	}

	@Deprecated
	public void setVersionDB(Integer versionAPP) {
	}

	@Deprecated
	public void setVersionAPP(Integer version) {		
	}

	/**
	 * Copies the fields into a new list, so callers can change the result without touching this
	 * table.
	 */
	public Collection<ICustomFieldInfo> getCustomFields() {
		return new ArrayList<ICustomFieldInfo>(getFields());
	}

	public void removeField(String fieldName) {
	}

	public Integer getIsMapped() {
		return isMapped;
	}

	public void setIsMapped(Integer isMapped) {
		this.isMapped = isMapped;
	}

	/**
	 * Always returns an empty string, never null.
	 */
	@Override
	public String getMappingDescription() 
	{
		return "";
	}
}
