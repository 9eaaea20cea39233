/*
 * Persistent description of a delimited-file import: a name, the target object name, parsing
 * settings and an ordered list of field details it owns. The parsing settings are the field
 * separator, the decimal and thousand separators, the date format, and whether to skip the first
 * line. Details join through addField, which sets each detail's back-reference before adding it.
 * They are saved and deleted with the import through cascading and orphan removal. The clear
 * methods either drop the field list or rebuild it with back-references restored.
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

import org.eclipse.persistence.annotations.Index;

@Entity
@Table(name = "cxs_import")
public class CxsImportInfo implements Serializable, ICXInfo, IClearDetails {

	private static final long serialVersionUID = 1L;

	public static final String IGNORE_FIELD = "_IGNORE_";

	@Id
	@GeneratedValue(generator = "CxsImport_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsImport_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsImport_id", allocationSize = 1, initialValue = 1)
	@Column(name = "IMP_ID", nullable = false)
	private Integer id;

	@Column(name = "IMP_NAME", length = 50, nullable = false)
    @Index(name = "IMP_NAME")
	private String name;

	@Column(name = "IMP_OBJECT_NAME", length = 50)
    @Index(name = "IMP_OBJECT_NAME")
	private String objectName;

	@Column(name = "IMP_IGNOREFIRSTLINE")
	private Integer ignoreFirstLine;

	@Column(name = "IMP_SEPARATOR", length = 5)
	private String separator;

	@Column(name = "IMP_DECIMAL_SEPARATOR", length = 1)
	private String decimalSeparator;
	
	@Column(name = "IMP_THOUSAND_SEPARATOR", length = 1)
	private String thousandSeparator;
	
	@Column(name = "IMP_DATE_FORMAT", length = 25)
	private String dateFormat;

	/**
	 * The details own the foreign key through mappedBy cxsImport; removing one from this
	 * collection deletes its row, and loaded rows arrive sorted by their order property ascending.
	 */
	@OneToMany(mappedBy = "cxsImport", cascade = CascadeType.ALL, orphanRemoval = true)
	@OrderBy("order ASC")
	private Collection<CxsImportDetailInfo> fields;

	/**
	 * The back-reference is set before adding, since the detail's side is the one written. A
	 * detail already present by equals is left untouched, and new ones go to the end without
	 * re-sorting.
	 */
	public void addField(CxsImportDetailInfo field) {
		if (!getFields().contains(field)) {
			field.setCxsImport(this);
			getFields().add(field);
		}
	}
	
	/**
	 * Matches only nested paths: for fieldName "adresse", a detail named "adresse.ville" returns
	 * true, while one named exactly "adresse" does not.
	 */
	public boolean containsField(String fieldName) {
		for (final CxsImportDetailInfo fieldInfo : getFields()) {
			if (fieldInfo.getFieldName().startsWith(fieldName + ".")) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void clearForList() {
		setFields(null);
	}
	
	/**
	 * Copies the details into a new ArrayList in iteration order and re-points each at this
	 * import, so the parent link is set on every detail after the copy.
	 */
	@Override
	public void clearForDetail() {
		final Collection<CxsImportDetailInfo> newFields = new ArrayList<CxsImportDetailInfo>();
		for (final CxsImportDetailInfo ligneInfo : getFields()) {
			ligneInfo.setCxsImport(this);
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

	public Integer getIgnoreFirstLine() {
		return ignoreFirstLine;
	}

	public void setIgnoreFirstLine(Integer ignoreFirstLine) {
		this.ignoreFirstLine = ignoreFirstLine;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public Collection<CxsImportDetailInfo> getFields() {
		if (fields == null) {
			fields = new ArrayList<CxsImportDetailInfo>();
		}
		return fields;
	}

	public void setFields(Collection<CxsImportDetailInfo> fields) {
		this.fields = fields;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getDecimalSeparator() {
		return decimalSeparator;
	}

	public void setDecimalSeparator(String decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
	}

	public String getThousandSeparator() {
		return thousandSeparator;
	}

	public void setThousandSeparator(String thousandSeparator) {
		this.thousandSeparator = thousandSeparator;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}
	
	

}
