/*
 * JPA entity for table cxs_applicationConfig that stores application settings as key/value string
 * pairs. The key is required and has a unique index, so the table holds at most one row per key.
 * initFrom copies the pair between instances without touching the id.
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
@Table(name="cxs_applicationConfig")
public class CxsApplicationConfigInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Keys come from row "CxsApplicationConfig_id" of cxs_pkvalues, one per insert, starting at 1.
	 */
	@Id
	@GeneratedValue(generator="CxsApplicationConfig_GEN", strategy=GenerationType.TABLE)
	@TableGenerator(name="CxsApplicationConfig_GEN", table="cxs_pkvalues", pkColumnName="PK_NAME", valueColumnName="PK_VALUE", pkColumnValue="CxsApplicationConfig_id", allocationSize=1, initialValue=1)
	@Column(nullable=false, name="APC_ID")
	private Integer id;
	
	@Column(length=50, name="APC_KEY", nullable = false)
	@Index(name="APC_KEY", unique=true)
	private String key;
	
	/**
	 * Values are limited to 50 characters.
	 */
	@Column(length=50, name="APC_VALUE")
	private String value;
	
	/**
	 * Copies key and value only; persisting the copy as a new row while the source row still
	 * exists breaks the unique key index.
	 */
	public void initFrom(CxsApplicationConfigInfo copyMe) {
		this.setKey(copyMe.getKey());
		this.setValue(copyMe.getValue());
	}
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
