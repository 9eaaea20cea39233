/*
 * Persistent description of one user-defined column of a custom table. It keeps parallel
 * application-side and database-side settings for name, type, length and tracing, plus display,
 * validation and foreign-lookup options. The constructor seeds defaults for a new field, initFrom
 * copies another instance's settings onto this one, and getAsClientDesc turns the application-side
 * settings into a CxuTableFieldDescInfo. Flags are stored as Integer values; three getters report
 * a null flag as 0, and getAsClientDesc treats createLOT as set only when it equals 1. The owning
 * CxsCustomTableInfo is required by the mapping and is the only thing clearForList and
 * clearForDetail act on.
 */
package com.jalreria.framework.shared.info;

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

@Entity
@Table(name = "cxs_custom_field")
public class CxsCustomFieldInfo implements Serializable, ICXInfo, ITrackChanges, IClearDetails, ICustomFieldInfo {
	private static final long serialVersionUID = 1L;

	/**
	 * Ids come from the row keyed CxsCustomField_id in the cxs_pkvalues table, which the menu and
	 * screen entities also use under their own row keys. With allocationSize 1, each insert takes
	 * the next single value from that row rather than reserving a block.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "CxsCustomField_GEN")
	@TableGenerator(name = "CxsCustomField_GEN", table = "cxs_pkvalues", pkColumnName = "PK_NAME", valueColumnName = "PK_VALUE", pkColumnValue = "CxsCustomField_id", allocationSize = 1, initialValue = 1)
	@Column(name = "CUF_ID", nullable = false)
	private Integer id;

	/**
	 * Application-side name, limited to 30 characters by the column; getAsClientDesc sends this
	 * name to the client, not nameDB.
	 */
	@Column(name = "CUF_NAME_APP", length = 30)
	private String nameAPP;

	@Column(name = "CUF_NAME_DB", length = 30)
	private String nameDB;

	/**
	 * Data type of the field (Date, number, string, money...)
	 * 
	 * @see CxfSharedUtils.DataType
	 */
	@Column(name = "CUF_DATATYPE_APP")
	private Integer dataTypeAPP;

	/**
	 * Data type of the field (Date, number, string, money...) In database
	 * 
	 * @see CxfSharedUtils.DataType
	 */
	@Column(name = "CUF_DATATYPE_DB")
	private Integer dataTypeDB;

	/**
	 * Length of the field.
	 */
	@Column(name = "CUF_DATALENGTH_APP")
	private Integer dataLengthAPP;

	/**
	 * Length of the field in database.
	 */
	@Column(name = "CUF_DATALENGTH_DB")
	private Integer dataLengthDB;

	/**
	 * Number of decimal places; a new field starts at 0, and getAsClientDesc passes the value on
	 * unchanged.
	 */
	@Column(name = "CUF_DECIMALS")
	private Integer decimals;

	/**
	 * The constructor does not set this, so it stays null until assigned; neither initFrom nor
	 * getAsClientDesc reads it.
	 */
	@Column(name = "CUF_FIELD_ORDER")
	private Integer fieldOrder;

	@Column(name = "CUF_FORMULA", length = 250)
	private String formula;

	@Column(name = "CUF_VALIDATOR", length = 1000)
	private String validator;

	/**
	 * Widget name handed to the client; a new field gets "text".
	 */
	@Column(name = "CUF_VISUALCOMPONENT", length = 50)
	private String visualComponent;

	/**
	 * Deletion marker stored as an Integer, 0 for a new field; getAsClientDesc does not pass it to
	 * the client.
	 */
	@Column(name = "CUF_MARK_AS_DELETED")
	private Integer markAsDeleted;

	/**
	 * Application-side trace flag; getAsClientDesc sends this one, not traceItDB, as the client's
	 * trace setting.
	 */
	@Column(name = "CUF_TRACE_IT_APP")
	private Integer traceItAPP;

	@Column(name = "CUF_TRACE_IT_DB")
	private Integer traceItDB;

	@Column(name = "CUF_UPPERCASE")
	private Integer uppercase;

	@Column(name = "CUF_UNIQUE")
	private Integer unique;

	@Column(name = "CUF_REQUIRED")
	private Integer required;

	@Column(name = "CUF_REQUIRED_COND", length = 250)
	private String requiredCondition;

	@Column(name = "CUF_SUMMARY_FUNCTION", length = 15)
	private String summaryFunction;

	/**
	 * ID of CxsCustomTable table.
	 */
	@Column(name = "CUF_FOREIGN_OBJECT")
	private Integer foreignObject;

	@Column(name = "CUF_FOREIGN_CRITERIA", length = 1000)
	private String foreignCriteria;

	/**
	 * A new field defaults to FOREIGN_OPEN_MODE_SEARCH, a constant not declared in this class and
	 * therefore inherited from one of the implemented interfaces.
	 */
	@Column(name = "CUF_FOREIGN_OPEN_MODE")
	private Integer foreignOpenMode;

	@Column(name = "CUF_FOREIGN_MAPPING", length = 2000)
	private String foreignMapping;

	@Column(name = "CUF_FOREIGN_AUTO")
	private Integer foreignAuto;

	@Column(name = "CUF_EDITABLE")
	private Integer editableInSaisie;

	@Column(name = "CUF_VIEW_SAISIE")
	private Integer viewInSaisie;

	@Column(name = "CUF_VIEW_SEARCH")
	private Integer viewInSearch;

	/**
	 * The constructor leaves this null, and getViewInUpdateLOT reports null as 0, so callers see 0
	 * until a value is set.
	 */
	@Column(name = "CUF_VIEW_UPDATE_LOT")
	private Integer viewInUpdateLOT;

	/**
	 * Also left null by the constructor and read back as 0 by getCreateLOT.
	 */
	@Column(name = "CUF_CREATE_LOT")
	private Integer createLOT;

	/**
	 * Also left null by the constructor and read back as 0 by getDoNotDuplicate.
	 */
	@Column(name = "CUF_NOT_DUPLICABLE")
	private Integer doNotDuplicate;

	@Column(name = "CUF_DEFAULT_VALUE", length = 50)
	private String defaultValue;

	/**
	 * Name of the user that created the record.
	 */
	@Column(name = "CUF_CREATED_BY", length = 60)
	private String createdBy;

	/**
	 * Id of the user that created the record.
	 */
	@Column(name = "CUF_CREATED_BY_ID")
	private Integer createdById;

	/**
	 * Date when the record was created.
	 */
	@Temporal(javax.persistence.TemporalType.TIMESTAMP)
	@Column(name = "CUF_CREATED_DATE")
	private Date createdDate;

	/**
	 * Name of the last user that updated the record.
	 */
	@Column(name = "CUF_LAST_UPDATED_BY", length = 60)
	private String lastUpdatedBy;

	/**
	 * Id of the last user that updated the record.
	 */
	@Column(name = "CUF_LAST_UPDATED_BY_ID")
	private Integer lastUpdatedById;

	/**
	 * Date when the record was last updated.
	 */
	@Temporal(javax.persistence.TemporalType.TIMESTAMP)
	@Column(name = "CUF_LAST_UPDATED_DATE")
	private Date lastUpdatedDate;

	/**
	 * Owning custom table, joined through CUF_CUT_ID. optional = false tells the persistence
	 * provider that a stored field must have a table. clearForList and getCustomTable both reach
	 * this object.
	 */
	@ManyToOne(optional = false)
	@JoinColumn(name = "CUF_CUT_ID")
	private CxsCustomTableInfo cxsCustomTable;

	/**
	 * Kept only in memory and never persisted; getTranslations creates it on demand.
	 */
	@Transient
	private Map<String, String> translations;

	/**
	 * Because the id is annotated on the field, the provider reads and writes fields directly and
	 * fills the mapped ones from the row after construction. These defaults therefore matter only
	 * for fields created in code. They describe a 50-character string shown in a text widget,
	 * editable and visible in entry and search screens, with the other flags at 0.
	 * viewInUpdateLOT, createLOT and doNotDuplicate are left null.
	 */
	public CxsCustomFieldInfo() {

		setDataTypeAPP(Integer.valueOf(CxfSharedUtils.DataType.STRING.asInt()));
		setDataLengthAPP(Integer.valueOf(50));
		setDecimals(Integer.valueOf(0));
		setVisualComponent("text");
		setMarkAsDeleted(Integer.valueOf(0));
		setTraceItAPP(Integer.valueOf(0));
		setTraceItDB(Integer.valueOf(0));

		setUnique(Integer.valueOf(0));
		setUppercase(Integer.valueOf(0));
		setRequired(Integer.valueOf(0));

		setEditableInSaisie(Integer.valueOf(1));
		setViewInSaisie(Integer.valueOf(1));
		setViewInSearch(Integer.valueOf(1));

		setForeignOpenMode(Integer.valueOf(FOREIGN_OPEN_MODE_SEARCH));
		setForeignAuto(Integer.valueOf(0));
	}

	/**
	 * Copies every setting except id, fieldOrder and translations from copyMe, so this object
	 * keeps its own identity. The setters assign references, so both objects then share the same
	 * Date instances. Because the values are read through the getters, a null viewInUpdateLOT,
	 * createLOT or doNotDuplicate in copyMe arrives here as 0. copyMe must not be null.
	 */
	public void initFrom(CxsCustomFieldInfo copyMe) {
		setNameAPP(copyMe.getNameAPP());
		setNameDB(copyMe.getNameDB());
		setDataTypeAPP(copyMe.getDataTypeAPP());
		setDataTypeDB(copyMe.getDataTypeDB());
		setDataLengthAPP(copyMe.getDataLengthAPP());
		setDataLengthDB(copyMe.getDataLengthDB());

		setDecimals(copyMe.getDecimals());
		setFormula(copyMe.getFormula());
		setValidator(copyMe.getValidator());
		setVisualComponent(copyMe.getVisualComponent());
		setMarkAsDeleted(copyMe.getMarkAsDeleted());
		setTraceItAPP(copyMe.getTraceItAPP());
		setTraceItDB(copyMe.getTraceItDB());
		setUppercase(copyMe.getUppercase());
		setUnique(copyMe.getUnique());
		setRequired(copyMe.getRequired());
		setRequiredCondition(copyMe.getRequiredCondition());
		setSummaryFunction(copyMe.getSummaryFunction());

		setForeignObject(copyMe.getForeignObject());
		setForeignCriteria(copyMe.getForeignCriteria());
		setForeignOpenMode(copyMe.getForeignOpenMode());
		setForeignMapping(copyMe.getForeignMapping());
		setForeignAuto(copyMe.getForeignAuto());

		setEditableInSaisie(copyMe.getEditableInSaisie());
		setViewInSaisie(copyMe.getViewInSaisie());
		setViewInSearch(copyMe.getViewInSearch());
		setViewInUpdateLOT(copyMe.getViewInUpdateLOT());
		setCreateLOT(copyMe.getCreateLOT());

		setDoNotDuplicate(copyMe.getDoNotDuplicate());
		setDefaultValue(copyMe.getDefaultValue());

		setCreatedBy(copyMe.getCreatedBy());
		setCreatedById(copyMe.getCreatedById());

		setCreatedDate(copyMe.getCreatedDate());
		setLastUpdatedBy(copyMe.getLastUpdatedBy());
		setLastUpdatedById(copyMe.getLastUpdatedById());
		setLastUpdatedDate(copyMe.getLastUpdatedDate());

		// The copy points at the source's own table object, not a duplicate of it.
		setCxsCustomTable(copyMe.getCxsCustomTable());
	}

	/**
	 * Only the linked table is touched: its clearForList runs when a table is attached, and
	 * nothing happens when it is null. This field's own values are left as they are.
	 */
	@Override
	public void clearForList() {
		if (this.getCxsCustomTable() != null)
			this.getCxsCustomTable().clearForList();
	}

	/**
	 * Detail views are prepared exactly as list views.
	 */
	@Override
	public void clearForDetail() {
		clearForList();
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public String getNameAPP() {
		return nameAPP;
	}

	public void setNameAPP(String nameAPP) {
		this.nameAPP = nameAPP;
	}

	@Override
	public String getNameDB() {
		return nameDB;
	}

	@Override
	public void setNameDB(String nameDB) {
		this.nameDB = nameDB;
	}

	@Override
	public Integer getDataTypeAPP() {
		return dataTypeAPP;
	}

	public void setDataTypeAPP(Integer dataTypeAPP) {
		this.dataTypeAPP = dataTypeAPP;
	}

	@Override
	public Integer getDataTypeDB() {
		return dataTypeDB;
	}

	@Override
	public void setDataTypeDB(Integer dataTypeDB) {
		this.dataTypeDB = dataTypeDB;
	}

	@Override
	public Integer getDataLengthAPP() {
		return dataLengthAPP;
	}

	public void setDataLengthAPP(Integer dataLengthAPP) {
		this.dataLengthAPP = dataLengthAPP;
	}

	@Override
	public Integer getDataLengthDB() {
		return dataLengthDB;
	}

	@Override
	public void setDataLengthDB(Integer dataLengthDB) {
		this.dataLengthDB = dataLengthDB;
	}

	@Override
	public Integer getDecimals() {
		return decimals;
	}

	public void setDecimals(Integer decimals) {
		this.decimals = decimals;
	}

	public Integer getFieldOrder() {
		return fieldOrder;
	}

	public void setFieldOrder(Integer fieldOrder) {
		this.fieldOrder = fieldOrder;
	}

	@Override
	public String getFormula() {
		return formula;
	}

	@Override
	public void setFormula(String formula) {
		this.formula = formula;
	}

	@Override
	public String getValidator() {
		return validator;
	}

	public void setValidator(String validator) {
		this.validator = validator;
	}

	@Override
	public String getVisualComponent() {
		return visualComponent;
	}

	public void setVisualComponent(String visualComponent) {
		this.visualComponent = visualComponent;
	}

	@Override
	public Integer getMarkAsDeleted() {
		return markAsDeleted;
	}

	public void setMarkAsDeleted(Integer markAsDeleted) {
		this.markAsDeleted = markAsDeleted;
	}

	@Override
	public Integer getTraceItAPP() {
		return traceItAPP;
	}

	public void setTraceItAPP(Integer traceItAPP) {
		this.traceItAPP = traceItAPP;
	}

	@Override
	public Integer getTraceItDB() {
		return traceItDB;
	}

	@Override
	public void setTraceItDB(Integer traceItDB) {
		this.traceItDB = traceItDB;
	}

	@Override
	public Integer getUppercase() {
		return uppercase;
	}

	public void setUppercase(Integer uppercase) {
		this.uppercase = uppercase;
	}

	@Override
	public Integer getUnique() {
		return unique;
	}

	public void setUnique(Integer unique) {
		this.unique = unique;
	}

	@Override
	public Integer getRequired() {
		return required;
	}

	public void setRequired(Integer required) {
		this.required = required;
	}

	@Override
	public String getRequiredCondition() {
		return requiredCondition;
	}

	public void setRequiredCondition(String requiredCondition) {
		this.requiredCondition = requiredCondition;
	}

	@Override
	public String getSummaryFunction() {
		return summaryFunction;
	}

	public void setSummaryFunction(String summaryFunction) {
		this.summaryFunction = summaryFunction;
	}

	@Override
	public Integer getForeignObject() {
		return foreignObject;
	}

	@Override
	public void setForeignObject(Integer foreignObject) {
		this.foreignObject = foreignObject;
	}

	@Override
	public String getForeignCriteria() {
		return foreignCriteria;
	}

	public void setForeignCriteria(String foreignCriteria) {
		this.foreignCriteria = foreignCriteria;
	}

	@Override
	public Integer getForeignOpenMode() {
		return foreignOpenMode;
	}

	public void setForeignOpenMode(Integer foreignOpenMode) {
		this.foreignOpenMode = foreignOpenMode;
	}

	@Override
	public String getForeignMapping() {
		return foreignMapping;
	}

	public void setForeignMapping(String foreignMapping) {
		this.foreignMapping = foreignMapping;
	}

	@Override
	public Integer getForeignAuto() {
		return foreignAuto;
	}

	public void setForeignAuto(Integer foreignAuto) {
		this.foreignAuto = foreignAuto;
	}

	@Override
	public Integer getEditableInSaisie() {
		return editableInSaisie;
	}

	public void setEditableInSaisie(Integer editableInSaisie) {
		this.editableInSaisie = editableInSaisie;
	}

	@Override
	public Integer getViewInSaisie() {
		return viewInSaisie;
	}

	public void setViewInSaisie(Integer viewInSaisie) {
		this.viewInSaisie = viewInSaisie;
	}

	@Override
	public Integer getViewInSearch() {
		return viewInSearch;
	}

	public void setViewInSearch(Integer viewInSearch) {
		this.viewInSearch = viewInSearch;
	}

	/**
	 * A null column value reads as 0; for example, a row with CUF_VIEW_UPDATE_LOT null returns 0,
	 * so callers can unbox the result without a null check.
	 */
	@Override
	public Integer getViewInUpdateLOT() {
		return viewInUpdateLOT == null ? 0 : viewInUpdateLOT;
	}

	public void setViewInUpdateLOT(Integer viewInUpdateLOT) {
		this.viewInUpdateLOT = viewInUpdateLOT;
	}

	/**
	 * Null reads as 0, which lets getAsClientDesc compare the result with 1 without a null check.
	 */
	public Integer getCreateLOT() {
		return this.createLOT == null ? 0 : this.createLOT;
	}

	public void setCreateLOT(Integer createLOT) {
		this.createLOT = createLOT;
	}

	/**
	 * Null reads as 0 here as well.
	 */
	@Override
	public Integer getDoNotDuplicate() {
		return doNotDuplicate == null ? 0 : doNotDuplicate;
	}

	public void setDoNotDuplicate(Integer doNotDuplicate) {
		this.doNotDuplicate = doNotDuplicate;
	}

	@Override
	public String getDefaultValue() {
		return defaultValue;
	}

	@Override
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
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

	@Override
	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	@Override
	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	@Override
	public Integer getLastUpdatedById() {
		return lastUpdatedById;
	}

	@Override
	public void setLastUpdatedById(Integer lastUpdatedById) {
		this.lastUpdatedById = lastUpdatedById;
	}

	@Override
	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	@Override
	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}

	public CxsCustomTableInfo getCxsCustomTable() {
		return cxsCustomTable;
	}

	public void setCxsCustomTable(CxsCustomTableInfo cxsCustomTable) {
		this.cxsCustomTable = cxsCustomTable;
	}

	/**
	 * On the first call this creates an empty HashMap and stores it, so entries put into the
	 * returned map stay on this object. After setTranslations(null), the next read creates a fresh
	 * empty map.
	 */
	@Override
	public Map<String, String> getTranslations() {
		translations = translations == null ? new HashMap<String, String>() : translations;
		return translations;
	}

	@Override
	public void setTranslations(Map<String, String> translations) {
		this.translations = translations;
	}

	/**
	 * Returns the same owning table, seen through the ICustomTableInfo interface type.
	 */
	@Override
	public ICustomTableInfo getCustomTable() {
		return this.getCxsCustomTable();
	}

	/**
	 * Builds a new CxuTableFieldDescInfo from the application-side values: name, type, length and
	 * trace come from the APP fields. The DB-side name, type, length and trace are not
	 * transferred, and neither are id, validator, unique, markAsDeleted, foreignAuto,
	 * viewInUpdateLOT or doNotDuplicate.
	 */
	public CxuTableFieldDescInfo getAsClientDesc() {

		CxuTableFieldDescInfo result = new CxuTableFieldDescInfo();

		result.setName(getNameAPP());
		result.setUppercase(getUppercase());
		result.setRequired(getRequired());
		result.setRequiredCondition(getRequiredCondition());
		result.setDecimals(getDecimals());

		result.setType(getDataTypeAPP());
		result.setLength(getDataLengthAPP());
		result.setDefaultValue(getDefaultValue());
		result.setEditableInSaisie(getEditableInSaisie());
		result.setSummaryFunction(getSummaryFunction());
		result.setForeignCriteria(getForeignCriteria());
		result.setForeignObject(getForeignObject());
		result.setForeignOpenMode(getForeignOpenMode());
		// createLOT becomes a boolean: 1 gives true, while 0, null (read as 0) or any other number
		// gives false.
		result.setCreateLOT(getCreateLOT() == 1);

		result.setVisualComponent(getVisualComponent());
		result.setForeignMapping(getForeignMapping());
		result.setFormula(getFormula());

		result.setViewInSaisie(getViewInSaisie());
		result.setViewInSearch(getViewInSearch());

		// The client gets a single trace flag, taken from traceItAPP.
		result.setTraceIt(getTraceItAPP());

		return result;
	}
}
