/*
 * Describes a custom field through paired APP and DB accessors for name, data type, length and
 * trace flag, together with formula, default value, validator, foreign-object settings, visibility
 * flags and translations. Flags are exposed as Integer rather than boolean. Only the DB-side
 * values, the foreign object, the formula, the translations and the default value can be changed
 * through this interface; the APP-side values are read-only here.
 */
package com.jalreria.framework.shared.info.interfaces;

import java.util.Map;

public interface ICustomFieldInfo {
	/**
	 * This value and UPPERCASE_TRUE are boxed Integers. Compare them with equals, because ==
	 * compares references and only appears to work for small cached values.
	 */
	public static final Integer DO_NOT_DUPLICATE = 1;

	public static final Integer UPPERCASE_TRUE = 1;

	/**
	 * The three values that getForeignOpenMode is expected to return are 0, 1 and 2.
	 */
	public static final Integer FOREIGN_OPEN_MODE_LISTE = 0;
	public static final Integer FOREIGN_OPEN_MODE_SEARCH = 1;
	public static final Integer FOREIGN_OPEN_MODE_CREATE = 2;
	
	public Integer getMarkAsDeleted();

	public String getNameAPP();

	public String getNameDB();

	public Integer getDataTypeAPP() ;

	public Integer getDataTypeDB() ;

	public Integer getDataLengthAPP() ;

	public Integer getDataLengthDB() ;

	public Integer getTraceItAPP() ;

	public Integer getTraceItDB() ;

	public String getFormula() ;

	public Integer getEditableInSaisie() ;

	public String getSummaryFunction() ;

	public Integer getForeignObject();

	public Integer getForeignOpenMode();

	public String getForeignCriteria();

	/**
	 * Returns the owning table as an ICustomTableInfo, which in turn exposes a collection of
	 * ICustomFieldInfo.
	 */
	public ICustomTableInfo getCustomTable();

	public Map<String, String> getTranslations();
	
	public Integer getDecimals();

	public Integer getRequired();

	public Integer getUppercase();

	public String getDefaultValue();

	public Integer getDoNotDuplicate();

	public String getValidator();

	public Integer getForeignAuto();

	public String getForeignMapping();

	public String getRequiredCondition();

	public Integer getUnique();

	public Integer getViewInUpdateLOT();

	public Integer getViewInSaisie();

	public Integer getViewInSearch();

	public String getVisualComponent();

	// ===========================================================
	// Setters

	public void setForeignObject(Integer getForeignObject);

	public void setDataTypeDB(Integer getDataTypeDB);

	public void setNameDB(String getNameDB);

	public void setDataLengthDB(Integer getDataLengthDB);

	public void setTraceItDB(Integer getTraceItDB);

	public void setFormula(String getFormula);

	public void setTranslations(Map<String, String> getTranslations);

	public void setDefaultValue(String getDefaultValue);
}
