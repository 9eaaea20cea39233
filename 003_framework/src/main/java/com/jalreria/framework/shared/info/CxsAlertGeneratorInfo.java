/*
 * JPA entity for table cxs_alert_generator that stores alert rules. Each rule names an object
 * type, a WHEN_* trigger code, a free-text condition, an ACTION_TYPE_* action, a destination,
 * params and a required mail type. initFrom copies a rule's settings into another instance, and
 * getInactif hides nulls in the flag column.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICXInfo;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.eclipse.persistence.annotations.Index;

@Entity
@Table(name="cxs_alert_generator")
public class CxsAlertGeneratorInfo implements Serializable, ICXInfo {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Trigger codes stored in ALG_WHEN; new instances default to WHEN_CREATE (0).
	 */
	public static final int WHEN_CREATE = 0;
	public static final int WHEN_UPDATE = 1;
	public static final int WHEN_DELETE = 2;
	public static final int WHEN_ON_DEMANDE = 3;
	public static final int WHEN_SCHEDULLED = 4;
	
	/**
	 * Action codes with the same values, 0 to 2, as the ACTION_TYPE_* constants in CxsAlertInfo.
	 */
	public static final int ACTION_TYPE_SEND_MAIL = 0;
	public static final int ACTION_TYPE_SEND_SMS = 1;
	public static final int ACTION_TYPE_WRITE_FILE = 2;
	
	/**
	 * Parameter name constant; nothing in this class reads it.
	 */
	public static final String PARAM_REPORT_IDS = "reportIds"; 
	
	/**
	 * Keys come from row "CxsAlertGenerator_id" of cxs_pkvalues, one value per insert, starting at
	 * 1.
	 */
	@Id
	@GeneratedValue(generator="CxsAlertGenerator_GEN", strategy=GenerationType.TABLE)
	@TableGenerator(name="CxsAlertGenerator_GEN", table="cxs_pkvalues", pkColumnName="PK_NAME", valueColumnName="PK_VALUE", pkColumnValue="CxsAlertGenerator_id", allocationSize=1, initialValue=1)
	@Column(nullable=false, name="ALG_ID")
	private Integer id;
	
	/**
	 * objectName and name are each indexed for lookups.
	 */
	@Column(length=50, name="ALG_OBJECT_NAME")
	@Index(name="ALG_OBJECTNAME")
	private String objectName;
	
	@Column(length=100, name="ALG_NAME")
	@Index(name="ALG_NAME")
	private String name;	

	@Column(name="ALG_WHEN")
	private Integer when = WHEN_CREATE;
	
	/**
	 * Condition, destination and params each allow up to 2000 characters.
	 */
	@Column(length=2000, name="ALG_CONDITION")
	private String condition;
	
	@Column(name="ALG_ACTION_TYPE")
	private Integer actionType = ACTION_TYPE_SEND_MAIL;	
	
	@Column(length=2000, name="ALG_DESTINATION")
	private String destination;

	@Column(length=2000, name="ALG_PARAMS")
	private String params;
	
	@Column(name="ALG_INACTIF")
	private Integer inactif;
	
	/**
	 * The mail type is required, and initFrom does not copy it, so a copy must have one set before
	 * it is persisted.
	 */
	@ManyToOne(optional=false)
    @JoinColumn(name="ALG_MAT_ID")
    private CxsMailTypeInfo cxsMailType;
	
	/**
	 * Copies seven fields, but not id, inactif or cxsMailType, so the target keeps its own
	 * identity, flag and mail type. Passing null throws NullPointerException.
	 */
	public void initFrom(CxsAlertGeneratorInfo copyMe) {
		this.setObjectName(copyMe.getObjectName());
		this.setName(copyMe.getName());
		this.setWhen(copyMe.getWhen());
		this.setCondition(copyMe.getCondition());
		this.setActionType(copyMe.getActionType());
		this.setDestination(copyMe.getDestination());
		this.setParams(copyMe.getParams());
	}
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public Integer getWhen() {
		return when;
	}

	public void setWhen(Integer when) {
		this.when = when;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public Integer getActionType() {
		return actionType;
	}

	public void setActionType(Integer actionType) {
		this.actionType = actionType;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public CxsMailTypeInfo getCxsMailType() {
		return cxsMailType;
	}

	public void setCxsMailType(CxsMailTypeInfo cxsMailType) {
		this.cxsMailType = cxsMailType;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A null column reads as 0, so callers never get null; a rule saved without the flag reads
	 * back as 0.
	 */
	public Integer getInactif() {
		return inactif == null? 0: inactif;
	}

	public void setInactif(Integer inactif) {
		this.inactif = inactif;
	}	
}
