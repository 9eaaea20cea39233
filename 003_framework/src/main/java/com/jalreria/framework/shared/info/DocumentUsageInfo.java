package com.jalreria.framework.shared.info;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Objet destiné à relier un objet en application avec un document (par exemple,
 * un BL est relié à un "print" de vente).
 * 
 * 
 */
@Entity
@Table(name = "cxs_dou_document_usage")
public class DocumentUsageInfo implements Serializable {

	/**
	 * Generated serial UID, see {@link Serializable}
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Cet usage d'impression est utilisé par les documents de vente.
	 */
	public static final int USAGE_PRINT_VENTE = 1;

	/**
	 * Filled in by the database's identity column on insert, so it stays null until the row has
	 * been persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(nullable = false, name = "DOU_ID")
	private Integer id;

	/**
	 * Code de la classe Java contenant le parentId
	 */
	@Column(length = 50, nullable = false, name = "DOU_PARENT_TYPE")
	private String parentType;

	/**
	 * Identifiant de l'objet parent
	 */
	@Column(nullable = false, name = "DOU_PARENT_ID")
	private Integer parentId;

	/**
	 * Fonction précise du document. Par exemple pour le documenr d'impression,
	 * impression du BL dans le document de vente...
	 */
	@Column(nullable = false, name = "DOU_USAGE")
	private Integer usage;

	/**
	 * Identifiant unique du document.
	 */
	@Column(length = 128, name = "DOU_DOC_IDENTIFIER")
	private String docIdentifier;

	/**
	 * Together, parentType and parentId identify the object that owns the document. usage tells
	 * apart several documents attached to the same parent, for example USAGE_PRINT_VENTE.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getParentType() {
		return parentType;
	}

	/**
	 * The column takes at most 50 characters and no null. Nothing is checked here, so a bad value
	 * fails only when the row is written.
	 */
	public void setParentType(String parentType) {
		this.parentType = parentType;
	}

	public Integer getParentId() {
		return parentId;
	}

	/**
	 * Not null in the column. This is not checked before the row is written.
	 */
	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public Integer getUsage() {
		return usage;
	}

	/**
	 * Not null in the column. USAGE_PRINT_VENTE is the only value defined in this class.
	 */
	public void setUsage(Integer usage) {
		this.usage = usage;
	}

	/**
	 * May be null, because the column is nullable; its length is limited to 128 characters.
	 */
	public String getDocIdentifier() {
		return docIdentifier;
	}

	public void setDocIdentifier(String docIdentifier) {
		this.docIdentifier = docIdentifier;
	}

}
