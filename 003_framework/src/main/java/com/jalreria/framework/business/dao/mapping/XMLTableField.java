/*
 * Holds one column definition read from the XML mapping through JAXB, with its settings as
 * attributes and its validators as a wrapped list of child elements. Some getters substitute
 * defaults for unset values (length 0, decimals 2), setPrimaryKey also turns on required and
 * notNullable, and getProperty prefers the foreign key over the name. getAsClientDesc converts the
 * definition, together with each validator's own client description, into a CxuTableFieldDescInfo.
 * XMLTable reads the name, foreign key, foreign object, notInDS, numAuto and updateLOT values to
 * build its derived lists and filters.
 */
package com.jalreria.framework.business.dao.mapping;

import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.CxuTableFieldDescInfo;
import com.jalreria.framework.shared.info.CxuTableFieldValidatorDescInfo;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

public class XMLTableField implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private String name;
	private String dbName;
	private String type;
	private Integer length;
	private boolean notNullable;
	private boolean primaryKey;
	private boolean uppercase;
	private boolean required;
	private String requiredCondition;
	private boolean valueMap;
	private String foreignKey;
	private String foreignObject;
	private boolean foreignCascade;
	private boolean notInDS;
	private boolean numAuto;
	private Integer priorityIfForeignDeleted;
	private boolean blockDeleteIfForeignDeleted;
	private boolean deleteMeIfForeignDeleted;
	private boolean doNotDuplicate;
	private boolean doNotInit;
	private boolean doNotTrim;
	private String defaultValue;
	private String defaultFormula;
	private boolean trackChanges;
	private String trackFields;
	private String trackValues;
	private boolean updateLOT;
	private Integer decimals;
	private boolean visible;
	private String visualComponent;
	
	private Collection<XMLTableFieldValidator> validators;
	
	/**
	 * Starts with an empty validator list, which getAsClientDesc and the copy constructor iterate,
	 * and with priorityIfForeignDeleted at 0 rather than null.
	 */
	public XMLTableField() {
		super();
		setValidators(new ArrayList<XMLTableFieldValidator>());
		setPriorityIfForeignDeleted(0);
	}

	/**
	 * Reads the source's fields directly rather than through getters, so an unset length or
	 * decimals stays null in the copy instead of becoming 0 or 2. Validators are rebuilt one by
	 * one through their copy constructor.
	 */
	public XMLTableField(XMLTableField copyMe) {
		setName(copyMe.name);
		setDbName(copyMe.dbName);
		setType(copyMe.type);
		setLength(copyMe.length);
		setNotNullable(copyMe.notNullable);
		// setRequired runs after setPrimaryKey, so the copy ends with the source's own required
		// value even though setPrimaryKey(true) first forces it to true. notNullable, set just
		// before, is forced to true whenever the source is a primary key.
		setPrimaryKey(copyMe.primaryKey);
		setUppercase(copyMe.uppercase);
		setRequired(copyMe.required);
		setRequiredCondition(copyMe.requiredCondition);
		
		setValueMap(copyMe.valueMap);
		setForeignKey(copyMe.foreignKey);
		setForeignObject(copyMe.foreignObject);
		setForeignCascade(copyMe.foreignCascade);
		setNotInDS(copyMe.notInDS);
		setNumAuto(copyMe.numAuto);
		
		setPriorityIfForeignDeleted(copyMe.priorityIfForeignDeleted);
		setBlockDeleteIfForeignDeleted(copyMe.blockDeleteIfForeignDeleted);
		setDeleteMeIfForeignDeleted(copyMe.deleteMeIfForeignDeleted);
		
		setDoNotDuplicate(copyMe.doNotDuplicate);
		setDoNotInit(copyMe.doNotInit);
		setDoNotTrim(copyMe.doNotTrim);
		setDefaultValue(copyMe.defaultValue);
		setDefaultFormula(copyMe.defaultFormula);
		setTrackChanges(copyMe.trackChanges);
		setTrackFields(copyMe.trackFields);
		setTrackValues(copyMe.trackValues);
		setUpdateLOT(copyMe.updateLOT);
		setDecimals(copyMe.decimals);
		setVisualComponent(copyMe.visualComponent);
		
		
		setValidators(new ArrayList<XMLTableFieldValidator>());
		for(XMLTableFieldValidator xmlTableFieldValidator : copyMe.getValidators()) {
			getValidators().add(new XMLTableFieldValidator(xmlTableFieldValidator));
		}
	}

	/**
	 * Returns the foreign key when it is non-null, otherwise the plain name. For example, name
	 * "customerId" with foreignKey "customer.id" yields "customer.id".
	 */
	public String getProperty() {
		if(foreignKey != null) return foreignKey;
		return name;
	}

	@XmlAttribute
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	@XmlAttribute
	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	
	@XmlAttribute
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns 0 when no length was given, so getAsClientDesc never passes a null length.
	 */
	@XmlAttribute
	public Integer getLength() {
		return this.length == null ? 0 : this.length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	@XmlAttribute
	public boolean isNotNullable() {
		return this.notNullable;
	}

	public void setNotNullable(boolean notNullable) {
		this.notNullable = notNullable;
	}

	@XmlAttribute
	public boolean getPrimaryKey() {
		return primaryKey;
	}

	/**
	 * Turning the key on also sets required and notNullable to true; turning it off leaves both as
	 * they were.
	 */
	public void setPrimaryKey(boolean primaryKey) {
		if(primaryKey) {
			setRequired(true);
			setNotNullable(true);
		};
		this.primaryKey = primaryKey;
	}

	@XmlAttribute
	public boolean getRequired() {
		return this.required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	@XmlAttribute
	public String getForeignKey() {
		return foreignKey;
	}

	/**
	 * XMLTable takes the text before the first dot of this key as the foreign object when
	 * foreignObject is unset, and its non-foreign and client filters test this value.
	 */
	public void setForeignKey(String foreignKey) {
		this.foreignKey = foreignKey;
	}

	@XmlAttribute
	public void setForeignObject(String foreignObject) {
		this.foreignObject = foreignObject;
	}
	
	/**
	 * When this is null, XMLTable.getForeignFieldsFor derives the object name from foreignKey
	 * instead.
	 */
	public String getForeignObject() {
		return this.foreignObject;
	}

	public void setValueMap(boolean valueMap) {
		this.valueMap = valueMap;
	}

	@XmlAttribute
	public boolean getValueMap() {
		return valueMap;
	}

	public void setNotInDS(boolean notInDS) {
		this.notInDS = notInDS;
	}

	@XmlAttribute
	public boolean getNotInDS() {
		return this.notInDS;
	}

	@XmlAttribute
	public boolean isNumAuto() {
		return this.numAuto;
	}

	public void setNumAuto(boolean numAuto) {
		this.numAuto = numAuto;
	}

	@XmlAttribute
	public boolean isForeignCascade() {
		return this.foreignCascade;
	}

	public void setForeignCascade(boolean foreignCascade) {
		this.foreignCascade = foreignCascade;
	}

	@XmlAttribute
	public boolean isBlockDeleteIfForeignDeleted() {
		return this.blockDeleteIfForeignDeleted;
	}

	public void setBlockDeleteIfForeignDeleted(boolean blockDeleteIfForeignDeleted) {
		this.blockDeleteIfForeignDeleted = blockDeleteIfForeignDeleted;
	}

	@XmlAttribute
	public boolean isDeleteMeIfForeignDeleted() {
		return this.deleteMeIfForeignDeleted;
	}

	public void setDeleteMeIfForeignDeleted(boolean deleteMeIfForeignDeleted) {
		this.deleteMeIfForeignDeleted = deleteMeIfForeignDeleted;
	}

	@XmlElement(name = "validator")
	@XmlElementWrapper(name = "validators")
	public Collection<XMLTableFieldValidator> getValidators() {
		return this.validators;
	}

	public void setValidators(Collection<XMLTableFieldValidator> validators) {
		this.validators = validators;
	}

	/**
	 * The no-arg constructor defaults this to 0. Unlike getLength and getDecimals, this getter has
	 * no null fallback of its own.
	 */
	@XmlAttribute
	public Integer getPriorityIfForeignDeleted() {
		return priorityIfForeignDeleted;
	}

	public void setPriorityIfForeignDeleted(Integer priorityIfForeignDeleted) {
		this.priorityIfForeignDeleted = priorityIfForeignDeleted;
	}

	@XmlAttribute
	public boolean isDoNotDuplicate() {
		return this.doNotDuplicate;
	}

	public void setDoNotDuplicate(boolean doNotDuplicate) {
		this.doNotDuplicate = doNotDuplicate;
	}

	@XmlAttribute
	public boolean isDoNotInit() {
		return this.doNotInit;
	}

	public void setDoNotInit(boolean doNotInit) {
		this.doNotInit = doNotInit;
	}

	@XmlAttribute
	public boolean isDoNotTrim() {
		return this.doNotTrim;
	}

	public void setDoNotTrim(boolean doNotTrim) {
		this.doNotTrim = doNotTrim;
	}

	@XmlAttribute
	public String getDefaultValue() {
		return this.defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	@XmlAttribute
	public String getDefaultFormula() {
		return this.defaultFormula;
	}

	public void setDefaultFormula(String defaultFormula) {
		this.defaultFormula = defaultFormula;
	}

	@XmlAttribute
	public boolean isTrackChanges() {
		return this.trackChanges;
	}

	public void setTrackChanges(boolean trackChanges) {
		this.trackChanges = trackChanges;
	}

	@XmlAttribute
	public String getTrackFields() {
		return this.trackFields;
	}

	public void setTrackFields(String trackFields) {
		this.trackFields = trackFields;
	}

	@XmlAttribute
	public String getTrackValues() {
		return this.trackValues;
	}

	public void setTrackValues(String trackValues) {
		this.trackValues = trackValues;
	}

	@XmlAttribute
	public boolean isUpdateLOT() {
		return this.updateLOT;
	}

	public void setUpdateLOT(boolean updateLOT) {
		this.updateLOT = updateLOT;
	}

	@XmlAttribute
	public boolean getUppercase() {
		return uppercase;
	}

	public void setUppercase(boolean uppercase) {
		this.uppercase = uppercase;
	}

	/**
	 * Falls back to 2 decimals when none was configured. An explicit 0 is kept, since only null
	 * triggers the default.
	 */
	@XmlAttribute
	public Integer getDecimals() {
		return this.decimals == null ? 2 : this.decimals;
	}

	public void setDecimals(Integer decimals) {
		this.decimals = decimals;
	}

	@XmlAttribute
	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@XmlAttribute
	public String getRequiredCondition() {
		return requiredCondition;
	}

	public void setRequiredCondition(String requiredCondition) {
		this.requiredCondition = requiredCondition;
	}

	@XmlAttribute
	public String getVisualComponent() {
		return this.visualComponent;
	}

	public void setVisualComponent(String visualComponent) {
		this.visualComponent = visualComponent;
	}

	/**
	 * Sends uppercase and required as 1 or 0 rather than as booleans, and converts the type text
	 * to an id through CxfSharedUtils.DataType.getIdFromDescription. Length and decimals go
	 * through their defaulting getters, so they arrive as 0 and 2 when unset.
	 */
	public CxuTableFieldDescInfo getAsClientDesc() throws IOException {
		CxuTableFieldDescInfo result = new CxuTableFieldDescInfo();
		
		result.setName(getName());
		result.setUppercase(getUppercase() ? 1 : 0);
		result.setRequired(getRequired() ? 1 : 0);
		result.setRequiredCondition(getRequiredCondition());
		result.setDecimals(getDecimals());
		result.setType(CxfSharedUtils.DataType.getIdFromDescription(getType()));
		result.setLength(getLength());
		result.setPrimaryKey(getPrimaryKey());
		result.setValueMap(getValueMap());
		result.setNotInDS(getNotInDS());
		result.setDefaultValue(getDefaultValue());
		result.setVisualComponent(getVisualComponent());
		// Validators are converted in collection order. When the list is null, the result's
		// validators are left unset rather than given an empty list.
		if(getValidators() !=null) {
			List<CxuTableFieldValidatorDescInfo> validators = new ArrayList<CxuTableFieldValidatorDescInfo>();
			for(XMLTableFieldValidator xmlValidator : getValidators()) {
				validators.add(xmlValidator.getAsClientDesc());
			}
			
			result.setValidators(validators);
		}
		return result;
	}

}
