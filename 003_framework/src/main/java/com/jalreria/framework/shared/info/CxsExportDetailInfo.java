/*
 * Persists one column of an export layout: the source field name, an optional formula, a position,
 * a fixed length, an alignment and padding text. Each detail is optionally linked to its parent
 * CxsExportInfo through the EXD_EXP_ID foreign key. The parent orders its details by the order
 * value and sets this back-reference when a detail is added to it.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;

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

@Entity
@Table(name = "cxs_export_detail")
public class CxsExportDetailInfo implements Serializable, ICXInfo {

	private static final long serialVersionUID = 1L;

	// Normal Attributes
	@Id
	@GeneratedValue(generator = "CxsExportDetail_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsExportDetail_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsExportDetail_id", allocationSize = 1, initialValue = 1)
	@Column(name = "EXD_ID", nullable = false)
	private Integer id;

	@Column(name = "EXD_FIELD_NAME", length = 50)
	private String fieldName;

	@Column(name = "EXD_FORMULA", length = 500)
	private String formula;

	@Column(name = "EXD_DESCRIPTION", length = 250)
	private String description;

	/**
	 * The parent's ordering of its fields uses this attribute, so changing the value moves the
	 * detail within the loaded list.
	 */
	@Column(name = "EXD_ORDER")
	private Integer order;

	@Column(name = "EXD_LENGTH")
	private Integer length;

	@Column(name = "EXD_ALIGN")
	private Integer align;

	@Column(name = "EXD_PADDING", length = 5)
	private String padding;

	// Details Attributes ---

	@ManyToOne(optional = true)
	@JoinColumn(name = "EXD_EXP_ID")
	private CxsExportInfo cxsExport;

	// Code ---

	public CxsExportDetailInfo() {
		super();
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public CxsExportInfo getCxsExport() {
		return cxsExport;
	}

	public void setCxsExport(CxsExportInfo cxsExport) {
		this.cxsExport = cxsExport;
	}

	/**
	 * A null length reads as 0, so callers never receive null here.
	 */
	public Integer getLength() {
		return length == null ? 0 : length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	/**
	 * Same null-to-0 rule as getLength.
	 */
	public Integer getAlign() {
		return align == null ? 0 : align;
	}

	public void setAlign(Integer align) {
		this.align = align;
	}

	public String getPadding() {
		return padding;
	}

	public void setPadding(String padding) {
		this.padding = padding;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
