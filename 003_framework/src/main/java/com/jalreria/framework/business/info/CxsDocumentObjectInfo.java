/*
 * Maps one row of cxs_doo_document_object, joining a stored CxsDocumentInfo to a parent that is
 * known only by a type name and an integer id, with no foreign-key mapping to the parent's own
 * table. The parent pair comes through IHasGenericParent and the creation audit fields through
 * ITrackCreateChanges, so shared code can fill them without knowing this class. The mapping marks
 * the document reference as required, so a link should hold a document when it is persisted.
 */
package com.jalreria.framework.business.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.IHasGenericParent;
import com.jalreria.framework.shared.info.interfaces.ITrackCreateChanges;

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
 * Link between a stored document and one parent object, named by its object name (parentType)
 * and id (parentId).
 */
@Entity
@Table(name = "cxs_doo_document_object")
public class CxsDocumentObjectInfo implements Serializable, ICXInfo, IHasGenericParent, ITrackCreateChanges {

	private static final long serialVersionUID = 1L;

	/**
	 * Ids come from the row "CxsDocumentObject_id" of cxs_pkvalues, one value per insert.
	 */
	@Id
	@GeneratedValue(generator = "CxsDocumentObject_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsDocumentObject_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsDocumentObject_id", allocationSize = 1, initialValue = 1)
	@Column(name = "DOO_ID", nullable = false)
	private Integer id;

	/**
	 * Capped at 50 characters, the same length as DOC_GROUP on the document, which holds the
	 * parents' object name.
	 */
	@Column(name = "DOO_PARENT_TYPE", length = 50)
	@Index(name = "DOO_PARENT_TYPE")
	private String parentType;

	/**
	 * Not tied to any table, so the same id can appear under different parentType values and means
	 * a different parent in each.
	 */
	@Column(name = "DOO_PARENT_ID")
	@Index(name = "DOO_PARENT_ID")
	private Integer parentId;

	/**
	 * A new link starts with an empty document, so callers can fill the document's fields
	 * before one is attached.
	 */
	@ManyToOne(optional = false)
	@JoinColumn(name = "DOO_DOC_ID")
	private CxsDocumentInfo cxsDocument = new CxsDocumentInfo();

	/**
	 * The 60-character cap matches DOC_CREATED_BY on the document.
	 */
	@Column(name = "DOO_CREATED_BY", length = 60)
	private String createdBy;

	@Column(name = "DOO_CREATED_BY_ID")
	private Integer createdById;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DOO_CREATED_DATE")
	private Date createdDate;

	public CxsDocumentObjectInfo() {
		super();
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public String getParentType() {
		return parentType;
	}

	@Override
	public void setParentType(String parentType) {
		this.parentType = parentType;
	}

	@Override
	public Integer getParentId() {
		return parentId;
	}

	@Override
	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public CxsDocumentInfo getCxsDocument() {
		return cxsDocument;
	}

	/**
	 * Replaces the empty document created with the field; the mapping marks this reference as
	 * required.
	 */
	public void setCxsDocument(CxsDocumentInfo cxsDocument) {
		this.cxsDocument = cxsDocument;
	}

	@Override
	public String getCreatedBy() {
		return createdBy;
	}

	@Override
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	@Override
	public Integer getCreatedById() {
		return createdById;
	}

	@Override
	public void setCreatedById(Integer createdById) {
		this.createdById = createdById;
	}

	@Override
	public Date getCreatedDate() {
		return createdDate;
	}

	@Override
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
}
