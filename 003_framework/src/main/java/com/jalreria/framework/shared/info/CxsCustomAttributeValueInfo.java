/*
 * Maps one row of cxs_custom_attribute_value through JPA: a required link to the attribute
 * definition, a generic owner given by parentType and parentId, and five typed value columns.
 * Generic code reaches the owner through IHasGenericParent and the id through ICXInfo; the class
 * itself applies no rule tying the filled column to the attribute's type.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.IHasGenericParent;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.eclipse.persistence.annotations.Index;

/**
 * Value of one custom attribute for one object (parentType and parentId); only the column that
 * matches the attribute's data type is used (a file attribute keeps its id in intValue).
 */
@Entity
@Table(name = "cxs_custom_attribute_value")
public class CxsCustomAttributeValueInfo implements Serializable, ICXInfo, IHasGenericParent {
	private static final long serialVersionUID = 1L;

	/**
	 * Ids come from the row "CxsCustomAttributeValue_id" of cxs_pkvalues, one value per insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "CxsCustomAttributeValue_GEN")
	@TableGenerator(name = "CxsCustomAttributeValue_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsCustomAttributeValue_id", allocationSize = 1, initialValue = 1)
	@Column(name = "CUV_ID", nullable = false)
	private Integer id;

	/**
	 * Each owner column has its own index, CUV_PARENT_ID and CUV_PARENT_TYPE; the type name is
	 * limited to 50 characters.
	 */
	@Column(name = "CUV_PARENT_ID")
	@Index(name = "CUV_PARENT_ID")
	private Integer parentId;

	@Column(length = 50, name = "CUV_PARENT_TYPE")
	@Index(name = "CUV_PARENT_TYPE")
	private String parentType;

	/**
	 * optional = false makes the attribute link mandatory: a value cannot be saved without the
	 * CxsCustomAttributeInfo that CUV_CUA_ID references.
	 */
	@ManyToOne(optional = false)
	@JoinColumn(name = "CUV_CUA_ID")
	private CxsCustomAttributeInfo cxsCustomAttribute;

	/**
	 * Text values are capped at 2000 characters by the column length.
	 */
	@Column(length = 2000, name = "CUV_TEXT_VALUE")
	private String textValue;

	/**
	 * Numbers use wrapper types, so an unused column stays null instead of 0.
	 */
	@Column(name = "CUV_INT_VALUE")
	private Integer intValue;

	@Column(name = "CUV_DOUBLE_VALUE")
	private Double doubleValue;

	/**
	 * DATE keeps only the calendar day, so any time of day on dateValue is dropped when stored;
	 * TIMESTAMP on dateTimeValue keeps the time.
	 */
	@Temporal(TemporalType.DATE)
	@Column(name = "CUV_DATE_VALUE")
	private Date dateValue;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CUV_DATETIME_VALUE")
	private Date dateTimeValue;

	/**
	 * No-argument constructor used by JPA when loading rows; every field starts null.
	 */
	public CxsCustomAttributeValueInfo() {
		super();
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * The owner accessors implement IHasGenericParent, so generic code can read and set the owner
	 * without knowing this class.
	 */
	@Override
	public Integer getParentId() {
		return parentId;
	}

	@Override
	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	@Override
	public String getParentType() {
		return parentType;
	}

	@Override
	public void setParentType(String parentType) {
		this.parentType = parentType;
	}

	public CxsCustomAttributeInfo getCxsCustomAttribute() {
		return cxsCustomAttribute;
	}

	public void setCxsCustomAttribute(CxsCustomAttributeInfo cxsCustomAttribute) {
		this.cxsCustomAttribute = cxsCustomAttribute;
	}

	public String getTextValue() {
		return textValue;
	}

	public void setTextValue(String textValue) {
		this.textValue = textValue;
	}

	public Integer getIntValue() {
		return intValue;
	}

	public void setIntValue(Integer intValue) {
		this.intValue = intValue;
	}

	public Double getDoubleValue() {
		return doubleValue;
	}

	public void setDoubleValue(Double doubleValue) {
		this.doubleValue = doubleValue;
	}

	public Date getDateValue() {
		return dateValue;
	}

	public void setDateValue(Date dateValue) {
		this.dateValue = dateValue;
	}

	public Date getDateTimeValue() {
		return dateTimeValue;
	}

	public void setDateTimeValue(Date dateTimeValue) {
		this.dateTimeValue = dateTimeValue;
	}
}
