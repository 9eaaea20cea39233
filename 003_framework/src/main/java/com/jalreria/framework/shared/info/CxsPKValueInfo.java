package com.jalreria.framework.shared.info;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One row of the shared key table cxs_pkvalues, the table that every entity's @TableGenerator
 * draws its ids from: the row name is the entity name followed by "_id" and the value the last id
 * given.
 */
@Entity
@Table(name = "cxs_pkvalues")
public class CxsPKValueInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * For example, "CxsSite_id".
	 */
	@Id
	@Column(length = 50, nullable = false, name = "PK_NAME")
	private String name;

	/**
	 * Every generator uses allocationSize 1, so each insert raises this value by one. Setting it
	 * below an existing id makes the next inserts reuse ids.
	 */
	@Column(name = "PK_VALUE")
	private Integer value;

	public CxsPKValueInfo() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}
}
