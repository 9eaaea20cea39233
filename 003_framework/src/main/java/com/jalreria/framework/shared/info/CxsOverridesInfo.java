/*
 * JPA entity for table cxs_overrides, where each row ties an object name and a property to a
 * characteristics string of up to 2000 characters. The id is drawn from the shared cxs_pkvalues
 * table, one value per insert. getCompleteName joins the two name columns into a single dotted
 * key. initFrom copies the data columns and leaves the id alone, and getId satisfies ICXInfo. No
 * method here reads or writes the characteristics text, so it is stored exactly as set.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "cxs_overrides")
public class CxsOverridesInfo implements Serializable, ICXInfo
{
	/**
	 * Short public key strings. None is read inside this class, so changing one only affects the
	 * code that uses it.
	 */
	public static final String JSON_CARACT_UPPERCASE = "upp";
	public static final String JSON_CARACT_REQUIRED = "isReq";
	public static final String JSON_CARACT_DECIMALS = "dec";
	public static final String JSON_CARACT_DEFAULT = "dValue";
	public static final String JSON_CARACT_VALIDATORS = "valid";
	public static final String JSON_CARACT_REQUIRED_CONDITION = "reqCond";
	
	public static final String JSON_CARACT_INDEXES = "idx";
	public static final String JSON_INDEX_NAME = "n";
	public static final String JSON_INDEX_FIELDS = "f";
	public static final String JSON_INDEX_NON_NULL = "nn";

	private static final long serialVersionUID = 1L;
	/**
	 * Shares cxs_pkvalues with the other entities but uses its own row, CxsOverrides_id, so each
	 * entity type counts its ids separately.
	 */
	@GeneratedValue(generator = "CxsOverrides_GEN", strategy = GenerationType.TABLE)
	@Id
	@TableGenerator(name = "CxsOverrides_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsOverrides_id", allocationSize = 1, initialValue = 1)
	@Column(name = "OVR_ID", nullable = false)
	private Integer id ;
	/**
	 * Both name columns are nullable and carry no unique index, so several rows may hold the same
	 * object and property pair.
	 */
	@Column(name="OVR_OBJECTNAME", length=50)
	private String objectName ;
	@Column(name="OVR_PROPERTY", length=40)
	private String property ;
	@Column(name="OVR_CHARACTERISTICS", length=2000)
	private String characteristics ;
	
	
	/**
	 * Copies object name, property and characteristics but not the id.
	 */
	public void initFrom (CxsOverridesInfo copyMe) {
		setObjectName(copyMe.getObjectName()) ;
		setProperty(copyMe.getProperty()) ;
		setCharacteristics(copyMe.getCharacteristics()) ;
	}
	
	@Override
	public Integer getId()
	{
		return id;
	}
	public void setId(Integer id)
	{
		this.id = id;
	}
	/**
	 * Concatenation turns a null part into the text null; for example, objectName Client with a
	 * null property gives Client.null.
	 */
	public String getCompleteName() {
		return objectName + "." + property ;
	}
	public String getObjectName()
	{
		return objectName;
	}
	public void setObjectName(String objectName)
	{
		this.objectName = objectName;
	}
	public String getProperty()
	{
		return property;
	}
	public void setProperty(String property)
	{
		this.property = property;
	}
	public String getCharacteristics()
	{
		return characteristics;
	}
	public void setCharacteristics(String characteristics)
	{
		this.characteristics = characteristics;
	}
}
