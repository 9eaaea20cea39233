/*
 * Persists a document type identified by a mandatory label of at most 50 characters, with ids
 * drawn from the CxsDocumentType_id row of the shared cxs_pkvalues table.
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
@Table(name = "cxs_dot_document_type")
public class CxsDocumentTypeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	// Normal Attributes
	@Id
	@GeneratedValue(generator = "CxsDocumentType_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsDocumentType_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsDocumentType_id", allocationSize = 1, initialValue = 1)
	@Column(name = "DOT_ID", nullable = false)
	private Integer id;

	/**
	 * The unique index means saving a second type with the same label is rejected by the database.
	 */
	@Index(name = "DOT_LIBELLE", unique = true)
	@Column(name = "DOT_LIBELLE", nullable = false, length = 50)
	private String libelle;

	// Code ---

	public CxsDocumentTypeInfo() {
		super();
	}

	/**
	 * Copies only the label, leaving the target's id unchanged.
	 */
	public void initFrom(CxsDocumentTypeInfo copyMe) {
		setLibelle(copyMe.getLibelle());
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getLibelle() {
		return libelle;
	}

	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}

}
