/*
 * JPA entity for cxs_import_detail holding a field name, an order, and a start and end position,
 * with a many-to-one link back to its import. The accessors are plain and check nothing, so any
 * rule relating the two positions, or the order values of sibling details, is left to the code
 * that reads them.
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

/**
 * One field of an import layout, owned by a CxsImportInfo through the IMD_IMP_ID join column;
 * start and end positions are used for fixed-width files.
 */
@Entity
@Table(name = "cxs_import_detail")
public class CxsImportDetailInfo implements Serializable, ICXInfo {

	private static final long serialVersionUID = 1L;

	// Normal Attributes
	@Id
	@GeneratedValue(generator = "CxsImportDetail_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsImportDetail_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsImportDetail_id", allocationSize = 1, initialValue = 1)
	@Column(name = "IMD_ID", nullable = false)
	private Integer id;

	@Column(name = "IMD_FIELD_NAME", length = 50)
	private String fieldName;

	@Column(name = "IMD_ORDER")
	private Integer order;

	/**
	 * Start and end are nullable Integers, so a detail may carry no positions at all.
	 */
	@Column(name = "IMD_START_POSITION")
	private Integer startPosition;

	@Column(name = "IMD_END_POSITION")
	private Integer endPosition;

	// Details Attributes ---

	@ManyToOne(optional = true)
	@JoinColumn(name = "IMD_IMP_ID")
	private CxsImportInfo cxsImport;

	// Code ---

	public CxsImportDetailInfo() {
		super();
	}

	/**
	 * Implements ICXInfo. The value stays null until the entity is persisted and the generator
	 * assigns one.
	 */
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

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public Integer getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(Integer startPosition) {
		this.startPosition = startPosition;
	}

	public Integer getEndPosition() {
		return endPosition;
	}

	public void setEndPosition(Integer endPosition) {
		this.endPosition = endPosition;
	}

	public CxsImportInfo getCxsImport() {
		return cxsImport;
	}

	/**
	 * The join column lives on this entity, so the value written to IMD_IMP_ID comes from this
	 * field. Because optional=true, it may be null, leaving a detail with no import.
	 */
	public void setCxsImport(CxsImportInfo cxsImport) {
		this.cxsImport = cxsImport;
	}

}
