/*
 * JPA entity for table cxs_numerotation_auto that stores one formula string per field name. Its id
 * comes from the shared key table cxs_pkvalues, in the row keyed CxsNumerotationAuto_id, and
 * initFrom copies only the two data columns so that a copy keeps its own id.
 */
package com.jalreria.framework.shared.info;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.eclipse.persistence.annotations.Index;

@Entity
@Table(name = "cxs_numerotation_auto")
public class CxsNumerotationAutoInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * With allocationSize 1, each insert reads and bumps the counter row once, so ids run 1, 2, 3
	 * with no reserved blocks.
	 */
	@GeneratedValue(generator = "CxsNumerotationAuto_GEN", strategy = GenerationType.TABLE)
	@Id
	@TableGenerator(name = "CxsNumerotationAuto_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsNumerotationAuto_id", allocationSize = 1, initialValue = 1)
	@Column(name = "NAU_ID", nullable = false)
	private Integer id ;
	/**
	 * Unique index, so saving a second row with the same field name fails at the database.
	 */
	@Column(name="NAU_FIELDNAME", length=100, nullable=false)
	@Index(name = "NAU_FIELDNAME", unique = true )
	private String fieldName ;
	@Column(name="NAU_FORMULA", length=250, nullable=false)
	private String formula ;
	
	/**
	 * Leaves id untouched: a copy made on a new instance has a null id and becomes a new row when
	 * persisted.
	 */
	public void initFrom (CxsNumerotationAutoInfo copyMe) {
		setFieldName(copyMe.getFieldName()) ;
		setFormula(copyMe.getFormula()) ;
	}
	
	public Integer getId()
	{
		return id;
	}
	public void setId(Integer id)
	{
		this.id = id;
	}
	public String getFieldName()
	{
		return fieldName;
	}
	public void setFieldName(String fieldName)
	{
		this.fieldName = fieldName;
	}
	public String getFormula()
	{
		return formula;
	}
	public void setFormula(String option)
	{
		this.formula = option;
	}
}
