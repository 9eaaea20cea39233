/*
 * Holds the descriptive settings of one table field (flags, type, length, default value, display
 * and foreign-link options) and exposes them through ICustomFieldInfo. Several Integer getters
 * turn an unset value into a fixed default: 0 for uppercase, required, decimals and traceIt, and 1
 * for editableInSaisie, viewInSaisie and viewInSearch. The boolean isX helpers build on those
 * defaults. Validators sit in a map keyed by their type, filled wholesale by setValidators and
 * queried one type at a time. getDataTypeAPP and the DB-side getters return null and the DB-side
 * setters keep nothing, so the field's data lives only in the plain and APP-side accessors.
 */
package com.jalreria.framework.shared.info;

import com.jalreria.framework.shared.info.interfaces.ICustomFieldInfo;
import com.jalreria.framework.shared.info.interfaces.ICustomTableInfo;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CxuTableFieldDescInfo implements Serializable, ICustomFieldInfo {

	private String name;
	private Integer uppercase;
	private Integer required;
	private String requiredCondition;
	private Integer decimals;
	private Integer dataType;
	private Integer length;
	private String defaultValue;
	private boolean primaryKey;
	private boolean valueMap;
	private boolean notInDS;// true if field is not in DataSource

	/**
	 * Keyed by each validator's getType(), so at most one validator per type is kept; the map is
	 * built here and setValidators only changes its content, never the reference.
	 */
	private Map<String, CxuTableFieldValidatorDescInfo> validators = new HashMap<>();
	private Integer editableInSaisie;// 1 if editable in saisie mode
	private String summaryFunction;
	private boolean createLOT;
	private String visualComponent;
	private String foreignCriteria;
	private Integer foreignOpenMode;
	private Integer foreignObject;
	private String foreignMapping;
	private Integer viewInSearch;
	private Integer viewInSaisie;
	private String formula;
	private Integer traceIt;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Integer getUppercase() {
		// An unset flag reads as 0, so callers comparing with 1 see a missing value as off.
		return uppercase == null ? 0 : uppercase;
	}

	public boolean isUppercase() {
		// Only the exact value 1 counts as true: null becomes 0 and gives false, and 2 also gives
		// false.
		if (getUppercase() == 1) {
			return true;
		}
		return false;
	}

	public void setUppercase(Integer uppercase) {
		this.uppercase = uppercase;
	}

	@Override
	public Integer getRequired() {
		return required == null ? 0 : required;
	}

	public boolean isRequired() {
		// Same rule as isUppercase: an unset value reads as 0, so the field counts as required
		// only when set to exactly 1.
		if (getRequired() == 1) {
			return true;
		}
		return false;
	}

	public void setRequired(Integer required) {
		this.required = required;
	}

	@Override
	public Integer getDecimals() {
		// Unset decimals read as 0 rather than null.
		return decimals == null ? 0 : decimals;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public boolean getPrimaryKey() {
		return primaryKey;

	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public boolean getValueMap() {
		return valueMap;
	}

	public void setValueMap(boolean valueMap) {
		this.valueMap = valueMap;
	}

		public boolean getNotInDS() {
		return notInDS;
	}
	
	public void setNotInDS(boolean notInDS) {
		this.notInDS = notInDS;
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
	public String getRequiredCondition() {
		return requiredCondition;
	}

	public void setRequiredCondition(String requiredCondition) {
		this.requiredCondition = requiredCondition;
	}

	public Collection<CxuTableFieldValidatorDescInfo> getValidators() {
		// Returns the map's values view, so it reflects later setValidators calls, and its order
		// follows the HashMap rather than the order passed to setValidators.
		return validators.values();
	}

	public void setValidators(
			Collection<CxuTableFieldValidatorDescInfo> validatorsList) {
		// Clearing first makes this a full replacement: validators missing from the new collection
		// are dropped.
		validators.clear();
		Iterator<CxuTableFieldValidatorDescInfo> iterator = validatorsList
				.iterator();
		while (iterator.hasNext()) {
			CxuTableFieldValidatorDescInfo cxuTableFieldValidatorDescInfo = iterator
					.next();
			// A later validator with the same type overwrites an earlier one; two entries of type
			// X leave only the second.
			validators.put(cxuTableFieldValidatorDescInfo.getType(),
					cxuTableFieldValidatorDescInfo);

		}
	}

	/**
	 * 
	 * @param validator
	 *            : i.e
	 *            CxuTableFieldValidatorDescInfo.VALIDATOR_value_in_list_or_empty
	 * @return
	 */
	public CxuTableFieldValidatorDescInfo getValidator(String validator) {
		// Looks up by type key and returns null when no validator of that type was stored.
		return validators == null ? null : validators.get(validator);
	}

	/**
	 * 
	 * @param validator
	 *            : i.e
	 *            CxuTableFieldValidatorDescInfo.VALIDATOR_value_in_list_or_empty
	 * @return
	 */
	public boolean containsValidator(String validator) {
		// True exactly when a validator is stored under this type key.
		if (getValidator(validator) != null) {
			return true;
		}
		return false;
	}

	/**
	 * @return
	 * @deprecated
	 */
	@Override
	public Integer getMarkAsDeleted() {
		return null;
	}

	@Override
	public Integer getDataTypeAPP() {
		return null;
	}

	@Override
	public String getNameAPP() {
		// The APP name is the same value getName() returns.
		return this.name;
	}

	@Override
	public Integer getTraceItAPP() {
		// Returns traceIt as stored, so unlike getTraceIt() it can be null.
		return this.traceIt;
	}

	@Override
	public Integer getDataLengthAPP() {
		// Returns the same length field that getLength() reads, without unboxing it.
		return this.length;
	}

	@Override
	public Integer getTraceItDB() {
		return null;
	}

	@Override
	public String getNameDB() {
		return null;
	}

	@Override
	public Integer getDataTypeDB() {
		return null;
	}

	@Override
	public Integer getDataLengthDB() {
		return null;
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
	public Integer getEditableInSaisie() {
		// An unset value defaults to 1 here, unlike the 0 default used for uppercase and required.
		return editableInSaisie == null ? 1 : editableInSaisie;
	}

	public void setEditableInSaisie(Integer editableInSaisie) {
		this.editableInSaisie = editableInSaisie;
	}

	/**
	 * @return
	 * @deprecated
	 */
	@Override
	public ICustomTableInfo getCustomTable() {
		return null;
	}

	/**
	 * @return
	 * @deprecated
	 */
	@Override
	public Map<String, String> getTranslations() {
		return null;
	}

	/**
	 * @return
	 * @deprecated
	 */
	@Override
	public Integer getDoNotDuplicate() {
		return null;
	}

	/**
	 * @return
	 * @deprecated
	 */
	@Override
	public String getValidator() {
		return null;
	}

	/**
	 * @return
	 * @deprecated
	 */
	@Override
	public Integer getForeignAuto() {
		return null;
	}

	@Override
	public String getForeignMapping() {
		return this.foreignMapping;
	}

	public void setForeignMapping(String foreignMapping) {
		this.foreignMapping = foreignMapping;
	}

	/**
	 * @return
	 * @deprecated
	 */
	@Override
	public Integer getUnique() {
		return null;
	}

	/**
	 * @return
	 * @deprecated
	 */
	@Override
	public Integer getViewInUpdateLOT() {
		return null;
	}

	public boolean getCreateLOT() {
		return this.createLOT;
	}

	public void setCreateLOT(boolean createLOT) {
		this.createLOT = createLOT;
	}

	@Override
	public String getVisualComponent() {
		return this.visualComponent;
	}

	public void setVisualComponent(String param) {
		this.visualComponent = param;
	}

	@Override
	public void setForeignObject(Integer foreignObject) {
		this.foreignObject = foreignObject;
	}

	@Override
	public Integer getForeignObject() {
		return this.foreignObject;
	}

	/**
	 * @deprecated
	 */
	@Override
	public void setDataTypeDB(Integer dataTypeAPP) {
	}

	/**
	 * @deprecated
	 */
	@Override
	public void setNameDB(String nameAPP) {

	}

	/**
	 * @deprecated
	 */
	@Override
	public void setTranslations(Map<String, String> translations) {
	}

	/**
	 * @deprecated
	 */
	@Override
	public void setDataLengthDB(Integer dataLengthAPP) {
	}

	/**
	 * @deprecated
	 */
	@Override
	public void setTraceItDB(Integer traceItAPP) {
	}

	public Integer getType() {
		// The value is held in the dataType field but read and written as type.
		return dataType;
	}

	public void setType(Integer dataType) {
		this.dataType = dataType;
	}

	public void setSummaryFunction(String summaryFunction) {
		this.summaryFunction = summaryFunction;
	}

	@Override
	public String getSummaryFunction() {
		return this.summaryFunction;
	}

	@Override
	public Integer getForeignOpenMode() {
		return this.foreignOpenMode;
	}

	public void setForeignCriteria(String foreignCriteria) {
		this.foreignCriteria = foreignCriteria;
	}

	@Override
	public String getForeignCriteria() {
		return this.foreignCriteria;
	}

	public void setForeignOpenMode(Integer foreignOpenMode) {
		this.foreignOpenMode = foreignOpenMode;
	}

	@Override
	public Integer getViewInSaisie() {
		// Defaults to 1 when unset, like viewInSearch and editableInSaisie.
		return viewInSaisie == null ? 1 : viewInSaisie;
	}

	public void setViewInSaisie(Integer viewInSaisie) {
		this.viewInSaisie = viewInSaisie;
	}

	@Override
	public Integer getViewInSearch() {
		return viewInSearch == null ? 1 : viewInSearch;
	}

	public void setViewInSearch(Integer viewInSearch) {
		this.viewInSearch = viewInSearch;
	}

	public Integer getTraceIt() {
		// Defaults to 0 when unset, whereas getTraceItAPP() returns the raw value.
		return traceIt == null ? 0 : traceIt;
	}

	public void setTraceIt(Integer traceIt) {
		this.traceIt = traceIt;
	}
}
