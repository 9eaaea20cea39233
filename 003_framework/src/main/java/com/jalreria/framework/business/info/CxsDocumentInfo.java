package com.jalreria.framework.business.info;

import com.jalreria.framework.shared.info.CxsDocumentTypeInfo;
import com.jalreria.framework.shared.info.interfaces.ICXInfo;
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
 * A stored document file. The identifier is the hash of the file's content and the group the
 * object name of the parents it is linked to, so the same content is stored once per group; the
 * links to parent objects are CxsDocumentObjectInfo rows.
 */
@Entity
@Table(name = "cxs_doc_document")
public class CxsDocumentInfo implements Serializable, ICXInfo, ITrackCreateChanges {

	private static final long serialVersionUID = 1L;

	/**
	 * Ids come from the row "CxsDocument_id" of cxs_pkvalues, one value per insert.
	 */
	@Id
	@GeneratedValue(generator = "CxsDocument_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsDocument_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsDocument_id", allocationSize = 1, initialValue = 1)
	@Column(name = "DOC_ID", nullable = false)
	private Integer id;

	/**
	 * These lengths size the schema columns.
	 */
	@Column(name = "DOC_TITLE", length = 150)
	private String title;

	@Column(name = "DOC_FILENAME", length = 250)
	private String fileName;

	// Content hash of the file
	@Column(name = "DOC_IDENTIFIER", length = 128)
	@Index(name = "DOC_IDENTIFIER")
	private String identifier;

	// Object name of the parents (the file sits in the directory of that name)
	@Column(name = "DOC_GROUP", length = 50)
	private String group;

	/**
	 * A document may have no type, in which case DOC_DOT_ID stays null.
	 */
	@ManyToOne(optional = true)
	@JoinColumn(name = "DOC_DOT_ID")
	private CxsDocumentTypeInfo cxsDocumentType;

	/**
	 * The creation fields are filled through ITrackCreateChanges, whose accessors these override.
	 */
	@Column(name = "DOC_CREATED_BY", length = 60)
	private String createdBy;

	@Column(name = "DOC_CREATED_BY_ID")
	private Integer createdById;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DOC_CREATED_DATE")
	private Date createdDate;

	/**
	 * JPA needs a no-argument constructor to build entities it reads.
	 */
	public CxsDocumentInfo() {
		super();
	}

	/**
	 * Null until the entity is persisted and a value is drawn from the table generator.
	 */
	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getIdentifier() {
		return identifier;
	}

	/**
	 * The DOC_IDENTIFIER index is not declared unique, so the schema itself lets the same hash
	 * appear in several rows.
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getGroup() {
		return group;
	}

	/**
	 * Up to 50 characters, the same width as DOO_PARENT_TYPE, which holds the same object names.
	 */
	public void setGroup(String group) {
		this.group = group;
	}

	public CxsDocumentTypeInfo getCxsDocumentType() {
		return cxsDocumentType;
	}

	public void setCxsDocumentType(CxsDocumentTypeInfo cxsDocumentType) {
		this.cxsDocumentType = cxsDocumentType;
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
