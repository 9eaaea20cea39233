package com.jalreria.framework.shared.info;

import java.io.Serializable;
import java.util.Date;

/**
 * Transfer object for a document linked to an object: the link (id, parent type and id, creator)
 * together with the document's title, file name and type, flattened for the client.
 */
public class CxuDocumentInfo implements Serializable {
	/**
	 * Fixed at 1: changing it makes instances serialised with the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	// Id of the link between the document and its parent
	private Integer id;

	private String title;

	private String fileName;

	// Object name of the parent the document is linked to
	private String parentType;

	/**
	 * Read together with parentType, which names the kind of object this id belongs to.
	 */
	private Integer parentId;

	private String createdBy;

	private Date createdDate;

	/**
	 * Nested transfer object that is serialised along with this one, so its class must be
	 * Serializable too.
	 */
	private CxsDocumentTypeInfo cxsDocumentType;

	public CxuDocumentInfo() {
		super();
	}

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

	public String getParentType() {
		return parentType;
	}

	public void setParentType(String parentType) {
		this.parentType = parentType;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public CxsDocumentTypeInfo getCxsDocumentType() {
		return cxsDocumentType;
	}

	public void setCxsDocumentType(CxsDocumentTypeInfo cxsDocumentType) {
		this.cxsDocumentType = cxsDocumentType;
	}
}
