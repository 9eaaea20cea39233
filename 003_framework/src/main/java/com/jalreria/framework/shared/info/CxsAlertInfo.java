/*
 * JPA entity for table cxs_alert that stores one alert instance: destination, subject, a large
 * content body, a generic link to a parent record by type name and id, timing,
 * TYPE_/START_TYPE_/ACTION_TYPE_/STATUT_ codes and the execution outcome. clearForList drops the
 * body before list results are built, and initFrom copies the scheduling and parent fields into
 * another instance. The parent link is a plain indexed column pair, not a foreign key, so the
 * database does not check that the parent row exists.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.IClearDetails;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.eclipse.persistence.annotations.Index;

@Entity
@Table(name="cxs_alert")
public class CxsAlertInfo implements Serializable, IClearDetails {
	private static final long serialVersionUID = 1L;
	
	public static final int TYPE_GENERIC = 0;
	public static final int TYPE_SPECIFIC = 1;	
	
	public static final int ACTION_TYPE_SEND_MAIL = 0;
	public static final int ACTION_TYPE_SEND_SMS = 1;
	public static final int ACTION_TYPE_WRITE_FILE = 2;
	
	public static final int START_TYPE_AUTO = 0;
	public static final int START_TYPE_MANUAL = 1;
	
	/**
	 * Status codes 0 to 5 kept in ALE_STATUT; new instances start at STATUT_NEW (0).
	 */
	public static final int STATUT_NEW = 0;
	public static final int STATUT_MODIFIED_SCHEDULED = 1;
	public static final int STATUT_SCHEDULED = 2;
	public static final int STATUT_CLOSED = 3;
	public static final int STATUT_CANCELLED = 4;
	public static final int STATUT_ERROR = 5;
	
	/**
	 * Keys come from row "CxsAlert_id" of cxs_pkvalues, one per insert, starting at 1.
	 */
	@Id
	@GeneratedValue(generator="CxsAlert_GEN", strategy=GenerationType.TABLE)
	@TableGenerator(name="CxsAlert_GEN", table="cxs_pkvalues", pkColumnName="PK_NAME", valueColumnName="PK_VALUE", pkColumnValue="CxsAlert_id", allocationSize=1, initialValue=1)
	@Column(nullable=false, name="ALE_ID")
	private Integer id;
	
	@Column(length=500, name="ALE_DESTINATION")
	private String destination;
	
	@Column(length=250, name="ALE_SUBJECT")
	private String subject;
	
	/**
	 * Stored as a LOB and allowed up to 100000 characters, which is why clearForList blanks it.
	 */
	@Lob
	@Column(length=100000, name="ALE_CONTENT")
	private String content;

	// Entity Type (cxs_prospect par exemple)
	@Column(length=50, name="ALE_PARENT_TYPE")
	@Index(name="ALE_PARENT_TYPE")
	private String parentType;
	
	// Entity id (clpc_id par exemple)
	@Column(name="ALE_PARENT_ID")
	@Index(name="ALE_PARENT_ID")
	private Integer parentId;
	
	// Le nom de l'élément conservé ici (plage horaire par exemple)
	@Column(length=250, name="ALE_PARENT_TITLE")
	private String parentTitle;
	
	// Titre, texte libre
	@Column(length=250, name="ALE_TITLE")
	private String title;	
	
	/**
	 * Both date fields use TIMESTAMP mapping, so the time of day is kept as well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="ALE_START_TIME")
	private Date startTime;

	/**
	 * Defaults here make a fresh alert generic, automatically started, sent by mail and new.
	 */
	@Column(name="ALE_TYPE")
	private Integer type = TYPE_GENERIC;
	
	@Column(name="ALE_START_TYPE")
	private Integer startType = START_TYPE_AUTO;
	
	@Column(name="ALE_ACTION_TYPE")
	private Integer actionType = ACTION_TYPE_SEND_MAIL;
	
	@Column(name="ALE_STATUT")
	private Integer statut = STATUT_NEW;	
	
	// Execution time
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="ALE_EXEC_TIME")
	private Date executionTime;
	
	// Execution result
	@Column(length=1000, name="ALE_RESULT")
	private String executionResult;
	
	@Column(length=1000, name="ALE_PARAMS")
	private String params;
	
	/**
	 * Indexed plain column that stores the sender's profile id next to its name, not a relation.
	 */
	@Column(name="ALE_SENDBY_PROFIL_ID")
	@Index(name="ALE_SENDBY_PROFIL_ID")
	private Integer sendByProfilId;
	
	@Column(length=250, name="ALE_SENDBY_PROFIL_NAME")
	private String sendByProfilName;
	
	/**
	 * The mail type is required and initFrom does not copy it, so a copy needs one set before it
	 * is persisted.
	 */
	@ManyToOne(optional=false)
    @JoinColumn(name="ALE_MAT_ID")
    private CxsMailTypeInfo cxsMailType;
	
	/**
	 * Copies ten fields (parent title, type and id, title, start time, type, start type, action
	 * type, status, params). It leaves out id, destination, subject, content, execution time and
	 * result, sender fields and mail type, so those must be set separately. A null argument throws
	 * NullPointerException.
	 */
	public void initFrom(CxsAlertInfo copyMe) {
		this.setParentTitle(copyMe.getParentTitle());
		this.setParentType(copyMe.getParentType());
		this.setParentId(copyMe.getParentId());
		this.setTitle(copyMe.getTitle());
		this.setStartTime(copyMe.getStartTime());
		this.setType(copyMe.getType());
		this.setStartType(copyMe.getStartType());
		this.setActionType(copyMe.getActionType());
		this.setStatut(copyMe.getStatut());
		this.setParams(copyMe.getParams());
	}
	
	/**
	 * Nulls the content so list entries carry no body; the object should not be saved back
	 * afterwards, or the stored content is overwritten with null.
	 */
	public void clearForList() {
		this.setContent(null);
	}
	
	/**
	 * Nothing is removed for detail views, so the full alert is kept.
	 */
	public void clearForDetail() {
	}	
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getParentType() {
		return parentType;
	}
	public void setParentType(String parentType) {
		this.parentType = parentType;
	}
	public String getParentTitle() {
		return parentTitle;
	}
	public void setParentTitle(String parentTitle) {
		this.parentTitle = parentTitle;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Date getStartTime() {
		return startTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public Integer getParentId() {
		return parentId;
	}
	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public CxsMailTypeInfo getCxsMailType() {
		return cxsMailType;
	}

	public void setCxsMailType(CxsMailTypeInfo cxsMailType) {
		this.cxsMailType = cxsMailType;
	}

	public Integer getStatut() {
		return statut;
	}

	public void setStatut(Integer statut) {
		this.statut = statut;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public Integer getActionType() {
		return actionType;
	}

	public void setActionType(Integer actionType) {
		this.actionType = actionType;
	}

	public String getExecutionResult() {
		return executionResult;
	}

	public void setExecutionResult(String executionResult) {
		this.executionResult = executionResult;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getStartType() {
		return startType;
	}

	public void setStartType(Integer startType) {
		this.startType = startType;
	}
	
	public Date getExecutionTime() {
		return executionTime;
	}

	public void setExecutionTime(Date executionTime) {
		this.executionTime = executionTime;
	}

	/**
	 * A null column reads as -1, so callers can test for -1 instead of null to spot a missing
	 * sender.
	 */
	public Integer getSendByProfilId() {
		return sendByProfilId == null? -1: sendByProfilId;
	}

	public void setSendByProfilId(Integer sendByProfilId) {
		this.sendByProfilId = sendByProfilId;
	}

	public String getSendByProfilName() {
		return sendByProfilName;
	}

	public void setSendByProfilName(String sendByProfilName) {
		this.sendByProfilName = sendByProfilName;
	}
}
