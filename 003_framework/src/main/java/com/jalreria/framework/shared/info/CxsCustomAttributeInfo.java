/*
 * Describes one user-defined attribute of a named object type, stored as a JPA entity whose
 * integer id comes from a counter row in the cxs_pkvalues table. The type code drives three
 * parallel lookups that give the Java value class, its type name and the name of the property
 * holding the attribute's value, and each lookup falls back to string handling. Many option
 * columns are nullable Integers, and their getters return a default number instead of null. The
 * translations map is held only in memory and is not written to this table.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.interfaces.IHasGenericParent;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Index;

@Entity
@Table(name = "cxs_custom_attribute")
public class CxsCustomAttributeInfo implements Serializable, IHasGenericParent {
	public static final String ReqParam_Save_Translations = "saveTranslations";
	private static final long serialVersionUID = 1L;
	
	/**
	 * Ids come from the cxs_pkvalues row whose PK_NAME is CxsCustomAttribute_id, starting at 1. An
	 * allocationSize of 1 means a new value is taken from that table for each new id.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "CxsCustomAttribute_GEN")
	@TableGenerator(name = "CxsCustomAttribute_GEN",
					table = "cxs_pkvalues",
					pkColumnName = "PK_NAME",
					valueColumnName = "PK_VALUE",
					pkColumnValue = "CxsCustomAttribute_id",
					allocationSize = 1, initialValue = 1)
	@Column(name = "CUA_ID", nullable = false)
	private Integer id;
	
	/**
	 * The index is not unique, since many attributes can share one objectName. Together with nom
	 * it forms the key returned by getAsKey.
	 */
	@Column(length = 50, name = "CUA_OBJECT_NAME")
	@Index(name = "CUA_OBJECT_NAME")
	private String objectName;
	
	@Column(length = 50, name = "CUA_NOM", nullable = false)
	private String nom;
	
	/**
	 * Starts as the STRING type code, so a new instance resolves to String handling in all three
	 * type lookups until setType is called.
	 */
	@Column(name = "CUA_TYPE")
	private Integer type  = CxfSharedUtils.DataType.STRING.asInt();
	
	@Column(name = "CUA_DECIMALS")
	private Integer decimals;
	
	@Column(name = "CUA_PARENT_ID")
	private Integer parentId;
	
	@Column(length = 50, name = "CUA_PARENT_TYPE")
	private String parentType;
	
	@Column(length = 100, name = "CUA_PARENT_TITLE")
	private String parentTitle;
	
	@Column(name = "CUA_ORDER")
	private Integer order;
	
	@Column(length = 250, name = "CUA_FORMULA")
	private String formula;
	
	@Column(length = 1000, name = "CUA_VALIDATOR")
	private String validator;

	@Column(length = 20, name = "CUA_VISUALCOMPONENT")
	private String visualComponent;
	
	/**
	 * This and the other Integer option columns may hold null. Most of their getters return 0 for
	 * null, so callers always get a number.
	 */
	@Column(name = "CUA_TRACE_IT")
	private Integer traceIt;
	
	@Column(name = "CUA_UPPERCASE")
	private Integer uppercase;
	
	@Column(name = "CUA_UNIQUE")
	private Integer unique;

	@Column(name = "CUA_REQUIRED")
	private Integer required;
	
	@Column(length = 250, name = "CUA_REQUIRED_COND")
	private String requiredCondition;
	
	@Column(length = 15, name = "CUA_SUMMARY_FUNCTION")
	private String summaryFunction;

	@Column(length = 50, name = "CUA_FOREIGN_OBJECT")
	private String foreignObject;
	
	@Column(length = 1000, name = "CUA_FOREIGN_CRITERIA")
	private String foreignCriteria;
	
	@Column(name = "CUA_FOREIGN_OPEN_MODE")
	private Integer foreignOpenMode;
	
	@Column(length = 2000, name = "CUA_FOREIGN_MAPPING")
	private String foreignMapping;

	@Column(name = "CUA_EDITABLE")
	private Integer editableInSaisie;
	
	@Column(name = "CUA_VIEW_SAISIE")
	private Integer viewInSaisie;
	
	@Column(name = "CUA_VIEW_SEARCH")
	private Integer viewInSearch;
	
	@Column(name = "CUA_VIEW_UPDATE_LOT")
	private Integer viewInUpdateLOT;
	
	@Column(name = "CUA_NOT_DUPLICABLE")
	private Integer doNotDuplicate;

	@Column(length = 50, name = "CUA_DEFAULT_VALUE")
	private String defaultValue;
	
	@Column(name = "CUA_TEM_CANT_INVENTORY")
	private Integer temCantInventory;
	
	/**
	 * Not mapped to any column, so a loaded instance has null here until setTranslations is
	 * called.
	 */
	@Transient
	private Map<String, String> translations;
	
	/**
	 * Sets order to 0 instead of leaving it null. Type already starts as STRING through its field
	 * initializer.
	 */
	public CxsCustomAttributeInfo() {
		this.setOrder(0);
	}
	
	/**
	 * Compares the stored type code against each DataType in turn. DATE and DATETIME both give
	 * Date, and FILE gives Integer because such an attribute holds a file id. A code that matches
	 * none of them falls through to String.
	 */
	public Class<?> getValueClass() {
		if (CxfSharedUtils.DataType.STRING.equals(type)) {
			return String.class;
		}
		if (CxfSharedUtils.DataType.INTEGER.equals(type)) {
			return Integer.class;
		}
		if (CxfSharedUtils.DataType.DOUBLE.equals(type)) {
			return Double.class;
		}
		if (CxfSharedUtils.DataType.DATE.equals(type)) {
			return Date.class;
		}
		if (CxfSharedUtils.DataType.DATETIME.equals(type)) {
			return Date.class;
		}
		if (CxfSharedUtils.DataType.FILE.equals(type)) {
			return Integer.class; // File id
		}
		return String.class;
	}
	/**
	 * Follows the same branches as getValueClass but returns the DataType's string form. FILE
	 * reports the INTEGER string, which matches its Integer value class.
	 */
	public String getValueClassAsString() {
		if (CxfSharedUtils.DataType.STRING.equals(type)) {
			return CxfSharedUtils.DataType.STRING.asString();
		}
		if (CxfSharedUtils.DataType.INTEGER.equals(type)) {
			return CxfSharedUtils.DataType.INTEGER.asString();
		}
		if (CxfSharedUtils.DataType.DOUBLE.equals(type)) {
			return CxfSharedUtils.DataType.DOUBLE.asString();
		}
		if (CxfSharedUtils.DataType.DATE.equals(type)) {
			return CxfSharedUtils.DataType.DATE.asString();
		}
		if (CxfSharedUtils.DataType.DATETIME.equals(type)) {
			return CxfSharedUtils.DataType.DATETIME.asString();
		}
		if (CxfSharedUtils.DataType.FILE.equals(type)) {
			return CxfSharedUtils.DataType.INTEGER.asString(); // File id
		}
		return CxfSharedUtils.DataType.STRING.asString();
	}
	/**
	 * Returns the name of the property used for this attribute's value, one name per storage kind.
	 * DATE and DATETIME get separate properties even though both map to Date, and FILE shares
	 * intValue with INTEGER. For example, type DOUBLE gives doubleValue, and an unmatched code
	 * gives textValue.
	 */
	public String getValueProperty() {
		if (CxfSharedUtils.DataType.STRING.equals(type)) {
			return "textValue";
		}
		if (CxfSharedUtils.DataType.INTEGER.equals(type)) {
			return "intValue";
		}
		if (CxfSharedUtils.DataType.DOUBLE.equals(type)) {
			return "doubleValue";
		}
		if (CxfSharedUtils.DataType.DATE.equals(type)) {
			return "dateValue";
		}
		if (CxfSharedUtils.DataType.DATETIME.equals(type)) {
			return "dateTimeValue";
		}
		if (CxfSharedUtils.DataType.FILE.equals(type)) {
			return "intValue"; // File id
		}
		return "textValue";
	}
	
	/**
	 * Joins the object name and the attribute name with a dot, so objectName Client and nom code
	 * give Client.code. A null part appears as the text null because of Java string concatenation.
	 */
	public String getAsKey() {
		return this.objectName + "." + this.nom;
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
	public String getNom() {
		return nom;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	@Override
	public Integer getParentId() {
		return parentId;
	}
	@Override
	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}
	@Override
	public String getParentType() {
		return parentType;
	}
	@Override
	public void setParentType(String parentType) {
		this.parentType = parentType;
	}
	public String getValidator() {
		return validator;
	}
	public void setValidator(String validator) {
		this.validator = validator;
	}
	
	public String getParentTitle() {
		return parentTitle;
	}
	public void setParentTitle(String parentTitle) {
		this.parentTitle = parentTitle;
	}
	
	public String getVisualComponent() {
		return visualComponent;
	}
	public void setVisualComponent(String visualComponent) {
		this.visualComponent = visualComponent;
	}
	
	public Integer getTemCantInventory() {
		return temCantInventory == null ? 0 : temCantInventory;
	}
	public void setTemCantInventory(Integer temCantInventory) {
		this.temCantInventory = temCantInventory;
	}

	/**
	 * Null reads as 0, so callers that sort by this value need no null check for rows stored
	 * without an order.
	 */
	public Integer getOrder() {
		return order == null ? 0 : order;
	}
	public void setOrder(Integer order) {
		this.order = order;
	}
	
	public Map<String, String> getTranslations() {
		return this.translations;
	}
	public void setTranslations(Map<String, String> translations) {
		this.translations = translations;
	}
	public Integer getUppercase() {
		return uppercase == null ? 0 : uppercase;
	}
	public void setUppercase(Integer uppercase) {
		this.uppercase = uppercase;
	}
	public Integer getRequired() {
		return required == null ? 0 : required;
	}
	public void setRequired(Integer required) {
		this.required = required;
	}
	public String getRequiredCondition() {
		return requiredCondition;
	}
	public void setRequiredCondition(String requiredCondition) {
		this.requiredCondition = requiredCondition;
	}

	public Integer getDoNotDuplicate() {
		return doNotDuplicate == null ? 0 : doNotDuplicate;
	}
	public void setDoNotDuplicate(Integer doNotDuplicate) {
		this.doNotDuplicate = doNotDuplicate;
	}
	public Integer getDecimals() {
		return decimals == null ? 0 : decimals;
	}
	public void setDecimals(Integer decimals) {
		this.decimals = decimals;
	}
	public String getFormula() {
		return formula;
	}
	public void setFormula(String formula) {
		this.formula = formula;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public Integer getEditableInSaisie() {
		return editableInSaisie == null ? 0 : editableInSaisie;
	}
	public void setEditableInSaisie(Integer editableInSaisie) {
		this.editableInSaisie = editableInSaisie;
	}
	public Integer getTraceIt() {
		return traceIt  == null ? 0 : traceIt;
	}
	public void setTraceIt(Integer traceIt) {
		this.traceIt = traceIt;
	}
	public Integer getUnique() {
		return unique  == null ? 0 : unique;
	}
	public void setUnique(Integer unique) {
		this.unique = unique;
	}
	public String getSummaryFunction() {
		return summaryFunction;
	}
	public void setSummaryFunction(String summaryFunction) {
		this.summaryFunction = summaryFunction;
	}
	public String getForeignObject() {
		return foreignObject;
	}
	public void setForeignObject(String foreignObject) {
		this.foreignObject = foreignObject;
	}
	public String getForeignCriteria() {
		return foreignCriteria;
	}
	public void setForeignCriteria(String foreignCriteria) {
		this.foreignCriteria = foreignCriteria;
	}
	public Integer getForeignOpenMode() {
		return foreignOpenMode == null ? 0 : foreignOpenMode;
	}
	public void setForeignOpenMode(Integer foreignOpenMode) {
		this.foreignOpenMode = foreignOpenMode;
	}
	public String getForeignMapping() {
		return foreignMapping;
	}
	public void setForeignMapping(String foreignMapping) {
		this.foreignMapping = foreignMapping;
	}
	/**
	 * Null reads as 1 here and in getViewInSearch, unlike the other option getters, which read
	 * null as 0.
	 */
	public Integer getViewInSaisie() {
		return viewInSaisie == null ? 1 : viewInSaisie;
	}
	public void setViewInSaisie(Integer viewInSaisie) {
		this.viewInSaisie = viewInSaisie;
	}
	public Integer getViewInSearch() {
		return viewInSearch == null ? 1 : viewInSearch;
	}
	public void setViewInSearch(Integer viewInSearch) {
		this.viewInSearch = viewInSearch;
	}
	public Integer getViewInUpdateLOT() {
		return viewInUpdateLOT == null ? 0 : viewInUpdateLOT;
	}
	public void setViewInUpdateLOT(Integer viewInUpdateLOT) {
		this.viewInUpdateLOT = viewInUpdateLOT;
	}
}
