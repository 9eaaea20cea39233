/*
 * Persists one field definition of a custom table in cds_table_fields. A definition covers names,
 * types and lengths on the APP and DB side, decimals, display and editing flags, formula and
 * validator text, foreign-object settings, and creation and last-update audit columns. Each field
 * belongs to one table through a required many-to-one link, which getCustomTable also exposes
 * through the ICustomTableInfo interface. The constructor fills defaults for a new field, and most
 * Integer flag getters turn a null into 0 or 1, so callers rarely see null from them.
 */
package com.dorvedex.chronolist.shared.info;

import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.interfaces.ICXInfo;
import com.jalreria.framework.shared.info.interfaces.IClearDetails;
import com.jalreria.framework.shared.info.interfaces.ICustomFieldInfo;
import com.jalreria.framework.shared.info.interfaces.ICustomTableInfo;
import com.jalreria.framework.shared.info.interfaces.ITrackChanges;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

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
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Index;

@Entity
@Table(name="cds_table_fields")
public class CdsTableFieldInfo implements Serializable, ICXInfo, ITrackChanges, IClearDetails, ICustomFieldInfo
{
	/**
	 * Generated ID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults for a new field: a string of length 50 with 0 decimals, shown through the text
	 * component. It starts not deleted, untraced, not unique, not uppercase and not required, and
	 * editable and visible in saisie and search. Foreign open mode is FOREIGN_OPEN_MODE_SEARCH and
	 * foreign auto is 0. viewInUpdateLOT, createLOT and doNotDuplicate stay null and read as 0
	 * through their getters.
	 */
	public CdsTableFieldInfo()
	{
		setDataTypeAPP(CxfSharedUtils.DataType.STRING.asInt());
		setDataLengthAPP(50);
		setDecimals(0);
		setVisualComponent("text");
		setMarkAsDeleted(0);
		setTraceItAPP(0);
		setTraceItDB(0);
		setUnique(0);
		setUppercase(0);
		setRequired(0);
		setEditableInSaisie(1);
		setViewInSaisie(1);
		setViewInSearch(1);
		setForeignOpenMode(FOREIGN_OPEN_MODE_SEARCH);
		setForeignAuto(0);
	}
	
	/**
	 * Trims only the owning table and leaves this field's own values untouched; clearForDetail
	 * does exactly the same.
	 */
	public void clearForList() 
	{
		if (getCdsTable() != null)
			getCdsTable().clearForList();
	}

	public void clearForDetail() 
	{
		clearForList();
	}
	
	/**
	 * Keys are drawn one at a time from the cxs_pkvalues row named CdsTableField_id. The menu and
	 * screen entities use the same generator table under their own row names.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.TABLE, generator="CdsTableField_GEN")
	@TableGenerator(name="CdsTableField_GEN", table="cxs_pkvalues", pkColumnName="PK_NAME", valueColumnName="PK_VALUE", 
		pkColumnValue="CdsTableField_id", allocationSize=1, initialValue=1)
	@Column(name="TAF_ID", nullable=false)
	private Integer id;
	
	/**
	 * Required and indexed, but the index is not unique, so the database allows two fields with
	 * the same name.
	 */
	@Column(name="TAF_NAME_APP", nullable=false, length=30)
	@Index(name="TAF_NAME_APP")
	private String nameAPP;
	
	/**
	 * The APP and DB values of name, type and length are separate columns, and nothing in this
	 * class keeps the two sides in step.
	 */
	@Column(name="TAF_NAME_DB", length=30)
	private String nameDB;
	
	@Column(name="TAF_DATATYPE_APP")
	private Integer dataTypeAPP;

	@Column(name="TAF_DATATYPE_DB")
	private Integer dataTypeDB;
	
	@Column(name="TAF_DATALENGTH_APP")
	private Integer dataLengthAPP;
	
	@Column(name="TAF_DATALENGTH_DB")
	private Integer dataLengthDB;

	@Column(name="TAF_DECIMALS")
	private Integer decimals;

	@Column(name="TAF_FORMULA", length=250)
	private String formula;

	@Column(name="TAF_VALIDATOR", length=1000)
	private String validator;

	@Column(name="TAF_VISUALCOMPONENT", length=50)
	private String visualComponent;
	
	
	/**
	 * Read through getMarkAsDeleted, which reports null as 0 without storing it.
	 */
	@Column(name="TAF_MARK_AS_DELETED")
	private Integer markAsDeleted;
	
	@Column(name="TAF_TRACE_IT_APP")
	private Integer traceItAPP;
	
	@Column(name="TAF_TRACE_IT_DB")
	private Integer traceItDB;

	@Column(name="TAF_UPPERCASE")
	private Integer uppercase;

	@Column(name="TAF_UNIQUE")
	private Integer unique;
	
	@Column(name="TAF_REQUIRED")
	private Integer required;
	
	
	@Column(name="TAF_REQUIRED_COND", length=250)
	private String requiredCondition;
	
	@Column(name="TAF_SUMMARY_FUNCTION", length=15)
	private String summaryFunction;

	/**
	 * A plain Integer rather than a mapped association, so loading a field fetches no related
	 * entity for it.
	 */
	@Column(name="TAF_FOREIGN_OBJECT")
	private Integer foreignObject;

	@Column(name="TAF_FOREIGN_CRITERIA", length=1000)
	private String foreignCriteria;

	@Column(name="TAF_FOREIGN_OPEN_MODE")
	private Integer foreignOpenMode;
	
	@Column(name="TAF_FOREIGN_MAPPING", length=2000)
	private String foreignMapping;

	@Column(name="TAF_FOREIGN_AUTO")
	private Integer foreignAuto;

	@Column(name="TAF_EDITABLE")
	private Integer editableInSaisie;

	@Column(name="TAF_VIEW_SAISIE")
	private Integer viewInSaisie;

	@Column(name="TAF_VIEW_SEARCH")
	private Integer viewInSearch;

	@Column(name="TAF_VIEW_UPDATE_LOT")
	private Integer viewInUpdateLOT;

	@Column(name="TAF_CREATE_LOT")
	private Integer createLOT;

	@Column(name="TAF_NOT_DUPLICABLE")
	private Integer doNotDuplicate;

	@Column(name="TAF_DEFAULT_VALUE", length=50)
	private String defaultValue;

	@Column(name="TAF_CREATED_BY", length=60)
	private String createdBy;
	
	@Column(name="TAF_CREATED_BY_ID")
	private Integer createdById;
	
	/**
	 * Both audit dates map to TIMESTAMP, so time of day is kept along with the date.
	 */
	@Column(name="TAF_CREATED_DATE")
	@Temporal(TemporalType.TIMESTAMP)		
	private Date createdDate;		

	@Column(name="TAF_LAST_UPDATED_BY", length=60)
	private String lastUpdatedBy;
	
	@Column(name="TAF_LAST_UPDATED_BY_ID")
	private Integer lastUpdatedById;
	
	@Column(name="TAF_LAST_UPDATED_DATE")
	@Temporal(TemporalType.TIMESTAMP)		
	private Date lastUpdatedDate;		

	/**
	 * Required owner; many fields point at one table through TAF_TAB_ID, and getCustomTable
	 * returns this same object.
	 */
	@ManyToOne(optional=false) 
	@JoinColumn(name="TAF_TAB_ID")
	private CdsTableInfo cdsTable;
	
	/**
	 * In memory only, and created empty on first read by getTranslations.
	 */
	@Transient
	private Map<String, String> translations;
	
	public Integer getId() 
	{
		return id;
	}

	public void setId(Integer id) 
	{
		this.id = id;
	}

	public Integer getDecimals() 
	{
		return decimals;
	}

	public void setDecimals(Integer decimals) 
	{
		this.decimals = decimals;
	}

	@Override
	public String getFormula()
	{
		return formula;
	}
	
	@Override
	public void setFormula(String formula)
	{
		this.formula = formula;
	}

	@Override
	public String getVisualComponent()
	{
		return visualComponent;
	}
	
	public void setVisualComponent(String visualComponent)
	{
		this.visualComponent = visualComponent;
	}
	
	public String getCreatedBy() 
	{
		return createdBy;
	}

	public void setCreatedBy(String createdBy) 
	{
		this.createdBy = createdBy;
	}

	public Integer getCreatedById() 
	{
		return createdById;
	}

	public void setCreatedById(Integer createdById) 
	{
		this.createdById = createdById;
	}

	public Date getCreatedDate() 
	{
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) 
	{
		this.createdDate = createdDate;
	}

	public String getLastUpdatedBy() 
	{
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy) 
	{
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public Integer getLastUpdatedById() 
	{
		return lastUpdatedById;
	}

	public void setLastUpdatedById(Integer lastUpdatedById) 
	{
		this.lastUpdatedById = lastUpdatedById;
	}

	public Date getLastUpdatedDate() 
	{
		return lastUpdatedDate;
	}

	public void setLastUpdatedDate(Date lastUpdatedDate) 
	{
		this.lastUpdatedDate = lastUpdatedDate;
	}

	public CdsTableInfo getCdsTable()
	{
		return cdsTable;
	}
	
	public void setCdsTable(CdsTableInfo cdsTable)
	{
		this.cdsTable = cdsTable;
	}
	
	@Override
	public String getNameAPP() 
	{
		return nameAPP;
	}

	public void setNameAPP(String name) 
	{
		this.nameAPP = name;
	}
	
	public String getNameDB() 
	{
		return nameDB;
	}

	public void setNameDB(String name) 
	{
		this.nameDB = name;
	}
	

	@Override
	public Integer getDataTypeAPP()
	{
		return dataTypeAPP;
	}
	
	public void setDataTypeAPP(Integer dataTypeAPP)
	{		
		this.dataTypeAPP = dataTypeAPP;
	}

	public Integer getDataTypeDB()
	{
		return dataTypeDB;
	}
	
	public void setDataTypeDB(Integer dataTypeDB)
	{		
		this.dataTypeDB = dataTypeDB;
	}
	
	public Integer getDataLengthAPP()
	{
		return dataLengthAPP;
	}
	
	public void setDataLengthAPP(Integer dataLenghtAPP)
	{
		this.dataLengthAPP = dataLenghtAPP;
	}
	
	public Integer getDataLengthDB()
	{
		return dataLengthDB;
	}
	
	public void setDataLengthDB(Integer dataLengthDB)
	{
		this.dataLengthDB = dataLengthDB;
	}


	@Override
	public Integer getMarkAsDeleted() 
	{
		// Reports null as 0 but leaves the field null, unlike getTraceItAPP, which writes the 0
		// back.
		return (markAsDeleted==null) ? 0 : markAsDeleted;
	}

	public void setMarkAsDeleted(Integer isMarkAsDeleted) 
	{
		this.markAsDeleted = isMarkAsDeleted;
	}
	

	public Integer getTraceItAPP() 
	{
		// Stores the default through the setter, so after the first read the field itself holds 0,
		// and that 0 is what a later save of the entity carries.
		if (traceItAPP == null)
			setTraceItAPP(0);
		return traceItAPP;
	}


	public void setTraceItAPP(Integer traceIt)
	{
		this.traceItAPP = traceIt;
	}
	

	public Integer getTraceItDB() 
	{
		// Same write-back default as getTraceItAPP.
		if (traceItDB == null)
			setTraceItDB(0);
		return traceItDB;
	}


	public void setTraceItDB(Integer traceIt)
	{
		this.traceItDB = traceIt;
	}

	/**
	 * @return the unique
	 */
	public Integer getUnique() 
	{
		// Writes 0 into the field directly, bypassing setUnique, so null and 0 become the same
		// stored value once read.
		if (unique == null)
			unique = 0;
		return unique;
	}

	/**
	 * @param unique the unique to set
	 */
	public void setUnique(Integer unique) 
	{
		this.unique = unique;
	}

	/**
	 * @return the validator
	 */
	public String getValidator() 
	{
		return validator;
	}

	/**
	 * @param validator the validator to set
	 */
	public void setValidator(String validator) 
	{
		this.validator = validator;
	}

	/**
	 * @return the foreignObject
	 */
	@Override
	public Integer getForeignObject() 
	{
		return foreignObject;
	}
	
	/**
	 * @param foreignObject the foreignObject to set
	 */
	public void setForeignObject(Integer foreignObject) 
	{
		this.foreignObject = foreignObject;
	}

	/**
	 * @return the required
	 */
	public Integer getRequired() 
	{
		// Same direct write-back as getUnique, so after one read the field holds 0 instead of
		// null.
		if (required == null)
			required = 0;
		return required;
	}

	/**
	 * @param required the required to set
	 */
	public void setRequired(Integer required) 
	{
		this.required = required;
	}

	/**
	 * @return the translations
	 */
	public Map<String, String> getTranslations() 
	{
		// The created map is kept in the field, so entries put through the returned map stay on
		// this object.
		translations = (translations == null) ? new HashMap<String, String>() : translations;
		return translations;
	}

	/**
	 * @param translations the translations to set
	 */
	public void setTranslations(Map<String, String> translations) 
	{
		this.translations = translations;
	}

	@Override
	public Integer getEditableInSaisie() 
	{
		// Null reads as 1, the opposite of most flags here, so an unset field counts as editable.
		// viewInSaisie and viewInSearch below follow the same rule.
		return (editableInSaisie != null) ? editableInSaisie : 1;
	}

	public void setEditableInSaisie(Integer editableInSaisie) 
	{
		this.editableInSaisie = editableInSaisie;
	}

	public Integer getViewInSaisie() 
	{
		return (viewInSaisie != null) ? viewInSaisie : 1;
	}

	public void setViewInSaisie(Integer viewInSaisie) 
	{
		this.viewInSaisie = viewInSaisie;
	}

	public Integer getViewInSearch() 
	{
		return (viewInSearch != null) ? viewInSearch : 1;
	}

	public void setViewInSearch(Integer viewInSearch) 
	{
		this.viewInSearch = viewInSearch;
	}

	/**
	 * @return the viewInUpdateLOT
	 */
	public Integer getViewInUpdateLOT() 
	{
		// Null reads as 0. The constructor never sets this flag, so a new field reads 0 here while
		// the stored value stays null.
		return (viewInUpdateLOT != null) ? viewInUpdateLOT : 0;
	}

	/**
	 * @param viewInUpdateLOT the viewInUpdateLOT to set
	 */
	public void setViewInUpdateLOT(Integer viewInUpdateLOT) 
	{
		this.viewInUpdateLOT = viewInUpdateLOT;
	}

	/**
	 * @return the createLOT
	 */
	public Integer getCreateLOT() 
	{
		// Same as getViewInUpdateLOT: the constructor leaves this null and it reads as 0.
		return (createLOT != null) ? createLOT : 0;
	}

	/**
	 * @param createLOT the createLOT to set
	 */
	public void setCreateLOT(Integer createLOT) 
	{
		this.createLOT = createLOT;
	}

	/**
	 * @return the doNotDuplicate
	 */
	public Integer getDoNotDuplicate() 
	{
		// Also left null by the constructor and read as 0 until set.
		return (doNotDuplicate != null) ? doNotDuplicate : 0;
	}

	/**
	 * @param doNotDuplicate the doNotDuplicate to set
	 */
	public void setDoNotDuplicate(Integer doNotDuplicate) 
	{
		this.doNotDuplicate = doNotDuplicate;
	}

	/**
	 * @return the defaultValue
	 */
	public String getDefaultValue() 
	{
		return defaultValue;
	}

	/**
	 * @param defaultValue the defaultValue to set
	 */
	public void setDefaultValue(String defaultValue) 
	{
		this.defaultValue = defaultValue;
	}

	/**
	 * @return the foreignCriteria
	 */
	public String getForeignCriteria() 
	{
		return foreignCriteria;
	}

	/**
	 * @param foreignCriteria the foreignCriteria to set
	 */
	public void setForeignCriteria(String foreignCriteria) 
	{
		this.foreignCriteria = foreignCriteria;
	}

	/**
	 * @return the uppercase
	 */
	public Integer getUppercase() 
	{
		return (uppercase != null) ? uppercase : 0;
	}

	/**
	 * @param uppercase the uppercase to set
	 */
	public void setUppercase(Integer uppercase) 
	{
		this.uppercase = uppercase;
	}

	/**
	 * @return the summaryFunction
	 */
	@Override
	public String getSummaryFunction() 
	{
		return summaryFunction;
	}

	/**
	 * @param summaryFunction the summaryFunction to set
	 */
	public void setSummaryFunction(String summaryFunction) 
	{
		this.summaryFunction = summaryFunction;
	}

	/**
	 * @return the foreignOpenMode
	 */
	public Integer getForeignOpenMode() 
	{
		// No null default: after setForeignOpenMode(null) this returns null, unlike the flag
		// getters.
		return foreignOpenMode;
	}

	/**
	 * @param foreignOpenMode the foreignOpenMode to set
	 */
	public void setForeignOpenMode(Integer foreignOpenMode) 
	{
		this.foreignOpenMode = foreignOpenMode;
	}

	/**
	 * @return the foreignMapping
	 */
	public String getForeignMapping()
	{
		return foreignMapping;
	}

	/**
	 * @param foreignMapping the foreignMapping to set
	 */
	public void setForeignMapping(String foreignMapping) 
	{
		this.foreignMapping = foreignMapping;
	}

	public Integer getForeignAuto()
	{
		// Null reads as 0 without being stored.
		return (foreignAuto != null) ? foreignAuto : 0;
	}

	public void setForeignAuto(Integer foreignAuto) 
	{
		this.foreignAuto = foreignAuto;
	}

	/**
	 * @return the requiredCondition
	 */
	public String getRequiredCondition() 
	{
		return requiredCondition;
	}

	/**
	 * @param requiredCondition the requiredCondition to set
	 */
	public void setRequiredCondition(String requiredCondition) 
	{
		this.requiredCondition = requiredCondition;
	}

	public ICustomTableInfo getCustomTable() 
	{
		// Returns the owning table typed as the framework interface, which compiles only because
		// CdsTableInfo implements ICustomTableInfo.
		return getCdsTable();
	}
}
