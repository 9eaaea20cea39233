package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.eclipse.persistence.annotations.Index;

/**
 * Mail template for one object type (objectName): a title to find it by, and a subject and a
 * message that may hold formulas evaluated against the object the mail is about.
 */
@Entity
@Table(name = "cxs_mail_type")
public class CxsMailTypeInfo implements Serializable, ICXInfo {
	private static final long serialVersionUID = 1L;

	/**
	 * Ids come from the row "CxsMailType_id" of cxs_pkvalues, one value per insert.
	 */
	@Id
	@GeneratedValue(generator = "CxsMailType_GEN", strategy = GenerationType.TABLE)
	@TableGenerator(name = "CxsMailType_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsMailType_id", allocationSize = 1, initialValue = 1)
	@Column(nullable = false, name = "MAT_ID")
	private Integer id;

	// Object the mail is about (cxsProfil, cxsApplicationLicense...)
	@Column(length = 50, name = "MAT_OBJECT_NAME")
	@Index(name = "MAT_OBJECT_NAME")
	private String objectName;

	/**
	 * The title the template is chosen by. Up to 100 characters.
	 */
	@Column(length = 100, name = "MAT_TITLE")
	private String title;

	/**
	 * The 250-character limit applies to the stored text, formulas included, not to the subject
	 * after evaluation.
	 */
	@Column(length = 250, name = "MAT_SUBJECT")
	private String subject;

	/**
	 * Stored as a large object since the body can reach 100000 characters.
	 */
	@Lob
	@Column(length = 100000, name = "MAT_MESSAGE")
	private String message;

	public CxsMailTypeInfo() {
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
	 * Indexed, since templates are listed per object type.
	 */
	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Up to 100,000 characters, which is why the column is a large object.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
}
