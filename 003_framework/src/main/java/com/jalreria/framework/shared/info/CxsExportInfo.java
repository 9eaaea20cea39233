/*
 * Persists an export definition made of a name, the object it targets, text written before and
 * after the lines, and the line and field separators, plus the CxsExportDetailInfo columns it
 * owns. Children are cascaded with orphan removal and loaded in ascending order value, so the
 * collection from getFields is both the column layout and the set of rows saved with the parent.
 * addField keeps both sides of the link consistent, and containsField checks whether any column
 * reads a sub-property of a given name. The two clear methods reshape the children.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.IClearDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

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

@Entity
@Table(name = "cxs_export")
public class CxsExportInfo implements Serializable, ICXInfo, IClearDetails {

	private static final long serialVersionUID = 1L;

	// Normal Attributes
	@Id
	@GeneratedValue(generator = "CxsExport_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsExport_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsExport_id", allocationSize = 1, initialValue = 1)
	@Column(name = "EXP_ID", nullable = false)
	private Integer id;

	@Column(name = "EXP_NAME", length = 50)
	private String name;

	@Column(name = "EXP_OBJECT_NAME", length = 50)
	private String objectName;

	@Column(name = "EXP_START_LINES", length = 250)
	private String startLines;

	@Column(name = "EXP_END_LINES", length = 250)
	private String endLines;

	@Column(name = "EXP_LINE_SEPARATOR", length = 5)
	private String lineSeparator;

	@Column(name = "EXP_FIELD_SEPARATOR", length = 5)
	private String fieldSeparator;

	// Details Attributes ---

	@OneToMany(mappedBy = "cxsExport", cascade = CascadeType.ALL, orphanRemoval = true)
	@OrderBy("order ASC")
	private java.util.Collection<CxsExportDetailInfo> fields;

	// Code ---

	public CxsExportInfo() {
		super();
	}

	/**
	 * Sets the back-reference before adding. A detail equal to one already in the list is ignored
	 * entirely.
	 */
	public void addField(CxsExportDetailInfo field) {
		if (!getFields().contains(field)) {
			field.setCxsExport(this);
			getFields().add(field);
		}
	}

	/**
	 * Matches only dotted paths under the name. For "client", a field named "client.nom" returns
	 * true, while a field named "client" alone or "clientele.nom" does not match. An empty
	 * collection returns false.
	 */
	public boolean containsField(String fieldName) {
		for (CxsExportDetailInfo fieldInfo : getFields())
			if (fieldInfo.getFieldName().startsWith(fieldName + "."))
				return true;
		return false;
	}

	@Override
	public void clearForList() {
		// Drops the children; a later getFields call starts a new empty list.
		setFields(null);
	}

	/**
	 * Rattache chaque détail à ce parent et les place dans une nouvelle
	 * collection.
	 */
	@Override
	public void clearForDetail() {
		Collection<CxsExportDetailInfo> newFields = new ArrayList<>();
		for (CxsExportDetailInfo ligneInfo : getFields()) {
			ligneInfo.setCxsExport(this);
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getStartLines() {
		return startLines;
	}

	public void setStartLines(String startLines) {
		this.startLines = startLines;
	}

	public String getEndLines() {
		return endLines;
	}

	public void setEndLines(String endLines) {
		this.endLines = endLines;
	}

	public String getLineSeparator() {
		return lineSeparator;
	}

	public void setLineSeparator(String lineSeparator) {
		this.lineSeparator = lineSeparator;
	}

	public String getFieldSeparator() {
		return fieldSeparator;
	}

	public void setFieldSeparator(String fieldSeparator) {
		this.fieldSeparator = fieldSeparator;
	}

	/**
	 * Lazily creates and stores an empty list, so this never returns null and additions made to
	 * the result are kept.
	 */
	public Collection<CxsExportDetailInfo> getFields() {
		if (fields == null)
			fields = new ArrayList<>();
		return fields;
	}

	public void setFields(Collection<CxsExportDetailInfo> fields) {
		this.fields = fields;
	}

}
