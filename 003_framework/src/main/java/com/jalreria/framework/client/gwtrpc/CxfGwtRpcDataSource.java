/*
 * Builds SmartGWT client data sources for business objects, translates criteria between SmartGWT
 * criteria and a flat CxfCriteriaInfo list exchanged with the server, and copies typed values
 * between Records, ValuesManagers and dynamic-value holders. Subclasses call setTableFields with
 * their own fields and addCXFields with fields of linked objects. These calls fill allFields,
 * fieldsType, allLiens and prefix, which the title, copy, criteria and property-name methods all
 * read afterwards. Field types, required flags and visibility come from the static dbTablesMap,
 * which setDbTablesDesc must fill before setTableFields or generateSelFieldsMap run; addCXFields
 * skips that lookup while it is null. Custom attributes live under "_CA_<id>" names, with their
 * type codes kept in a "__CA_" map on the record.
 */
package com.jalreria.framework.client.gwtrpc;

import com.jalreria.framework.client.CxfClientDateUtils;
import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxfValidatorsDS;
import com.jalreria.framework.client.business.CxsAdresseDS;
import com.jalreria.framework.client.business.CxsCountryDS;
import com.jalreria.framework.client.business.CxsStateDS;
import com.jalreria.framework.client.business.tabViews.CommonViewCxsLocal;
import com.jalreria.framework.client.business.tabViews.CommonViewCxsUtilisateur;
import com.jalreria.framework.client.customScreen.CxfSkinMap;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXDataSourceDateField;
import com.jalreria.framework.client.forms.CXDataSourceDateTimeField;
import com.jalreria.framework.client.forms.CXDataSourceDoubleField;
import com.jalreria.framework.client.forms.CXDataSourceEmailField;
import com.jalreria.framework.client.forms.CXDataSourceHttpField;
import com.jalreria.framework.client.forms.CXDataSourceIntegerField;
import com.jalreria.framework.client.forms.CXDataSourcePasswordField;
import com.jalreria.framework.client.forms.CXDataSourcePhoneField;
import com.jalreria.framework.client.forms.CXDataSourceTextField;
import com.jalreria.framework.client.forms.CXDataSourceTextPatternField;
import com.jalreria.framework.client.forms.CXDateItem;
import com.jalreria.framework.client.forms.CXSearchComboBoxItem;
import com.jalreria.framework.client.forms.CXValidatorDouble;
import com.jalreria.framework.client.forms.CXValidatorInteger;
import com.jalreria.framework.client.forms.CXValuesManager;
import com.jalreria.framework.client.listgrid.CXCheckboxListField;
import com.jalreria.framework.client.listgrid.CXDateListField;
import com.jalreria.framework.client.listgrid.CXDateTimeListField;
import com.jalreria.framework.client.listgrid.CXDoubleListField;
import com.jalreria.framework.client.listgrid.CXIntegerListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.widgets.CXCaracteristicsSection;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.CxsCustomAttributeInfo;
import com.jalreria.framework.shared.info.CxuDynamicValuesInfo;
import com.jalreria.framework.shared.info.CxuTableDescInfo;
import com.jalreria.framework.shared.info.CxuTableFieldDescInfo;
import com.jalreria.framework.shared.info.CxuTableFieldValidatorDescInfo;
import com.jalreria.framework.shared.info.interfaces.IHasDynamicValues;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.Criterion;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.RelativeDate;
import com.smartgwt.client.data.fields.DataSourceBooleanField;
import com.smartgwt.client.data.fields.DataSourceDateField;
import com.smartgwt.client.data.fields.DataSourceDateTimeField;
import com.smartgwt.client.data.fields.DataSourceFloatField;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.data.fields.DataSourceTextField;
import com.smartgwt.client.types.CharacterCasing;
import com.smartgwt.client.types.DSOperationType;
import com.smartgwt.client.types.FieldType;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.util.DateUtil;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.util.LogicalDate;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.validator.Validator;
import com.smartgwt.client.widgets.grid.ListGridField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class CxfGwtRpcDataSource extends GwtRpcDataSource {

	/**
	 * Joins a field prefix to its property, as in "<prefix>_<property>"; getCxProperty,
	 * fieldNameToProperty and propertyToFieldName all cut or build names with exactly one such
	 * character after the prefix.
	 */
	public static final String PREFIX_SEPARATOR = "_";
	/**
	 * Marks a compound prefix; fieldNameToProperty and getFilterDS keep only the part after its
	 * last occurrence when comparing with this data source's prefix or looking up an object name.
	 */
	public static final String DOUBLE_PREFIX_SEPARATOR = "$";

	/**
	 * Every field registered through addCXFields, keyed by its final name including any pref;
	 * unlike fieldsType it also holds fields of linked objects, and getCxPKValue, copyValue,
	 * getFindByIdCriteria and getCriteriaFromVM read field types from it.
	 */
	protected Map<String, DataSourceField> allFields = new HashMap<String, DataSourceField>();
	/**
	 * Maps the prefix of a linked group, with any pref in front, to the lien path given to
	 * addCXFields; propertyToFieldName and fieldNameToProperty use it to convert between
	 * "<lien>.<property>" and "<prefix>_<property>", and getCriteriaFromVM reads "<prefix>_id" for
	 * each entry.
	 */
	protected Map<String, String> allLiens = new HashMap<String, String>();
	/**
	 * Type code per field of this object's own table, filled only by setTableFields; every copy,
	 * clear and getTableValues method iterates it, so linked fields added later through
	 * addCXFields are never touched by them.
	 */
	protected Map<String, Integer> fieldsType = new HashMap<String, Integer>();
	/**
	 * Own fields whose table description has getEditableInSaisie() equal to 0; setTableFields adds
	 * to it and nothing clears it.
	 */
	private Set<String> readOnlyFields = new HashSet<String>();
	/**
	 * Own fields whose description has both getViewInSaisie() and getViewInSearch() equal to 0;
	 * getFilterDS leaves these fields out.
	 */
	private Set<String> hiddenFields = new HashSet<String>();
	/**
	 * Prefix of this object's own fields, taken from the first field passed to setTableFields; it
	 * stays null until then, and getCxProperty, propertyToFieldName and getFilterDS build names
	 * from it.
	 */
	protected String prefix = null;
	/**
	 * Built by the first getFilterDS call and returned as is by every later call.
	 */
	protected DataSource filterDS = null;

	/**
	 * linkType for this object's own fields: addCXFields keeps their required, primary key and
	 * hidden flags and merges in the table description's required flag.
	 */
	private static final int LINKEDOBJ_INCLUDED = 0;
	/**
	 * linkType for a mandatory linked object: each of its fields is shown, and only its primary
	 * key becomes required.
	 */
	protected static final int LINKEDOBJ_REQUIRED = 1;
	/**
	 * linkType for an optional linked object: each of its fields is shown, none is required and
	 * none stays a primary key.
	 */
	protected static final int LINKEDOBJ_OPTIONAL = 2;

	/**
	 * Type codes stored in fieldsType; the "==" tests elsewhere compare Integer references, which
	 * match because fieldsType is filled only with these constant objects.
	 */
	private static final Integer DS_TYPE_TEXT = 0;
	private static final Integer DS_TYPE_INT = 1;
	private static final Integer DS_TYPE_DOUBLE = 2;
	private static final Integer DS_TYPE_DATE = 3;
	private static final Integer DS_TYPE_BOOLEAN = 4;

	/**
	 * Table descriptions keyed by object name, static and so shared by every instance; it is null
	 * until setDbTablesDesc(Map) runs.
	 */
	private static Map<String, CxuTableDescInfo> dbTablesMap = null;
	
	public CxfGwtRpcDataSource () {
		super();
	}

	public CxfGwtRpcDataSource(boolean isClient) {
		super(isClient);
	}

	/**
	 * Registers this object's own fields: records each field's type code in fieldsType, takes
	 * prefix from the first field, marks read-only and hidden fields from the description of
	 * getCxObjectName(), then adds them all with LINKEDOBJ_INCLUDED. fieldsType and prefix are
	 * reset first, but readOnlyFields and hiddenFields keep names from earlier calls.
	 */
	protected void setTableFields(List<DataSourceField> listFields) {

		fieldsType.clear();
		prefix = null;
		// The map is read without a null check, so setDbTablesDesc must have run first; a table
		// missing from it only skips the read-only and hidden marking.
		CxuTableDescInfo xmlTable = dbTablesMap.get(getCxObjectName());

		for (DataSourceField theField : listFields) {
			
			if (prefix == null) {
				// Only the first field sets the prefix; every later field is cut with this same
				// prefix length below.
				prefix = CxfSharedUtils.getPrefixForField(theField.getName());
			}
			
			// A field matching no branch gets no type code and is then skipped by every copy,
			// clear and getTableValues method.
			if (theField instanceof DataSourceTextField) {
				fieldsType.put(theField.getName(), DS_TYPE_TEXT);
				
			} else if (theField instanceof DataSourceIntegerField) {
				fieldsType.put(theField.getName(), DS_TYPE_INT);

			} else if (theField instanceof DataSourceDateField || theField instanceof DataSourceDateTimeField) {
				fieldsType.put(theField.getName(), DS_TYPE_DATE);

			} else if (theField instanceof DataSourceFloatField) {
				fieldsType.put(theField.getName(), DS_TYPE_DOUBLE);

			} else if (theField instanceof DataSourceBooleanField) {
				fieldsType.put(theField.getName(), DS_TYPE_BOOLEAN);
				
			} else {
				if (CxfClientLog.isLogEnabled()) CxfClientLog.logError("CXGwtRpcDataSource.setTableFields: Unknown DataSourceField type for "+theField.getName());
			}

			if (xmlTable != null) {

				// Strips "<prefix>_" to get the column name, e.g. "abc_name" with prefix "abc"
				// looks up "name".
				CxuTableFieldDescInfo fieldDescInfo = xmlTable.getField(theField.getName().substring(prefix.length()+1));

				// A non-editable field is only marked read-only even when it is also invisible,
				// because the hidden test runs only when this one fails.
				if (fieldDescInfo != null && fieldDescInfo.getEditableInSaisie() == 0) {
					readOnlyFields.add(theField.getName());

				} else if (fieldDescInfo != null && fieldDescInfo.getViewInSaisie() == 0 && fieldDescInfo.getViewInSearch() == 0) {
					hiddenFields.add(theField.getName());

				}
			}
		}

		addCXFields(listFields, LINKEDOBJ_INCLUDED);
	}

	/**
	 * The list overloads end here, so each field they add is also put into allFields under its
	 * name at that moment.
	 */
	protected void addCXFields(DataSourceField theField) {

		allFields.put(theField.getName(), theField);
		addField(theField);
	}

	/**
	 * Adds a group with no pref and no lien, so no allLiens entry is made for it.
	 */
	protected void addCXFields(List<DataSourceField> listFields, int linkType) {
		addCXFields(listFields, linkType, null, null);
	}

	/**
	 * Adds a group under a lien with no pref, recording "<prefix>" to lien in allLiens.
	 */
	protected void addCXFields(List<DataSourceField> listFields, int linkType, String lien) {
		addCXFields(listFields, linkType, null, lien);
	}

	/**
	 * Adjusts and registers a group of fields sharing one prefix: flags follow linkType, this
	 * object's table description may set casing, required flag and decimal padding, names get pref
	 * in front, and titles get a suffix naming the linked object. The group prefix is read from
	 * the first field only, and a null or empty list does nothing.
	 */
	protected void addCXFields(List<DataSourceField> listFields, int linkType, String pref, String lien) {

		if (listFields == null || listFields.isEmpty()) {
			return;
		}

		String titleSuffix = "";
		// Local prefix of the group, shadowing the field of the same name, which keeps this
		// object's own prefix.
		String prefix = CxfSharedUtils.getPrefixForField(listFields.get(0).getName());

		// The group's id field keeps whatever title it already had; e.g. pref "p" and group prefix
		// "abc" give "pabc_id".
		String idField = ((pref != null ? pref : "")) + prefix + PREFIX_SEPARATOR + "id";

		// Only fields of another object get a suffix in parentheses: with a pref, the translation
		// of "<object>.<lien>"; without one, the translation of the linked object's name.
		if (!prefix.equalsIgnoreCase(getPrefix())) {
			if (pref != null) {
				titleSuffix = " (" + CxfTraductClient.getString(getCxObjectName() + "." + lien) + ")";

			} else {
				titleSuffix = " (" + CxfTraductClient.getString(CxfSharedUtils.getObjectNameForPrefix(prefix)) + ")";
			}
		}

		for (DataSourceField theField : listFields) {

			// A mandatory link requires exactly its key field, since the required flag is set from
			// the primary key flag.
			if (linkType == LINKEDOBJ_REQUIRED) {
				theField.setRequired(theField.getPrimaryKey());
				theField.setHidden(false);

			} else if (linkType == LINKEDOBJ_OPTIONAL) {
				theField.setRequired(false);
				theField.setPrimaryKey(false);
				theField.setHidden(false);
			}

			// The lookup uses this object's table description, not the linked object's, with the
			// group prefix stripped; a column absent from it leaves the field as it is.
			if (dbTablesMap != null) {
				final CxuTableDescInfo xmlTable = dbTablesMap.get(getCxObjectName());
				if (xmlTable != null) {
					final CxuTableFieldDescInfo xmlTableField = xmlTable.getField(theField.getName().substring(prefix.length()+1));
					if (xmlTableField != null) {
						if(theField instanceof CXDataSourceTextField) {
							// Uppercase columns get a text editor whose initializer forces upper
							// case; other text columns get default casing.
							theField.setEditorProperties(new TextItem() {
								{setCharacterCasing(xmlTableField.isUppercase() ? CharacterCasing.UPPER : CharacterCasing.DEFAULT);}
							});
						}
						// For own non-key fields the flag becomes the OR of the description and
						// the field's own setting, so a field already marked required stays
						// required.
						if (linkType == LINKEDOBJ_INCLUDED) {
							if (!xmlTableField.getPrimaryKey()) {
								boolean mandat = (xmlTableField.isRequired() || (null != theField.getRequired() && theField.getRequired().booleanValue()));
								theField.setRequired(mandat);
							}
						}

						// Float fields show as many decimals as the column description gives.
						if (theField.getType() == FieldType.FLOAT) {
							theField.setDecimalPad(xmlTableField.getDecimals());
						}
					}
				}
			}

			// Renaming happens before registration, so allFields and the title lookup both use the
			// name with pref.
			if (pref != null) {
				theField.setName(pref + theField.getName());
			}

			addCXFields(theField);

			// Titles are resolved from the final name and get the suffix computed above.
			if (!theField.getName().equals(idField)) {
				theField.setTitle(getCxFieldTitle(theField.getName())+titleSuffix);
			}

		}

		// Records the lien under pref plus group prefix, e.g. pref "p" and prefix "abc" give key
		// "pabc", the form propertyToFieldName and fieldNameToProperty expect.
		if (lien != null) {
			allLiens.put(((pref != null ? pref : "")) + prefix, lien);
		}
	}

	/**
	 * The empty pref is not null, so addCXFields titles these fields with the translation of
	 * "<object>.<lien>" rather than the linked object's name.
	 */
	protected void addCxsAdresseFields (int linkType, String lien) {
		addCxsAdresseFields(linkType, lien, "");
	}

	/**
	 * Adds an address group under lien and its country and state groups as optional links under
	 * "<lien>.cxsCountry" and "<lien>.cxsState", all with the same pref, so propertyToFieldName
	 * can resolve "<lien>.cxsCountry.<property>" by trimming the path from the right.
	 */
	protected void addCxsAdresseFields (int linkType, String lien, String pref) {
		addCXFields(CxsAdresseDS.generateAllFields(), linkType, pref, lien);
		addCXFields(CxsCountryDS.generateMinFields(), LINKEDOBJ_OPTIONAL, pref, lien+".cxsCountry");
		addCXFields(CxsStateDS.generateMinFields(), LINKEDOBJ_OPTIONAL, pref, lien+".cxsState");
	}

	/**
	 * Resolves a display title through getCxFieldTitleKey, with fallbacks when that key has no
	 * translation: a name ending in "_<suffix>" for a suffix in COMMON_TRANSLATIONS uses
	 * "all.<suffix>"; otherwise a key with two or more dots is shortened to its last two segments
	 * when that key exists, e.g. "obj.lien.prop" becomes "lien.prop". Returns null when no key can
	 * be built.
	 */
	public String getCxFieldTitle(String fieldName) {

		String cleTraduction = getCxFieldTitleKey(fieldName);
		if (cleTraduction == null){
			return null;
		}else if (!CxfTraductClient.existsKey(cleTraduction)) {
			boolean isGenerique = false;
			for (String suffix : CxfSharedUtils.COMMON_TRANSLATIONS) {
				if (fieldName.endsWith(PREFIX_SEPARATOR + suffix)) {
					cleTraduction = "all."+suffix;
					isGenerique = true;
					break;
				}
			}
			if (!isGenerique) {
				/* Les clés genre responsable de <objet>... ou adresse de <objet> ne peuvent pas être gérées */
				/* Dans ce cas, on les transforme en <objet>.<reste de la clé>
				   si la clé manque notre bon vieux responsable ou adresse sera utilisé */
				if (cleTraduction.lastIndexOf('.') != cleTraduction.indexOf('.')) {
					String newCle = cleTraduction.substring(0, cleTraduction.lastIndexOf('.'));
					newCle = newCle.substring(newCle.lastIndexOf('.')+1);
					newCle = newCle + cleTraduction.substring(cleTraduction.lastIndexOf('.'));
					if (CxfTraductClient.existsKey(newCle)) {
						cleTraduction = newCle;
					}
				}
			}
		}
		// When no fallback applied, getString is still called with the untranslated key.
		return CxfTraductClient.getString(cleTraduction);
	}

	/**
	 * Builds the translation key for a field. For the id or completeName of a linked object it
	 * tries "<object>.<prefix>", then "<object>.<lien>" from allLiens, then "all.responsable" for
	 * prefix cxsUti, then the linked object's name. Any other field gives
	 * "<objectName>.<property>", replaced by "all.<suffix>" for a common suffix when untranslated.
	 * Null when the name has no prefix.
	 */
	public String getCxFieldTitleKey(String fieldName) {
		// property is everything after the first underscore, e.g. "abc_first_name" gives
		// "first_name".
		String property = fieldName.substring(fieldName.indexOf("_")+1);
		String prefix =  CxfSharedUtils.getPrefixForField(fieldName);
		if(prefix == null){
			return null;
		}else if (prefix.indexOf(DOUBLE_PREFIX_SEPARATOR) != -1) {
			prefix = prefix.substring(fieldName.lastIndexOf(DOUBLE_PREFIX_SEPARATOR)+1);
		}
		/* Champs id ou completeName d'un objet lié */
		if (!prefix.equalsIgnoreCase(getPrefix()) && ("completeName".equalsIgnoreCase(property) || "id".equalsIgnoreCase(property))) {
			/* Premier essai avec <objet>.<préfixe> */
			String cleTraduction = getCxObjectName() + "." + prefix;

			if (CxfTraductClient.existsKey(cleTraduction)) {
				return cleTraduction;
			} else {
				/* Deuxième essai avec <objet>.<lien> */
				cleTraduction = getCxObjectName() + "." +allLiens.get(CxfSharedUtils.getPrefixForField(fieldName));
				if (CxfTraductClient.existsKey(cleTraduction)) {
					return cleTraduction;
				} else {
					/* Hack pour gérer le responsable */
					if (prefix.equalsIgnoreCase("cxsUti")) {
						return "all.responsable";
					}

					return CxfSharedUtils.getObjectNameForPrefix(prefix);

				}
			}
		} else {

			String cleTraduction = CxfSharedUtils.getObjectNameForPrefix(prefix) + "." + property;

			if (!CxfTraductClient.existsKey(cleTraduction)) {
				for (String suffix : CxfSharedUtils.COMMON_TRANSLATIONS) {
					if (fieldName.endsWith(PREFIX_SEPARATOR + suffix)) {
						cleTraduction = "all."+suffix;
						break;
					}
				}
			}
			// Returned even when neither the object key nor the common key has a translation.
			return cleTraduction;
		}
	}

	/**
	 * Object name of the table a linked field belongs to, or "" for this object's own fields and
	 * for names without a prefix.
	 */
	public String getCxFieldForeignTable(String fieldName) {

		String prefix = CxfSharedUtils.getPrefixForField(fieldName);

		if (prefix != null && !prefix.equals(getPrefix())) {
			return CxfSharedUtils.getObjectNameForPrefix(prefix);

		} else {
			return "";

		}
	}

	/**
	 * Title for a property path: a custom attribute "_CA_<id>" takes the translation of its key
	 * with its name as default, or the property text itself when no definition matches; other
	 * properties go through propertyToFieldName and getCxFieldTitle.
	 */
	public String getCxFieldTitleForProperty(String property) {

		if (property.startsWith("_CA_")) {

			CxsCustomAttributeInfo customAttributeInfo = customAttributeGetInfo(property);
			if (customAttributeInfo != null) {
				String attrTitle = CxfTraductClient.getKeyWithDefaultValue(customAttributeInfo.getAsKey(), customAttributeInfo.getNom());
				return attrTitle;
			}
			return property;
		}
		String fieldName = propertyToFieldName(property);
		return getCxFieldTitle(fieldName);
	}

	/**
	 * Finds the custom attribute definition for a "_CA_<id>" property among those CxfSkinMap gives
	 * for this object; anything from the first dot on is dropped, so "_CA_12.x" looks up id 12.
	 * Null when the property is no custom attribute, none are defined or no id matches; a
	 * non-numeric id throws NumberFormatException.
	 */
	protected CxsCustomAttributeInfo customAttributeGetInfo (String property) {

		if (!property.startsWith("_CA_")) {
			return null;
		}

		List<CxsCustomAttributeInfo> customAttributes = CxfSkinMap.getCustomAttributes(getCxObjectName());
		if (customAttributes == null || customAttributes.isEmpty()) {
			return null;
		}

		if (property.indexOf('.') != -1) {
			property = property.substring(0, property.indexOf('.'));
		}
		int attributeId = Integer.parseInt(property.substring("_CA_".length()));
		for (CxsCustomAttributeInfo customAttributeInfo : customAttributes) {
			if (attributeId == customAttributeInfo.getId()) {
				return customAttributeInfo;
			}
		}
		return null;
	}

	/**
	 * True when any custom attribute formula of this object contains "${CHILD_", the same test
	 * hasChildRelatedFields runs on table columns.
	 */
	public boolean customAttributeHasChildRelated() {
        List<CxsCustomAttributeInfo> customAttributes = CxfSkinMap.getCustomAttributes(getCxObjectName());
        if (customAttributes == null || customAttributes.isEmpty()) {
            return false;
        }
        for (CxsCustomAttributeInfo customAttributeInfo : customAttributes) {
            String formula = customAttributeInfo.getFormula();
            if (formula != null && formula.contains("${CHILD_")) {
                return true;
            }
        }
        return false;
	}


	public String getPrefix() {
		return prefix;
	}

	/**
	 * Object name used as key into dbTablesMap, CxfSkinMap and translation keys.
	 */
	public abstract String getCxObjectName();

	public String getCxObjectTitle() {
		return CxfTraductClient.getString(getCxObjectName());
	}

	public abstract String getCxPKAttribute();

	public abstract String getCxTitleAttribute();

	/**
	 * Comma-separated search attributes, split by getPickListFields and getFilterDS; defaults to
	 * the title attribute.
	 */
	public String getCxRechAttribute() {
		return getCxTitleAttribute();
	}

	/**
	 * One text column per search attribute, e.g. "a,b" gives two columns in that order.
	 */
	public ListGridField[] getPickListFields() {

		String[] filterFields = getCxRechAttribute().split(",");
		ListGridField[] fields = new ListGridField[filterFields.length];

		for (int i = 0; i < filterFields.length; i++) {
			fields[i] = new CXTextListField(this, filterFields[i]);
		}

		return fields;
	}

	/**
	 * Reads the primary key as Integer when the key field is registered as DataSourceIntegerField,
	 * else as String; null for a null record or an absent key. Non-numeric text in an integer key
	 * throws NumberFormatException.
	 */
	public Object getCxPKValue(Record record) {

		if (record == null) {
			return null;
		}

		String pkProperty = getCxPKAttribute();

		if (record.getAttributeAsString(pkProperty) == null) {
			return null;
		}

		DataSourceField theField = allFields.get(pkProperty);

		if (theField instanceof DataSourceIntegerField) {
			return Integer.valueOf(record.getAttributeAsString(pkProperty));

		} else {
			return record.getAttributeAsString(pkProperty);
		}
	}

	public String getCxTitleValue(Record record) {

		if (record == null) {
			return null;
		}

		return record.getAttribute(getCxTitleAttribute());
	}

	/**
	 * Strips "<prefix>_" from an own field name, so prefix must be set and the name must start
	 * with it.
	 */
	public String getCxProperty(String fieldName) {
		return fieldName.substring(getPrefix().length()+1);
	}

	/**
	 * Criterion on the primary key typed like the key field; String.valueOf then Integer.valueOf
	 * make 5 and "5" give the same integer criterion for an integer key.
	 */
	public AdvancedCriteria getFindByIdCriteria(Object objID) {

		if (objID == null) {
			return null;
		}

		String pkProperty = getCxPKAttribute();

		DataSourceField theField = allFields.get(pkProperty);

		if (theField instanceof DataSourceIntegerField) {
			return new AdvancedCriteria(getCxPKAttribute(), OperatorId.EQUALS, Integer.valueOf(String.valueOf(objID)));

		} else {
			return new AdvancedCriteria(getCxPKAttribute(), OperatorId.EQUALS, String.valueOf(objID));

		}
	}

	public AdvancedCriteria getFindByIdCriteria(Record record) {
		return getFindByIdCriteria(getCxPKAttribute(), record);
	}

	/**
	 * AND of "type field equals this object name" and "id field equals this record's key", where a
	 * missing key turns the second part into an IS_NULL test.
	 */
	public AdvancedCriteria getFindByTypeAndIdCriteria(Record record, String parentTypeField, String parentIdField) {
		return new AdvancedCriteria(OperatorId.AND, new AdvancedCriteria[] {
																			new AdvancedCriteria(parentTypeField, OperatorId.EQUALS, getCxObjectName()),
																			getFindByIdCriteria(parentIdField, record)});
	}

	/**
	 * Compares fieldName with this record's primary key, typed like the key field; a null record
	 * or key gives an IS_NULL test on fieldName rather than no criterion.
	 */
	public AdvancedCriteria getFindByIdCriteria(String fieldName, Record record) {

		String pkProperty = getCxPKAttribute();

		if (record == null || record.getAttribute(pkProperty) == null) {
			return new AdvancedCriteria(fieldName, OperatorId.IS_NULL);
		} else {

			DataSourceField theField = allFields.get(pkProperty);

			if (theField instanceof DataSourceIntegerField) {
				return new AdvancedCriteria(fieldName, OperatorId.EQUALS, Integer.valueOf(record.getAttributeAsString(pkProperty)));

			} else {
				return new AdvancedCriteria(fieldName, OperatorId.EQUALS, record.getAttributeAsString(pkProperty));

			}
		}
	}

	/**
	 * Filters on the attribute "cxRechPanier" being equal to this object name.
	 */
	public AdvancedCriteria getPanierCriteria() {
		return new AdvancedCriteria("cxRechPanier", OperatorId.EQUALS, getCxObjectName());
	}

	public abstract void getInitValues(Record record, boolean isCheckBoard, Map<String, String> spParams, IMapCallback mapCB);
	public abstract void getInitValuesForUpdateLOT(List<String> ids, IMapCallback mapCB);
	public abstract void duplicate(Record record, Integer id, Map<String, String> values, IVoidCallback voidCB);
	public abstract void canUpdate(Record record, Map<String, String> spParams, IVoidCallback voidCallbackTrue, IVoidCallback voidCallbackFalse);
	public abstract void importData(Record importData, IVoidCallback voidCB, IErrorCallback errorCB);
	public abstract void calculFieldsOnServer(CXValuesManager edit, String fieldChanged, final IGenericCallback<List<String>> iMapCallback);

	/**
	 * Lists, as property names, the keys of newValues that are fields of this data source and
	 * whose value differs from oldValues. A key missing from oldValues counts as changed, null to
	 * null does not, and equals is used, so Integer 1 and Double 1.0 differ. A null oldValues
	 * counts as empty; newValues must not be null.
	 */
	public List<String> getChangedFields(Map<String, Object> oldValues, Map<String, Object> newValues) {

		if (oldValues == null) {
			oldValues = java.util.Collections.emptyMap();
		}

		List<String> changedFields = new ArrayList<String>();

		for (String field: newValues.keySet()) {
			if (getField(field) != null) {
				if (oldValues.containsKey(field)) {

					Object oldValue = oldValues.get(field);
					Object changedValue = newValues.get(field);

					if ((oldValue == null && changedValue != null) ||
							(oldValue != null && !oldValue.equals(changedValue))) {
						changedFields.add(fieldNameToProperty(field));
					}

				} else {
					changedFields.add(fieldNameToProperty(field));
				}
			}
		}
		return changedFields;
	}

	/**
	 * True only when the request's "data" holds fieldName and the old values either lack it or
	 * hold a value that differs by equals; a field absent from "data" counts as unchanged.
	 */
	public boolean hasFieldChanged(DSRequest request, String fieldName) {

		Map<String, Object> changedValues = request.getAttributeAsMap("data");
		if (changedValues.containsKey(fieldName)) {
			Object changedValue = changedValues.get(fieldName);
			Map<String, Object> oldValues = request.getOldValues() != null ? request.getOldValues().toMap() : Collections.<String, Object>emptyMap();

			if (!oldValues.containsKey(fieldName)) {
				return true;
			} else {

				Object oldValue = oldValues.get(fieldName);
				if ((oldValue == null && changedValue != null) ||
						(oldValue != null && !oldValue.equals(changedValue))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Value the record will have after the request: the entry in "data" when its key is present,
	 * even if null, otherwise the old value, otherwise null.
	 */
	public Object getFieldValue(DSRequest request, String fieldName) {

		Map<String, Object> changedValues = request.getAttributeAsMap("data");
		if (changedValues.containsKey(fieldName)) {
			return changedValues.get(fieldName);
		} else {
			Map<String, Object> oldValues = request.getOldValues() != null ? request.getOldValues().toMap() : Collections.<String, Object>emptyMap();
			if (oldValues.containsKey(fieldName)) {
				return oldValues.get(fieldName);
			}
		}
		return null;
	}

	/**
	 * Copies own-table fields from the record into a new map keyed by field name. Text fields are
	 * always put, possibly as null, while other types are put only when present, so their keys are
	 * missing rather than null. A null record gives null.
	 */
	public Map<String, Object> getTableValues(Record from) {
		if (from == null) return null;

		Map<String, Object> initialValues = new HashMap<String, Object>();
		for (String fieldName : fieldsType.keySet()) {
			Integer fieldType = fieldsType.get(fieldName);
			if (fieldType == DS_TYPE_TEXT) {
				initialValues.put(fieldName, from.getAttributeAsString(fieldName));

			} else if (fieldType == DS_TYPE_INT) {
				if (from.getAttributeAsString(fieldName) != null) {
					initialValues.put(fieldName, from.getAttributeAsInt(fieldName));
				}

			} else if (fieldType == DS_TYPE_DATE) {
				if (from.getAttributeAsString(fieldName) != null) {
					initialValues.put(fieldName, from.getAttributeAsDate(fieldName));
				}

			} else if (fieldType == DS_TYPE_DOUBLE) {
				if (from.getAttributeAsString(fieldName) != null) {
					initialValues.put(fieldName, from.getAttributeAsDouble(fieldName));
				}

			} else if (fieldType == DS_TYPE_BOOLEAN) {
				if (from.getAttributeAsString(fieldName) != null) {
					initialValues.put(fieldName, from.getAttributeAsBoolean(fieldName));
				}

			}
		}
		return initialValues;
	}

	public Map<String, Object> getTableValues(ValuesManager vm) {
		if (vm == null) return null;
		return getTableValues(vm, "");
	}

	/**
	 * Like the Record form but reads prefix+fieldName from the form and keys the result without
	 * prefix; a null prefix means none, and non-text values are taken as stored without
	 * conversion.
	 */
	public Map<String, Object> getTableValues(ValuesManager vm, String prefix) {
		if (vm == null) return null;
		if (prefix == null) prefix = "";

		Map<String, Object> initialValues = new HashMap<String, Object>();
		for (String fieldName : fieldsType.keySet()) {
			Integer fieldType = fieldsType.get(fieldName);
			if (fieldType == DS_TYPE_TEXT) {
				initialValues.put(fieldName, vm.getValueAsString(prefix+fieldName));

			} else if (fieldType == DS_TYPE_INT) {
				if (vm.getValueAsString(prefix+fieldName) != null) {
					initialValues.put(fieldName, vm.getValue(prefix+fieldName));
				}

			} else if (fieldType == DS_TYPE_DATE) {
				if (vm.getValueAsString(prefix+fieldName) != null) {
					initialValues.put(fieldName, vm.getValue(prefix+fieldName));
				}

			} else if (fieldType == DS_TYPE_DOUBLE) {
				if (vm.getValueAsString(prefix+fieldName) != null) {
					initialValues.put(fieldName, vm.getValue(prefix+fieldName));
				}

			} else if (fieldType == DS_TYPE_BOOLEAN) {
				if (vm.getValueAsString(prefix+fieldName) != null) {
					initialValues.put(fieldName, vm.getValue(prefix+fieldName));
				}
			}
		}
		return initialValues;
	}

	/**
	 * Writes own-table form values into the record under the same names; text fields are always
	 * written, other types only when non-null, so an empty form value leaves a non-text attribute
	 * as it was.
	 */
	public void setTableValues(ValuesManager vm, Record to) {
		if (vm == null || to == null) return;

		for (String fieldName : fieldsType.keySet()) {
			Integer fieldType = fieldsType.get(fieldName);
			if (fieldType == DS_TYPE_TEXT) {
				to.setAttribute(fieldName, vm.getValueAsString(fieldName));

			} else if (fieldType == DS_TYPE_INT) {
				if (vm.getValueAsString(fieldName) != null) {
					to.setAttribute(fieldName, vm.getValue(fieldName));
				}

			} else if (fieldType == DS_TYPE_DATE) {
				if (vm.getValueAsString(fieldName) != null) {
					to.setAttribute(fieldName, vm.getValue(fieldName));
				}

			} else if (fieldType == DS_TYPE_DOUBLE) {
				if (vm.getValueAsString(fieldName) != null) {
					to.setAttribute(fieldName, vm.getValue(fieldName));
				}

			} else if (fieldType == DS_TYPE_BOOLEAN) {
				if (vm.getValueAsString(fieldName) != null) {
					to.setAttribute(fieldName, vm.getValue(fieldName));
				}
			}
		}
	}

	public void copyTableOnly(Record from, ValuesManager vm) {
		if (from == null || vm == null) return;

		copyTableOnly(from, vm, null);
	}

	/**
	 * Copies own-table fields from the record into the form under prefix+fieldName, unboxing int,
	 * double and boolean values by the field's type code; a null prefix means none.
	 */
	public void copyTableOnly(Record from, ValuesManager vm, String prefix) {
		if (from == null || vm == null) return;

		for (String fieldName : fieldsType.keySet()) {
			// A null source value clears the destination field, prefixed when a prefix is given.
			if (from.getAttributeAsString(fieldName) == null) {
				vm.setValue((prefix != null ? prefix : "") + fieldName, (String) null);
			} else {
				Integer fieldType = fieldsType.get(fieldName);
				String destFieldName = (prefix != null ? prefix : "") + fieldName;

				if (fieldType == DS_TYPE_TEXT) {
					vm.setValue(destFieldName, from.getAttributeAsString(fieldName));
				} else if (fieldType == DS_TYPE_INT) {
					if (from.getAttributeAsString(fieldName) != null) {
						vm.setValue(destFieldName, from.getAttributeAsInt(fieldName).intValue());
					}
				} else if (fieldType == DS_TYPE_DATE) {
					if (from.getAttributeAsString(fieldName) != null) {
						vm.setValue(destFieldName, from.getAttributeAsDate(fieldName));
					}
				} else if (fieldType == DS_TYPE_DOUBLE) {
					if (from.getAttributeAsString(fieldName) != null) {
						vm.setValue(destFieldName, from.getAttributeAsDouble(fieldName).doubleValue());
					}
				} else if (fieldType == DS_TYPE_BOOLEAN) {
					if (from.getAttributeAsString(fieldName) != null) {
						vm.setValue(destFieldName, from.getAttributeAsBoolean(fieldName).booleanValue());
					}
				}
			}
		}
	}

	/**
	 * Clears every own-table field, then nulls the key and title attributes by name, which reaches
	 * them even when they are not in fieldsType.
	 */
	public void clearTableOnly(ValuesManager vm) {
		if (vm == null) return;

		for (String property : getTableProperties()) {
			vm.clearValue(property);
		}

		vm.setValue(getCxPKAttribute(), (String) null);
		vm.setValue(getCxTitleAttribute(), (String) null);
	}

	/**
	 * A null or blank prefix falls back to the unprefixed version.
	 */
	public void clearTableOnly(ValuesManager vm, String prefix) {
		if (vm == null)  {
			return;
		}

		if (prefix == null || prefix.trim().isEmpty()) {
			clearTableOnly(vm);
			return;
		}

		for (String property : getTableProperties()) {
			vm.clearValue(prefix + property);
		}

		vm.setValue(prefix + getCxPKAttribute(), (String) null);
		vm.setValue(prefix + getCxTitleAttribute(), (String) null);
	}

	/**
	 * Sets every own-table attribute to null; unlike the form versions it does not null the key or
	 * title attribute separately.
	 */
	public void clearTableOnly(Record theRecord) {
		if (theRecord == null) {
			return;
		}

		for (String property : getTableProperties()) {
			theRecord.setAttribute(property, (String) null);
		}
	}

	public void copyTableOnly(Record from, Record to) {
		if (from == null || to == null) return;
		copyTableOnly(from, to, null);
	}

	/**
	 * Copies own-table fields between records under prefix+fieldName; text is always written,
	 * other types only when present, and an unknown type code is logged and skipped.
	 */
	public void copyTableOnly(Record from, Record to, String prefix) {
		if (from == null || to == null) return;

		for (String fieldName : fieldsType.keySet()) {
			String destFieldName = (prefix != null ? prefix : "") + fieldName;
			Integer fieldType = fieldsType.get(fieldName);
			if (fieldType == DS_TYPE_TEXT) {
				to.setAttribute(destFieldName, from.getAttributeAsString(fieldName));
			} else if (fieldType == DS_TYPE_INT) {
				if (from.getAttributeAsString(fieldName) != null) {
					to.setAttribute(destFieldName, from.getAttributeAsInt(fieldName));
				}
			} else if (fieldType == DS_TYPE_DATE) {
				if (from.getAttributeAsString(fieldName) != null) {
					to.setAttribute(destFieldName, from.getAttributeAsDate(fieldName));
				}
			} else if (fieldType == DS_TYPE_DOUBLE) {
				if (from.getAttributeAsString(fieldName) != null) {
					to.setAttribute(destFieldName, from.getAttributeAsDouble(fieldName));
				}
			} else if (fieldType == DS_TYPE_BOOLEAN) {
				if (from.getAttributeAsString(fieldName) != null) {
					to.setAttribute(destFieldName, from.getAttributeAsBoolean(fieldName));
				}
			} else {
				if (CxfClientLog.isLogEnabled()) CxfClientLog.logError("CXGwtRpcDataSource.copyTableValues !!!! Unknown type " + fieldType);
			}
		}
	}

	/**
	 * Copies one attribute between records, converted by the type of fromField in allFields, which
	 * also covers linked fields; an unregistered field is copied as text, and a null value writes
	 * null.
	 */
	public void copyValue(Record fromRecord, String fromField, Record toRecord, String toField) {
		DataSourceField theField = allFields.get(fromField);

		if (theField == null) {
			toRecord.setAttribute(toField, fromRecord.getAttributeAsString(fromField));
			return;
		} else if (fromRecord.getAttributeAsString(fromField) == null) {
			toRecord.setAttribute(toField, (String) null);
		} else if (theField.getType() == FieldType.TEXT) {
			toRecord.setAttribute(toField, fromRecord.getAttributeAsString(fromField));
		} else if (theField.getType() == FieldType.INTEGER) {
			toRecord.setAttribute(toField, fromRecord.getAttributeAsInt(fromField));
		} else if (theField.getType() == FieldType.FLOAT) {
			toRecord.setAttribute(toField, fromRecord.getAttributeAsDouble(fromField));
		} else if (theField.getType() == FieldType.DATE || theField.getType() == FieldType.DATETIME) {
			toRecord.setAttribute(toField, fromRecord.getAttributeAsDate(fromField));
		} else if (theField.getType() == FieldType.BOOLEAN) {
			toRecord.setAttribute(toField, fromRecord.getAttributeAsBoolean(fromField));
		} else {
			toRecord.setAttribute(toField, fromRecord.getAttributeAsString(fromField));
		}
	}

	/**
	 * Copies one value into the form, typed by fromField's definition or, failing that, toField's.
	 * With neither, a "_CA_" name is typed from its custom attribute, dates passing through
	 * validateDate or validateDateTime; anything else is copied as text. Any null argument makes
	 * it do nothing.
	 */
	public void copyValue(Record fromRecord, String fromField, ValuesManager vm, String toField) {
		if (fromRecord == null || fromField == null || toField == null || vm == null) {
			return;
		}

		DataSourceField theField = allFields.get(fromField);
		if (theField == null) {
			theField = allFields.get(toField);

		}

		if (theField == null) {
			if (fromField.startsWith("_CA_")) {
				CxsCustomAttributeInfo customAttributeInfo = customAttributeGetInfo(fromField);
				if (customAttributeInfo != null) {
					if (CxfSharedUtils.DataType.STRING.equals(customAttributeInfo.getType())) {
						vm.setValue(toField, fromRecord.getAttributeAsString(fromField));
					} else if (CxfSharedUtils.DataType.INTEGER.equals(customAttributeInfo.getType())) {
						vm.setValue(toField, fromRecord.getAttributeAsInt(fromField).intValue());
					} else if (CxfSharedUtils.DataType.DOUBLE.equals(customAttributeInfo.getType())) {
						vm.setValue(toField, fromRecord.getAttributeAsDouble(fromField).doubleValue());
					} else if (CxfSharedUtils.DataType.DATE.equals(customAttributeInfo.getType())) {
						vm.setValue(toField, validateDate(fromRecord.getAttributeAsDate(fromField)));
					} else if (CxfSharedUtils.DataType.DATETIME.equals(customAttributeInfo.getType())) {
						vm.setValue(toField, validateDateTime(fromRecord.getAttributeAsDate(fromField)));
					} else if (CxfSharedUtils.DataType.FILE.equals(customAttributeInfo.getType())) {
						vm.setValue(toField, fromRecord.getAttributeAsInt(fromField).intValue());
					} else {
						vm.setValue(toField, fromRecord.getAttributeAsString(fromField));
					}
					return;
				}
			}
			vm.setValue(toField, fromRecord.getAttributeAsString(fromField));
			return;
		} else if (fromRecord.getAttributeAsString(fromField) == null) {
			vm.setValue(toField, (String) null);
		} else if (theField.getType() == FieldType.TEXT) {
			vm.setValue(toField, fromRecord.getAttributeAsString(fromField));
		} else if (theField.getType() == FieldType.INTEGER) {
			vm.setValue(toField, fromRecord.getAttributeAsInt(fromField).intValue());
		} else if (theField.getType() == FieldType.FLOAT) {
			vm.setValue(toField, fromRecord.getAttributeAsDouble(fromField).doubleValue());
		} else if (theField.getType() == FieldType.DATE || theField.getType() == FieldType.DATETIME) {
			vm.setValue(toField, fromRecord.getAttributeAsDate(fromField));
		} else if (theField.getType() == FieldType.BOOLEAN) {
			vm.setValue(toField, fromRecord.getAttributeAsBoolean(fromField).booleanValue());
		} else {
			vm.setValue(toField, fromRecord.getAttributeAsString(fromField));
		}
	}

	/**
	 * Parses text into the record by toField's type with Integer.parseInt, Double.parseDouble,
	 * DateUtil.parseInput or Boolean.parseBoolean; a malformed number throws
	 * NumberFormatException, and a null value or unknown field does nothing.
	 */
	public void copyValue(String strValue, Record toRecord, String toField) {
		if (toField == null || strValue == null) return;

		DataSourceField theField = getField(toField);
		if (theField == null) {
			return;
		} else if (theField.getType() == FieldType.TEXT) {
			toRecord.setAttribute(toField, strValue);
		} else if (theField.getType() == FieldType.INTEGER) {
			toRecord.setAttribute(toField, Integer.parseInt(strValue));
		} else if (theField.getType() == FieldType.FLOAT) {
			toRecord.setAttribute(toField, Double.parseDouble(strValue));
		} else if (theField.getType() == FieldType.DATE || theField.getType() == FieldType.DATETIME) {
			toRecord.setAttribute(toField, DateUtil.parseInput(strValue));
		} else if (theField.getType() == FieldType.BOOLEAN) {
			toRecord.setAttribute(toField, Boolean.parseBoolean(strValue));
		} else {
			toRecord.setAttribute(toField, strValue);
		}
	}

	/**
	 * Fills the holder's dynamic values from a record. When the record carries a "__CA_" map of
	 * name to type code, as the other copyDynamicValues writes, each listed name is copied by its
	 * code; otherwise the custom attribute definitions from CxfSkinMap give the "_CA_<id>" names
	 * and types. A new CxuDynamicValuesInfo replaces the holder's values, except when the second
	 * path finds no definitions.
	 */
	public void copyDynamicValues(Record from, IHasDynamicValues to) {
		if (from.getAttribute("__CA_") != null) {
			// Local map of type codes held as text, shadowing the field fieldsType.
			Map<String, String> fieldsType = from.getAttributeAsMap("__CA_");
			to.setDynamicValues(new CxuDynamicValuesInfo());
			for (String fieldName : fieldsType.keySet()) {
				Integer dataType = Integer.valueOf(fieldsType.get(fieldName));
				if (CxfSharedUtils.DataType.STRING.equals(dataType)) {
					to.getDynamicValues().set(fieldName, from.getAttributeAsString(fieldName));
				} else if (CxfSharedUtils.DataType.INTEGER.equals(dataType)) {
					try {
						to.getDynamicValues().set(fieldName, from.getAttributeAsInt(fieldName));
					} catch (Exception e) {
						// The value may be held as a boolean (checkbox)
						to.getDynamicValues().set(fieldName, Integer.valueOf(from.getAttributeAsBoolean(fieldName).booleanValue() ? 1 : 0));
					}
				} else if (CxfSharedUtils.DataType.DOUBLE.equals(dataType)) {
					to.getDynamicValues().set(fieldName, from.getAttributeAsDouble(fieldName));
				} else if (CxfSharedUtils.DataType.DATE.equals(dataType)) {
					to.getDynamicValues().set(fieldName, validateDate(from.getAttributeAsDate(fieldName)));
				} else if (CxfSharedUtils.DataType.DATETIME.equals(dataType)) {
					to.getDynamicValues().set(fieldName, validateDateTime(from.getAttributeAsDate(fieldName)));
				} else if (CxfSharedUtils.DataType.FILE.equals(dataType)) {
					// A FILE value that cannot be read as an int is left unset instead of failing
					// the copy.
					try {
						to.getDynamicValues().set(fieldName, from.getAttributeAsInt(fieldName));
					} catch (Exception e) {
					}
				}
			}
		} else {
			List<CxsCustomAttributeInfo> customAttributes = CxfSkinMap.getCustomAttributes(getCxObjectName());
			if (customAttributes == null || customAttributes.isEmpty()) {
				return;
			}
			to.setDynamicValues(new CxuDynamicValuesInfo());
			for (CxsCustomAttributeInfo customAttribute : customAttributes) {
				Integer dataType = customAttribute.getType();
				String fieldName = "_CA_" + customAttribute.getId();
				if (CxfSharedUtils.DataType.STRING.equals(dataType)) {
					to.getDynamicValues().set(fieldName, from.getAttributeAsString(fieldName));
				} else if (CxfSharedUtils.DataType.INTEGER.equals(dataType)) {
					to.getDynamicValues().set(fieldName, from.getAttributeAsInt(fieldName));
				} else if (CxfSharedUtils.DataType.DOUBLE.equals(dataType)) {
					to.getDynamicValues().set(fieldName, from.getAttributeAsDouble(fieldName));
				} else if (CxfSharedUtils.DataType.DATE.equals(dataType)) {
					to.getDynamicValues().set(fieldName, validateDate(from.getAttributeAsDate(fieldName)));
				} else if (CxfSharedUtils.DataType.DATETIME.equals(dataType)) {
					to.getDynamicValues().set(fieldName, validateDateTime(from.getAttributeAsDate(fieldName)));
				} else if (CxfSharedUtils.DataType.FILE.equals(dataType)) {
					to.getDynamicValues().set(fieldName, from.getAttributeAsInt(fieldName));
				}
			}
		}
	}

	/**
	 * Writes each dynamic value to the record, then stores under "__CA_" a type map to which this
	 * object's custom attribute definitions add or override "_CA_<id>" entries, so the other
	 * copyDynamicValues can read types back. Nothing is written when the holder has no dynamic
	 * values.
	 */
	public void copyDynamicValues(IHasDynamicValues from, Record to) {
		if(from.getDynamicValues() != null) {
			for (String fieldName : from.getDynamicValues().getFieldNames()) {
				to.setAttribute(fieldName, from.getDynamicValues().get(fieldName));
			}
			Map<String, String> typeMap = from.getDynamicValues().getTypeMap();

			List<CxsCustomAttributeInfo> customAttributes = CxfSkinMap.getCustomAttributes(getCxObjectName());
			if (customAttributes != null && !customAttributes.isEmpty()) {
				if (typeMap == null) typeMap = new HashMap<String, String>();
				for (CxsCustomAttributeInfo customAttributeInfo : customAttributes) {
					String fieldName = "_CA_" + customAttributeInfo.getId();
					typeMap.put(fieldName, String.valueOf(customAttributeInfo.getType()));
				}
			}
			to.setAttribute("__CA_", typeMap);
		}
	}

	/**
	 * One SmartGWT field per custom attribute of this object, named "_CA_<id>" and titled by
	 * translation with the attribute name as default; types without a branch are skipped, and null
	 * is returned when none are defined.
	 */
	public List<DataSourceField> getCustomAttributesAsDSFields() {
		List<CxsCustomAttributeInfo> customAttributes = CxfSkinMap.getCustomAttributes(getCxObjectName());
		if (customAttributes == null || customAttributes.isEmpty()) {
			return null;
		}
		List<DataSourceField> dynamicDSFields = new ArrayList<DataSourceField>();
		for (CxsCustomAttributeInfo customAttributeInfo : customAttributes) {

			DataSourceField dsField = null;

			Integer dataType = customAttributeInfo.getType();
			String attrId = "_CA_" + customAttributeInfo.getId();
			String attrTitle = CxfTraductClient.getKeyWithDefaultValue(customAttributeInfo.getAsKey(), customAttributeInfo.getNom());

			if (CxfSharedUtils.DataType.STRING.equals(dataType)) {
				dsField = new DataSourceTextField(attrId, attrTitle);
				LinkedHashMap<String, String> valuesMap = CxfValidatorsDS.getValuesAsMap(customAttributeInfo.getValidator());
				if(valuesMap != null) {
					// For text attributes the value list's labels become the allowed values
					// themselves, so the stored value is the label; integer attributes below keep
					// the key-to-label map.
					dsField.setValueMap(valuesMap.values().toArray(new String[]{}));
				}
				// Text, integer and file attributes use the editor CXCaracteristicsSection builds
				// for the attribute, 150 wide.
				FormItem editorType = CXCaracteristicsSection.createCustomItem(attrId, attrTitle, customAttributeInfo, 0, true);
				editorType.setWidth(150);
				dsField.setEditorProperties(editorType);
			} else if (CxfSharedUtils.DataType.INTEGER.equals(dataType)) {
				dsField = new DataSourceIntegerField(attrId, attrTitle);
				LinkedHashMap<String, String> valuesMap = CxfValidatorsDS.getValuesAsMap(customAttributeInfo.getValidator());
				if(valuesMap != null) {
					dsField.setValueMap(valuesMap);
				}
				FormItem editorType = CXCaracteristicsSection.createCustomItem(attrId, attrTitle, customAttributeInfo, 0, true);
				editorType.setWidth(150);
				dsField.setEditorProperties(editorType);
			} else if (CxfSharedUtils.DataType.DOUBLE.equals(dataType)) {
				dsField = new CXDataSourceDoubleField(attrId, attrTitle);
				dsField.setDecimalPad(customAttributeInfo.getDecimals());
			} else if (CxfSharedUtils.DataType.DATE.equals(dataType)) {
				dsField = new CXDataSourceDateField(attrId, attrTitle);
			} else if (CxfSharedUtils.DataType.DATETIME.equals(dataType)) {
				dsField = new CXDataSourceDateTimeField(attrId, attrTitle);
			} else if (CxfSharedUtils.DataType.FILE.equals(dataType)) {
				dsField = new DataSourceIntegerField(attrId, attrTitle);
				FormItem editorType = CXCaracteristicsSection.createCustomItem(attrId, attrTitle, customAttributeInfo, 0, true);
				editorType.setWidth(150);
				dsField.setEditorProperties(editorType);
			}
			if (dsField != null) {
				dynamicDSFields.add(dsField);
			}
		}
		return dynamicDSFields;
	}

	/**
	 * Same attributes as list columns, each hidden and read-only; an integer attribute with visual
	 * component "checkbox" and no value list becomes a checkbox column.
	 */
	public List<ListGridField> getCustomAttributesAsListGridFields() {
		List<CxsCustomAttributeInfo> customAttributes = CxfSkinMap.getCustomAttributes(getCxObjectName());
		if (customAttributes == null || customAttributes.isEmpty()) {
			return null;
		}
		List<ListGridField> dynamicDSFields = new ArrayList<ListGridField>();
		for (CxsCustomAttributeInfo customAttributeInfo : customAttributes) {

			ListGridField newDSField = null;

			Integer dataType = customAttributeInfo.getType();
			String attrId = "_CA_" + customAttributeInfo.getId();
			String attrTitle = CxfTraductClient.getKeyWithDefaultValue(customAttributeInfo.getAsKey(), customAttributeInfo.getNom());

			if (CxfSharedUtils.DataType.STRING.equals(dataType)) {
				newDSField = new CXTextListField(attrId, attrTitle);
				LinkedHashMap<String, String> valuesMap = CxfValidatorsDS.getValuesAsMap(customAttributeInfo.getValidator());
				if(valuesMap != null) {
					newDSField.setValueMap(valuesMap.values().toArray(new String[]{}));
				}
			} else if (CxfSharedUtils.DataType.INTEGER.equals(dataType)) {
				if ("checkbox".equals(customAttributeInfo.getVisualComponent()) && CxfValidatorsDS.getValuesAsMap(customAttributeInfo.getValidator()) == null) {
					newDSField = new CXCheckboxListField(attrId, attrTitle);
				} else {
					newDSField = new CXIntegerListField(attrId, attrTitle);
					LinkedHashMap<String, String> valuesMap = CxfValidatorsDS.getValuesAsMap(customAttributeInfo.getValidator());
					if(valuesMap != null) {
						newDSField.setValueMap(valuesMap);
					}
				}
			} else if (CxfSharedUtils.DataType.DOUBLE.equals(dataType)) {
				newDSField = new CXDoubleListField(attrId, attrTitle);
				newDSField.setDecimalPad(customAttributeInfo.getDecimals());
			} else if (CxfSharedUtils.DataType.DATE.equals(dataType)) {
				newDSField = new CXDateListField(attrId, attrTitle);
			} else if (CxfSharedUtils.DataType.DATETIME.equals(dataType)) {
				newDSField = new CXDateTimeListField(attrId, attrTitle);
			} else if (CxfSharedUtils.DataType.FILE.equals(dataType)) {
				newDSField = new CXIntegerListField(attrId, attrTitle);
			}
			if (newDSField != null) {
			    newDSField.setCanEdit(false);
			    newDSField.setHidden(true);
				dynamicDSFields.add(newDSField);
			}
		}
		return dynamicDSFields;
	}

	/**
	 * Names of all described tables; dbTablesMap must be set.
	 */
	protected Set<String> getAllTableDescNames() {
		return dbTablesMap.keySet();
	}

	/**
	 * Modules text of a table description, null when the table is unknown or the text is blank.
	 */
	public static String getModulesForDbTable(String objName) {
		CxuTableDescInfo tableDesc = dbTablesMap.get(objName);
		if(tableDesc == null) {
			return null;
		}
		if(tableDesc.getModules() == null || tableDesc.getModules().trim().length() == 0) {
			return null;
		}
		return dbTablesMap.get(objName).getModules();
	}

	public static Map<String, DataSourceField> generateAllFieldsMap(String objName) {
		return generateSelFieldsMap(objName, null);
	}

	/**
	 * Builds fields from a table description, keyed by "<objectPrefix>_<column>" and limited to
	 * names in fields unless it is null. Key columns become hidden integer or text keys; others
	 * pick a field class from data type, visual component and validators; value maps and hidden or
	 * required flags then follow the description. An unknown table gives an empty map; an unknown
	 * type throws RuntimeException.
	 */
	public static Map<String, DataSourceField> generateSelFieldsMap(String objName, List<String> fields) {
		Map<String, DataSourceField> result = new HashMap<String, DataSourceField>();
		String prefix = CxfSharedUtils.getPrefixForObject(objName)+PREFIX_SEPARATOR;
		CxuTableDescInfo cxuTableDescInfo = dbTablesMap.get(objName);
		if(cxuTableDescInfo == null) return result;

		for(CxuTableFieldDescInfo fieldDescInfo : cxuTableDescInfo.getFields()) {
			String fieldId = prefix+fieldDescInfo.getName();

			// fields holds full names with prefix, not bare column names.
			if(fields == null || fields.contains(fieldId)) {
				List<Validator> validators = new ArrayList<Validator>();

				DataSourceField field = null;

				if (fieldDescInfo.getPrimaryKey()) {
					if (CxfSharedUtils.DataType.INTEGER.equals(fieldDescInfo.getType())) {
						field = new DataSourceIntegerField(fieldId);
					} else {
						field = new DataSourceTextField(fieldId);
					}
					field.setPrimaryKey(true);
					field.setHidden(true);
				} else if (CxfSharedUtils.DataType.INTEGER.equals(fieldDescInfo.getType())) {
					if("checkbox".equals(fieldDescInfo.getVisualComponent())) {
						field = new DataSourceBooleanField(fieldId);
					} else {
						// "integer" component, or no component and no value map, gives
						// CXDataSourceIntegerField; otherwise, e.g. a column with a value map, a
						// plain DataSourceIntegerField.
						if ("integer".equals(fieldDescInfo.getVisualComponent())) {
							field = new CXDataSourceIntegerField(fieldId);
						} else if (fieldDescInfo.getVisualComponent() == null && !fieldDescInfo.getValueMap()) {
							field = new CXDataSourceIntegerField(fieldId);
						} else {
							field = new DataSourceIntegerField(fieldId);
						}
						// A rangeCheck validator replaces the field's validators with one min/max
						// integer validator.
						if (fieldDescInfo.containsValidator("rangeCheck")) {
							CxuTableFieldValidatorDescInfo rangeCheckValidator = fieldDescInfo.getValidator("rangeCheck");
							field.setValidators(new Validator[] {CXValidatorInteger.getInstance(rangeCheckValidator.getMinValue(), rangeCheckValidator.getMaxValue())});
						}
					}
				} else if (CxfSharedUtils.DataType.STRING.equals(fieldDescInfo.getType())) {
					// Text columns test the visual component first, then validators in this order,
					// and the first match wins: a column with both "email" and "pattern"
					// validators gets an email field.
					if("email".equals(fieldDescInfo.getVisualComponent())) {
						field = new CXDataSourceEmailField(fieldId);
					} else if("http".equals(fieldDescInfo.getVisualComponent())) {
						field = new CXDataSourceHttpField(fieldId);
					} else if("password".equals(fieldDescInfo.getVisualComponent())) {
						field = new CXDataSourcePasswordField(fieldId);
					}
					else if(fieldDescInfo.getValidators() == null || fieldDescInfo.getValidators().isEmpty()) {
						field = new CXDataSourceTextField(fieldId, fieldDescInfo.isUppercase());
					}
					else if (fieldDescInfo.containsValidator("email")) {
						field = new CXDataSourceEmailField(fieldId);
					} else if (fieldDescInfo.containsValidator("http")) {
						field = new CXDataSourceHttpField(fieldId);
					} else if (fieldDescInfo.containsValidator("fieldName")) {
						field = new CXDataSourceTextPatternField(fieldId, "^[a-zA-Z]([a-zA-Z0-9_])*$", fieldDescInfo.isUppercase());
					} else if (fieldDescInfo.containsValidator("logonID")) {
						field = new CXDataSourceTextPatternField(fieldId, "^[a-zA-Z]([a-zA-Z0-9_\\-@.!])*$", fieldDescInfo.isUppercase());
					} else if (fieldDescInfo.containsValidator("pattern")) {
						field = new CXDataSourceTextPatternField(fieldId, fieldDescInfo.getValidator("pattern").getValue(), fieldDescInfo.isUppercase());
					} else if (fieldDescInfo.containsValidator("phone")) {
						field = new CXDataSourcePhoneField(fieldId);
					} else {
						field = new CXDataSourceTextField(fieldId, fieldDescInfo.isUppercase());
					}
				} else if (CxfSharedUtils.DataType.DOUBLE.equals(fieldDescInfo.getType())) {
					field = new CXDataSourceDoubleField(fieldId);
					field.setDecimalPad(fieldDescInfo.getDecimals());
					if (fieldDescInfo.containsValidator("rangeCheck")) {
						CxuTableFieldValidatorDescInfo rangeCheckValidator = fieldDescInfo.getValidator("rangeCheck");
						field.setValidators(new Validator[] {CXValidatorDouble.getInstance(rangeCheckValidator.getMinValue(), rangeCheckValidator.getMaxValue())});
					}
				} else if (CxfSharedUtils.DataType.DATE.equals(fieldDescInfo.getType())) {
					field = new CXDataSourceDateField(fieldId);
				} else if (CxfSharedUtils.DataType.DATETIME.equals(fieldDescInfo.getType())) {
					field = new CXDataSourceDateTimeField(fieldId);
				} else if (CxfSharedUtils.DataType.IMAGE.equals(fieldDescInfo.getType())) {
					field = new DataSourceTextField(fieldId);
				} else if (CxfSharedUtils.DataType.FILE.equals(fieldDescInfo.getType())) {
					field = new DataSourceIntegerField(fieldId);
				} else {
					throw new RuntimeException("[CxfGwtRpcDataSource] Unknown type: "+fieldDescInfo.getType());
				}
				// A translated value map under "<objName>.<column>" takes precedence over a "list"
				// validator. For list "a, b" a text column gets {"a":"a","b":"b"}, any other type
				// {"0":"a","1":"b"}, so the stored value is the position.
				if (fieldDescInfo.getValueMap()) {
					field.setValueMap(CxfTraductClient.getValueMap(objName+"."+fieldDescInfo.getName()));

				} else if (fieldDescInfo.getValidators() != null && fieldDescInfo.containsValidator("list")) {
					CxuTableFieldValidatorDescInfo valuesListValidator = fieldDescInfo.getValidator("list");
					String[] values = valuesListValidator.getValue().split(",");

					LinkedHashMap<String, String> valuesMap = new LinkedHashMap<String, String>();
					if (CxfSharedUtils.DataType.STRING.equals(fieldDescInfo.getType())) {
						for (int i=0; i<values.length; ++i) {
							valuesMap.put(values[i].trim(), values[i].trim());
						}
					} else {
						for (int i=0; i<values.length; ++i) {
							valuesMap.put(String.valueOf(i), values[i].trim());
						}
					}
					field.setValueMap(valuesMap);
				}

				/* Gestion des champs cachés ou rendus obligatoires
				 */
				if (fieldDescInfo.getViewInSaisie() == 0 && fieldDescInfo.getViewInSearch() == 0) {
					field.setHidden(true);
				} else if (!fieldDescInfo.getPrimaryKey() && fieldDescInfo.getRequired() == 1 && fieldDescInfo.getFormula() == null) {
					field.setRequired(true);
				}

				if (validators.size() > 0) {
					field.setValidators(validators.toArray(new Validator[validators.size()]));
				}

				result.put(field.getName(), field);
			}
		}
		return result;
	}

	/**
	 * Field for a property path via propertyToFieldName; null when no field has that name.
	 */
	protected DataSourceField getFieldForProperty(String property) {
		String fieldName = propertyToFieldName(property);
		return getField(fieldName);
	}

	/**
	 * Rebuilds a criterion tree, replacing a value "${P:<property>}" or "${PROPERTY:<property>}"
	 * with the form's current value of that property's field while keeping field name and
	 * operator. Composite criteria are rebuilt recursively with the same operator, a composite
	 * without sub-criteria gives null, and any other criterion is returned as AdvancedCriteria
	 * unchanged.
	 */
	public AdvancedCriteria transformCriteriaWithVMValues(Criterion criteria, ValuesManager vm) {
		if (criteria.getFieldName() == null) {
			Criterion[] listCriterias = criteria.getCriteria();
			if (listCriterias == null) {
				return null;
			}
			Criterion[] newCriterias = new Criterion[listCriterias.length];
			for(int i = 0; i < listCriterias.length; ++i) {
				newCriterias[i] = transformCriteriaWithVMValues(listCriterias[i], vm);
			}
			return new AdvancedCriteria(criteria.getOperator(), newCriterias);
		}

		String valueAsString = criteria.getValueAsString();

		if (valueAsString != null && valueAsString.startsWith("${") && valueAsString.endsWith("}")) {
			// Normalises the long form, e.g. "${PROPERTY:name}" becomes "${P:name}", then "name"
			// once the braces and "P:" are removed.
			valueAsString = CxfClientUtils.replace(valueAsString, "${PROPERTY:", "${P:");
			valueAsString = valueAsString.substring(2, valueAsString.length() - 1);
			if (valueAsString.startsWith("P:")) {
				valueAsString = valueAsString.substring("P:".length());
			}
			DataSourceField theField = getFieldForProperty(valueAsString);
			if (theField != null) {
				String fieldName = theField.getName();
				if (theField.getType() == FieldType.TEXT) {
					return new AdvancedCriteria(criteria.getFieldName(), criteria.getOperator(), vm.getValueAsString(fieldName));
				} else if (theField.getType() == FieldType.INTEGER) {
					return new AdvancedCriteria(criteria.getFieldName(), criteria.getOperator(), (Integer) vm.getValue(fieldName));
				} else if (theField.getType() == FieldType.DATE || theField.getType() == FieldType.DATETIME) {
					return new AdvancedCriteria(criteria.getFieldName(), criteria.getOperator(), (Date) vm.getValue(fieldName));
				} else if (theField.getType() == FieldType.FLOAT) {
					return new AdvancedCriteria(criteria.getFieldName(), criteria.getOperator(), (Float) vm.getValue(fieldName));
				} else if (theField.getType() == FieldType.BOOLEAN) {
					// Booleans are sent as 1 or 0 integers.
					return new AdvancedCriteria(criteria.getFieldName(), criteria.getOperator(), Integer.valueOf(((Boolean)vm.getValue(fieldName)) ? 1 : 0));
				}
			}
		}
		if (criteria.isAdvanced()) {
			return (AdvancedCriteria) criteria;
		} else {
			return new AdvancedCriteria(criteria);
		}
	}

	/**
	 * Flattens SmartGWT criteria into server criteria and separators. Advanced criteria with
	 * sub-criteria go through generateFilter; a single criterion with an operator gives one entry;
	 * plain simple criteria give one entry per key, matched with simpleCriteriaMatch ("equals" by
	 * default) and joined by AND. Null criteria give an empty list.
	 */
	public List<CxfCriteriaInfo> transformCriteriaForServer(Criteria criteria, String simpleCriteriaMatch) {
		if (simpleCriteriaMatch == null) {
			simpleCriteriaMatch = "equals";
		}

		List<CxfCriteriaInfo> filter = new ArrayList<CxfCriteriaInfo>();

		if (criteria != null) {
			Map<String, Object> criterias = criteria.getValues();

			// A "_constructor" of "AdvancedCriteria" or a "criteria" key marks advanced criteria.
			if ("AdvancedCriteria".equalsIgnoreCase((String)criterias.get("_constructor")) || criterias.containsKey("criteria")) {
				if (criterias.containsKey("criteria")) {
					generateFilter(criterias, filter);

				} else if (criterias.get("operator") != null) {

					Object value = criterias.get("value");
					String fieldName = (String) criterias.get("fieldName");

					filter.add(createCriteria(fieldName, ((String)criterias.get("operator")), value));
				}
			} else {
				if (!criterias.containsKey("operator")) {
					boolean bAddOperator = false;
					for (String key : criterias.keySet()) {
						Object fieldValue = criterias.get(key);
						// Null values give a criterion with a null value; values that are neither
						// null, String nor Integer are skipped, and no AND is added for them.
						if (fieldValue == null) {

							if (bAddOperator) {
								filter.add(CxfCriteriaInfo.AND);
							} else {
								bAddOperator = true;
							}
							filter.add(createCriteria(key, simpleCriteriaMatch, (String)fieldValue));

						} else if (fieldValue instanceof String) {

							if (bAddOperator) {
								filter.add(CxfCriteriaInfo.AND);
							} else {
								bAddOperator = true;
							}
							filter.add(createCriteria(key, simpleCriteriaMatch, (String)fieldValue));

						} else if (fieldValue instanceof Integer) {

							if (bAddOperator) {
								filter.add(CxfCriteriaInfo.AND);
							} else {
								bAddOperator = true;
							}
							filter.add(createCriteria(key, simpleCriteriaMatch, (Integer)fieldValue));
						}
					}
				} else {
					Object value = criterias.get("value");
					String fieldName = (String) criterias.get("fieldName");

					filter.add(createCriteria(fieldName, ((String)criterias.get("operator")), value));
				}
			}
		}
		return filter;
	}

	/**
	 * Appends one criteria group to filter as "(", sub-entries separated by the group's operator,
	 * ")"; nested groups are built in their own list and added only when non-empty. NOT becomes
	 * NOT followed by a bracketed group joined by OR, the shape transformFilterForClient reads
	 * back.
	 */
	private void generateFilter(Map<String, Object> criterias, List<CxfCriteriaInfo> filter) {
		String operator = (String) criterias.get("operator");
		boolean bAddOperator = false;

		@SuppressWarnings("unchecked")
		List<Map<String, Object>> criteriaList = (List<Map<String, Object>>) criterias.get("criteria");

		if (criteriaList != null && criteriaList.size() > 0) {

            if (OperatorId.NOT.toString().equalsIgnoreCase(operator)) {
                operator = OperatorId.OR.toString();
                filter.add(CxfCriteriaInfo.NOT);
            }

			filter.add(CxfCriteriaInfo.OPEN_BRACKET);
			boolean isDateBetween = false;
			// Two criteria on the same field joined by "and" are read as a range. For a date or
			// datetime field, or when either value's text contains "RelativeDate", they are written
			// as a pair with their own operators inside the brackets and the generic loop below is skipped.
			if (criteriaList.size() == 2 && "and".equalsIgnoreCase(operator) &&
			    criteriaList.get(0).containsKey("fieldName") &&
			    criteriaList.get(1).containsKey("fieldName") &&
			    criteriaList.get(0).get("fieldName").equals(criteriaList.get(1).get("fieldName"))) {
                String fieldName = (String) criteriaList.get(0).get("fieldName");
                Object valueStart = criteriaList.get(0).get("value");
                Object valueEnd = criteriaList.get(1).get("value");
			    DataSourceField dsField = getField(fieldName);
			    if (dsField != null && (dsField.getType() == FieldType.DATE || dsField.getType() == FieldType.DATETIME)) {
	                filter.add(createCriteria(fieldName, (String) criteriaList.get(0).get("operator"), valueStart));
	                filter.add(new CxfCriteriaInfo("and"));
	                filter.add(createCriteria(fieldName, (String) criteriaList.get(1).get("operator"), valueEnd));
	                isDateBetween = true;
			    }
			    else if ((valueStart != null && valueStart.toString().contains("RelativeDate") ||
		             valueEnd != null && valueEnd.toString().contains("RelativeDate"))) {
	                filter.add(createCriteria(fieldName, (String) criteriaList.get(0).get("operator"), valueStart));
	                filter.add(new CxfCriteriaInfo("and"));
	                filter.add(createCriteria(fieldName, (String) criteriaList.get(1).get("operator"), valueEnd));
                    isDateBetween = true;
			    }
			}

			if (!isDateBetween) {
    			for (Map<String, Object> critValues : criteriaList) {
    				if (critValues.containsKey("criteria") || critValues.containsKey("fieldName")) {
    					if (bAddOperator) {
    						filter.add(new CxfCriteriaInfo(operator));
    					}

    					if (critValues.containsKey("criteria")) {
    						List<CxfCriteriaInfo> innerFilter = new ArrayList<CxfCriteriaInfo>();
    						generateFilter(critValues, innerFilter);

    						if (innerFilter.size() > 0) {
    							filter.addAll(innerFilter);
    							bAddOperator = true;
    						}
    					} else {
    						String fieldName = (String) critValues.get("fieldName");
    						String criteriaOperator = (String) critValues.get("operator");

                            // BETWEEN becomes greater-than and less-than, BETWEEN_INCLUSIVE
                            // greater-or-equal and less-or-equal, joined by "and" on the same
                            // field.
                            if (criteriaOperator.equalsIgnoreCase(OperatorId.BETWEEN.getValue())) {
                                Object valueStart = critValues.get("start");
                                Object valueEnd = critValues.get("end");
                                filter.add(createCriteria(fieldName, OperatorId.GREATER_THAN.getValue(), valueStart));
                                filter.add(new CxfCriteriaInfo("and"));
                                filter.add(createCriteria(fieldName, OperatorId.LESS_THAN.getValue(), valueEnd));
                            }
                            else if (criteriaOperator.equalsIgnoreCase(OperatorId.BETWEEN_INCLUSIVE.getValue())) {
                                Object valueStart = critValues.get("start");
                                Object valueEnd = critValues.get("end");
                                filter.add(createCriteria(fieldName, OperatorId.GREATER_OR_EQUAL.getValue(), valueStart));
                                filter.add(new CxfCriteriaInfo("and"));
                                filter.add(createCriteria(fieldName, OperatorId.LESS_OR_EQUAL.getValue(), valueEnd));
                            }
                            else {
        						Object value = critValues.get("value");
        						filter.add(createCriteria(fieldName, criteriaOperator, value));
                            }

    						bAddOperator = true;
    					}
    				}
    			}
			}
			filter.add(CxfCriteriaInfo.CLOSE_BRACKET);
		}
		// Exactly three entries means "(", one entry, ")"; removing index 0 and then index 1, the
		// former third entry, turns [(, a, )] into [a].
		if (filter.size() == 3) {
			filter.remove(0);
			filter.remove(1);
		}
	}

	/**
	 * Builds one server criterion: the field name becomes a property and the value is converted by
	 * the field's type. Operators ending in "Field" compare with another field, whose name is
	 * converted too. Text-match operators on integer, float, date and boolean fields become
	 * equals. Fields this data source lacks are converted by the value's Java type.
	 */
	private CxfCriteriaInfo createCriteria(String fieldName, String operator, Object value) {

	    String property = fieldNameToProperty(fieldName);

		if (value == null) {
			return new CxfCriteriaInfo(property, operator, (String)null);
		} else if (operator.endsWith("Field")) {
			String strValue = String.valueOf(value);
			String fieldProperty = fieldNameToProperty(strValue);
			return new CxfCriteriaInfo(property, operator, fieldProperty);
		} else {
			DataSourceField dsField = getField(fieldName);
			if (dsField != null) {
				if (dsField.getType() == FieldType.TEXT) {
			        return new CxfCriteriaInfo(property, operator, String.valueOf(value));

			    } else if (dsField.getType() == FieldType.INTEGER) {
                    if (   operator.equalsIgnoreCase(OperatorId.STARTS_WITH.getValue()) || operator.equalsIgnoreCase(OperatorId.ISTARTS_WITH.getValue())
                        || operator.equalsIgnoreCase(OperatorId.CONTAINS.getValue())    || operator.equalsIgnoreCase(OperatorId.ICONTAINS.getValue())){

                        operator = OperatorId.EQUALS.getValue();
                    }

                    if (value instanceof String) {
                        String strValue = ((String) value).trim();

                        // Text "null" gives a null-valued criterion, text containing "${" stays a
                        // placeholder, and other text that is no integer also gives a null value
                        // instead of an error.
                        if ("null".equals(value)) {
                            return new CxfCriteriaInfo(property, operator, (String)null);

                        } else if (strValue.contains("${")){
                        	return new CxfCriteriaInfo(property, operator, strValue);
                        } else {
                            try {
                                return new CxfCriteriaInfo(property, operator, Integer.valueOf(strValue));

                            } catch (Exception e) {
                                return new CxfCriteriaInfo(property, operator, (String)null);

                            }
                        }
                    }
                    else if (value instanceof Number) {
                        // Fractions are truncated by intValue, e.g. 2.9 gives 2.
                        return new CxfCriteriaInfo(property, operator, Integer.valueOf(((Number)value).intValue()));

                    }
                    else {
                        throw new RuntimeException("Criteria for integer field " + fieldName + " has no integer value");
                    }
			    } else if (dsField.getType() == FieldType.FLOAT) {
                    if (   operator.equalsIgnoreCase(OperatorId.STARTS_WITH.getValue()) || operator.equalsIgnoreCase(OperatorId.ISTARTS_WITH.getValue())
                        || operator.equalsIgnoreCase(OperatorId.CONTAINS.getValue())    || operator.equalsIgnoreCase(OperatorId.ICONTAINS.getValue())){

                        operator = OperatorId.EQUALS.getValue();
                    }

					if (value instanceof String) {
				        // Text goes through Double.valueOf, so malformed text throws
				        // NumberFormatException from here.
				        return new CxfCriteriaInfo(property, operator, Double.valueOf((String)value));

					}
					else if (value instanceof Number) {
                        return new CxfCriteriaInfo(property, operator, Double.valueOf(((Number)value).doubleValue()));

					}
                    else {
                        throw new RuntimeException("Criteria for double field " + fieldName + " has no double value");
                    }
			    } else if (dsField.getType() == FieldType.DATE || dsField.getType() == FieldType.DATETIME) {
                    if (   operator.equalsIgnoreCase(OperatorId.STARTS_WITH.getValue()) || operator.equalsIgnoreCase(OperatorId.ISTARTS_WITH.getValue())
                        || operator.equalsIgnoreCase(OperatorId.CONTAINS.getValue())    || operator.equalsIgnoreCase(OperatorId.ICONTAINS.getValue())){

                        operator = OperatorId.EQUALS.getValue();
                    }

			    	if (value instanceof Date) {
			    		if (dsField.getType() == FieldType.DATETIME) {
			    			return new CxfCriteriaInfo(property, operator, validateDateTime((Date)value));
			    		} else {
			    			return new CxfCriteriaInfo(property, operator, validateDate((Date)value));
			    		}
			    	} else if (value instanceof RelativeDate) {
						Criteria dateCriteria = new AdvancedCriteria();

						dateCriteria.setAttribute("fieldName", fieldName);
						dateCriteria.setAttribute("operator", operator);
						dateCriteria.setAttribute("value", (RelativeDate)value);
						dateCriteria = convertRelativeDates(dateCriteria);

						value = dateCriteria.getValues().get("value");

			    		if (dsField.getType() == FieldType.DATETIME) {
			    			return new CxfCriteriaInfo(property, operator, validateDateTime((Date)value));
			    		} else {
			    			return new CxfCriteriaInfo(property, operator, validateDate((Date)value));
			    		}
			    	}

			    	try{
			    		String strValue = String.valueOf(value);
			    		// Relative date in text form: the token after "value=" up to the next
			    		// comma or closing brace is taken, so "...value=X, rangePosition=end}"
			    		// yields X; a rangePosition makes the operator IENDS_WITH for "end", else
			    		// ISTARTS_WITH. Any failure in this block becomes a RuntimeException
			    		// naming the field.
			    		if (strValue.indexOf("RelativeDate") != -1) {
			    			String relativeValue = strValue.substring(strValue.indexOf("value=") + 6);

			    			if (relativeValue.indexOf(",") != -1) {
			    				relativeValue = relativeValue.substring(0, relativeValue.indexOf(","));
			    	        }
			    			else if (relativeValue.endsWith("}")) {
			    				relativeValue = relativeValue.substring(0, relativeValue.length() - 1);
			    			}

			    			if (strValue.indexOf("rangePosition") != -1) {
                                    operator = (strValue.indexOf("rangePosition=end") != -1 ? OperatorId.IENDS_WITH.toString() : OperatorId.ISTARTS_WITH.toString());
			    			}

							Criteria dateCriteria = new AdvancedCriteria();

							dateCriteria.setAttribute("fieldName", fieldName);
							dateCriteria.setAttribute("operator", operator);
							dateCriteria.setAttribute("value", new RelativeDate(relativeValue));
							dateCriteria = convertRelativeDates(dateCriteria);

							value = dateCriteria.getValues().get("value");
				    		if (dsField.getType() == FieldType.DATETIME) {
				    			return new CxfCriteriaInfo(property, operator, validateDateTime((Date)value));
				    		} else {
				    			return new CxfCriteriaInfo(property, operator, validateDate((Date)value));
				    		}
					    } else if (strValue.contains("${")){
				            return new CxfCriteriaInfo(property, operator, strValue);
			    		} else {
			        		// Other date text is parsed with DateUtil.parseInput.
			        		return new CxfCriteriaInfo(property, operator, DateUtil.parseInput(strValue));
			    		}
			    	}
			    	catch(Exception ee){
                        throw new RuntimeException("Criteria for date field " + fieldName + " has no date value");
			    	}
			    } else if (dsField.getType() == FieldType.BOOLEAN) {
                    if (   operator.equalsIgnoreCase(OperatorId.STARTS_WITH.getValue()) || operator.equalsIgnoreCase(OperatorId.ISTARTS_WITH.getValue())
                        || operator.equalsIgnoreCase(OperatorId.CONTAINS.getValue())    || operator.equalsIgnoreCase(OperatorId.ICONTAINS.getValue())){

                        operator = OperatorId.EQUALS.getValue();
                    }

					if (value instanceof String) {
				        return new CxfCriteriaInfo(property, operator, Integer.valueOf(Boolean.valueOf((String)value).booleanValue() ? 1 : 0));

					}
					else if (value instanceof Boolean) {
				        return new CxfCriteriaInfo(property, operator, Integer.valueOf(((Boolean)value).booleanValue() ? 1 : 0));

					}
                    else {
                        throw new RuntimeException("Criteria for boolean field " + fieldName + " has no boolean or integer value");
                    }
			    } else {
					throw new RuntimeException("Criteria with unsupported type ! Field " + fieldName);
				}
			}

			// Without a field definition, relative date text takes the token after "value=" up to
			// the next comma, and its operator comes from rangePosition as above.
			if (value instanceof String) {
			    String strValue = (String) value;

                if (strValue.indexOf("RelativeDate") != -1) {
                    String relativeValue = strValue.substring(strValue.indexOf("value=") + 6);
                    relativeValue = relativeValue.substring(0, relativeValue.indexOf(","));

                    OperatorId relativeOperator = (strValue.indexOf("rangePosition=end") != -1 ? OperatorId.IENDS_WITH : OperatorId.ISTARTS_WITH);

                    Criteria dateCriteria = new AdvancedCriteria();

                    dateCriteria.setAttribute("fieldName", fieldName);
                    dateCriteria.setAttribute("operator", relativeOperator);
                    dateCriteria.setAttribute("value", new RelativeDate(relativeValue));
                    dateCriteria = convertRelativeDates(dateCriteria);

                    value = dateCriteria.getValues().get("value");

                    return new CxfCriteriaInfo(property, relativeOperator.getValue(), validateDate((Date)value));
                }

                return new CxfCriteriaInfo(property, operator, strValue);
			}
			else if (value instanceof Integer) {
        		return new CxfCriteriaInfo(property, operator, ((Integer)value));

			} else if (value instanceof Date) {
        		// Dates on undefined fields go through validateDate, so a LogicalDate keeps only
        		// its date.
        		return new CxfCriteriaInfo(property, operator, validateDate((Date)value));

			} else if (value instanceof Double || value instanceof Float) {
        		return new CxfCriteriaInfo(property, operator, Double.valueOf(((Number)value).doubleValue()));

			} else if (value instanceof Boolean) {
        		return new CxfCriteriaInfo(property, operator, Integer.valueOf(((Boolean)value).booleanValue() ? 1 : 0));

			}
			else {
        		return new CxfCriteriaInfo(property, operator, String.valueOf(value));

			}
		}
	}

	/**
	 * Rebuilds AdvancedCriteria from the flat list. Empty gives null; one or two entries give the
	 * first only; a list starting with "(" is treated as fully bracketed and stripped of its first
	 * and last entries; a list starting with NOT expects NOT, "(", OR-joined entries, ")" and
	 * negates them. Other lists are split on top-level OR, recursing into bracketed groups.
	 */
	protected AdvancedCriteria transformFilterForClient(List<CxfCriteriaInfo> filter) {
		if (filter.size() == 0) {
			return null;

		} else if (filter.size() == 1) {
			return createCriteria(filter.get(0));

		} else if (filter.size() < 3) {
			return createCriteria(filter.get(0));

		} else if (filter.get(0).equals(CxfCriteriaInfo.OPEN_BRACKET)) {
			List<CxfCriteriaInfo> subFilter = new ArrayList<CxfCriteriaInfo>();
			int posInList = 1;
			// The last entry is taken to be the ")" matching the first.
			while (posInList < filter.size()-1) {
				subFilter.add(filter.get(posInList++));
			}
			return transformFilterForClient(subFilter);
		} else if (filter.get(0).equals(CxfCriteriaInfo.NOT)) {
			List<AdvancedCriteria> subFilter = new ArrayList<AdvancedCriteria>();
			// Starts past NOT and "(", stops before ")", and drops the OR separators between
			// entries.
			int posInList = 2;
	        while (posInList < filter.size()-1) {
                CxfCriteriaInfo criteriaInfo = filter.get(posInList++);
                if (!criteriaInfo.equals(CxfCriteriaInfo.OR)) {
                    subFilter.add(transformFilterForClient(Arrays.asList(criteriaInfo)));
                }
            }
            return new AdvancedCriteria(OperatorId.NOT, subFilter.toArray(new AdvancedCriteria[subFilter.size()]));
		}
		else {
			List<AdvancedCriteria> listCriteria = new ArrayList<AdvancedCriteria>();
			// "and" binds tighter than "or", as in the SQL the server builds from the same list: the
			// criteria joined by "and" gather in listCriteria, and each "or" closes them into one
			// operand of orCriteria, so a level without "or" gives one AND and one without "and" one OR.
			List<AdvancedCriteria> orCriteria = new ArrayList<AdvancedCriteria>();

			listCriteria.add(createCriteria(filter.get(0)));

			int posInList = 1;
			while (posInList < filter.size()) {
				CxfCriteriaInfo critInfo = filter.get(posInList);

				if (critInfo.isOperator()) {
					if (critInfo.equals(CxfCriteriaInfo.OR)) {
						// E.g. "a and b or c" closes AND(a, b) here, and the end gives OR(AND(a,
						// b), c).
						orCriteria.add(listCriteria.size() == 1 ? listCriteria.get(0) : new AdvancedCriteria(OperatorId.AND, listCriteria.toArray(new AdvancedCriteria[listCriteria.size()])));
						listCriteria.clear();
						posInList++;
					} else if (critInfo.equals(CxfCriteriaInfo.OPEN_BRACKET)) {
						List<CxfCriteriaInfo> subFilter = new ArrayList<CxfCriteriaInfo>();

						posInList++;
						int nbBrackets = 1;
						// nbBrackets counts depth, so "( a ( b ) )" keeps the inner brackets in
						// subFilter and stops at the matching ")".
						while (posInList < filter.size() && nbBrackets > 0) {
							if (filter.get(posInList).equals(CxfCriteriaInfo.CLOSE_BRACKET)) {
								nbBrackets--;
							}
							if (filter.get(posInList).equals(CxfCriteriaInfo.OPEN_BRACKET)) {
								nbBrackets++;
							}
							if (nbBrackets > 0) {
								subFilter.add(filter.get(posInList));
							}
							posInList++;
						}

						// The loop above has already passed the closing bracket, so the separator
						// after the group is read next.
						listCriteria.add(transformFilterForClient(subFilter));
					} else {
						// AND separators and stray ")" entries are skipped; criteria after an AND
						// join listCriteria.
						posInList++;
					}
				}
				else {
					listCriteria.add(createCriteria(filter.get(posInList)));
					posInList++;
				}

			}
			orCriteria.add(listCriteria.size() == 1 ? listCriteria.get(0) : new AdvancedCriteria(OperatorId.AND, listCriteria.toArray(new AdvancedCriteria[listCriteria.size()])));
			return orCriteria.size() == 1 ? orCriteria.get(0) : new AdvancedCriteria(OperatorId.OR, orCriteria.toArray(new AdvancedCriteria[orCriteria.size()]));
		}
	}

	/**
	 * Converts one server criterion back to AdvancedCriteria: property to field name, operator
	 * from its text, double values narrowed to Float; null when the value type matches none of
	 * these.
	 */
	private AdvancedCriteria createCriteria(CxfCriteriaInfo criteriaInfo) {
        String fieldName = propertyToFieldName(criteriaInfo.getFieldName());

        if (criteriaInfo.isValueAString()) {
            return new AdvancedCriteria(fieldName, getOperatorId(criteriaInfo.getOperator()), (String) criteriaInfo.getSQLValue());
        }
        else if (criteriaInfo.isValueAnInteger()) {
            return new AdvancedCriteria(fieldName, getOperatorId(criteriaInfo.getOperator()), Integer.valueOf(((Number) criteriaInfo.getSQLValue()).intValue()));
        }
        else if (criteriaInfo.isValueADouble()) {
            return new AdvancedCriteria(fieldName, getOperatorId(criteriaInfo.getOperator()), Float.valueOf(((Number) criteriaInfo.getSQLValue()).floatValue()));
        }
        else if (criteriaInfo.isValueADate()) {
            return new AdvancedCriteria(fieldName, getOperatorId(criteriaInfo.getOperator()), (Date) criteriaInfo.getSQLValue());
        }
		return null;
	}

	/**
	 * Converts a property path to a field name. A plain property gets this prefix: "name" gives
	 * "<prefix>_name". A dotted path is trimmed from the right until a lien in allLiens matches,
	 * and the rest gets that lien's prefix or, if still dotted, goes to the linked object's data
	 * source from CxfDSUtils. With allLiens {"abc": "lien"}, "lien.name" gives "abc_name". Without
	 * a match, this prefix goes before the whole path.
	 */
	public String propertyToFieldName (String property) {
		if (property.startsWith("_CA_")) {
			return property;
		}

		String prefix = getPrefix();
		if (property.indexOf(".") == -1) {
			return prefix+"_"+property;
		} else {
			String propertyPrefix = property;
			boolean prefixFound = false;
			while (!prefixFound && propertyPrefix.indexOf(".") != -1) {
				propertyPrefix = propertyPrefix.substring(0, propertyPrefix.lastIndexOf("."));
				for (String lienPrefix : allLiens.keySet()) {
					if (propertyPrefix.equalsIgnoreCase(allLiens.get(lienPrefix))) {
						prefix = lienPrefix;
						prefixFound = true;
						break;
					}
				}
			}
			if (!prefixFound) {
				return prefix+"_"+property;
			} else {
				// Takes the part after the matched lien and its dot.
				property = property.substring(propertyPrefix.length()+1);
				if (property.indexOf(".") == -1) {
					return prefix+"_"+property;
				} else {
					return CxfDSUtils.getDSFactory(CxfSharedUtils.getObjectNameForPrefix(prefix)).getDS().propertyToFieldName(property);
				}
			}
		}
	}

	/**
	 * Inverse of propertyToFieldName: a linked field "<prefix>_<property>" gives
	 * "<lien>.<property>", an own field gives its property, anything else is returned unchanged.
	 * With allLiens {"abc": "lien"}, "abc_name" gives "lien.name"; "_CA_" names pass through.
	 */
	public String fieldNameToProperty (String fieldName) {
		if (fieldName.startsWith("_CA_")) {
			return fieldName;
		}

		String prefix = CxfSharedUtils.getPrefixForField(fieldName);
		if (prefix != null) {
			if (allLiens.get(prefix) != null) {
				return allLiens.get(prefix)+"."+fieldName.substring(prefix.length()+1);
			} else {
				// A compound prefix is compared with this prefix by its part after the last "$".
				if (prefix.indexOf(DOUBLE_PREFIX_SEPARATOR) != -1) {
					prefix = prefix.substring(prefix.lastIndexOf(DOUBLE_PREFIX_SEPARATOR)+1);
				}
				if (prefix.equals(getPrefix())) {
					return fieldName.substring(fieldName.indexOf('_')+1);
				}
			}
		}
		return fieldName;
	}

	/**
	 * Finds the OperatorId whose getValue equals the text exactly, case included; null when none
	 * does.
	 */
	private OperatorId getOperatorId(String value) {
		for (OperatorId opID : OperatorId.values()) {
            if (opID.getValue().equals(value)) {
                return opID;
            }
        }
		return null;
	}

	/**
	 * Parses the JSON array serializeFilter writes: objects with fieldName, operator, numeric type
	 * code and optional value. Value-less objects with fieldName "_" and operator "(", ")", "and",
	 * "or" or "not" become the shared separator constants; other value-less objects become a
	 * criterion with value "". Values are read by type code, and codes without a branch are
	 * dropped. Non-array input gives an empty list.
	 */
	protected List<CxfCriteriaInfo> deserializeFilter(String jsonFilter) {
		List<CxfCriteriaInfo> result = new ArrayList<CxfCriteriaInfo>();

		JSONValue jsonValue = JSONParser.parseLenient(jsonFilter);

		JSONArray array = jsonValue.isArray();
		if (array == null) {
			return result;
		}
		for (int i=0; i<array.size(); ++i) {
			JSONObject jsonCriteria = array.get(i).isObject();
			String fieldName = jsonCriteria.get("fieldName").isString().stringValue();
			String operator = jsonCriteria.get("operator").isString().stringValue();

			// Numbers are read as double and cast, so an INTEGER value 3.7 becomes 3 and a DATE
			// value its milliseconds.
			int type = (int) jsonCriteria.get("type").isNumber().doubleValue();
			if (!jsonCriteria.containsKey("value")) {
				if ("_".equals(fieldName) && "(".equals(operator)) {
					result.add(CxfCriteriaInfo.OPEN_BRACKET);
				} else if ("_".equals(fieldName) && ")".equals(operator)) {
					result.add(CxfCriteriaInfo.CLOSE_BRACKET);
				} else if ("_".equals(fieldName) && "and".equalsIgnoreCase(operator)) {
					result.add(CxfCriteriaInfo.AND);
				} else if ("_".equals(fieldName) && "or".equalsIgnoreCase(operator)) {
					result.add(CxfCriteriaInfo.OR);
				} else if ("_".equals(fieldName) && "not".equalsIgnoreCase(operator)) {
				    result.add(CxfCriteriaInfo.NOT);
				}
				else {
					result.add(new CxfCriteriaInfo(fieldName, operator, ""));
				}
			} else {
				if (CxfSharedUtils.DataType.STRING.equals(type)) {
					String value = jsonCriteria.get("value").isString().stringValue();
					result.add(new CxfCriteriaInfo(fieldName, operator, value));
				} else if (CxfSharedUtils.DataType.INTEGER.equals(type)) {
					int value = (int) jsonCriteria.get("value").isNumber().doubleValue();
					result.add(new CxfCriteriaInfo(fieldName, operator, Integer.valueOf(value)));
				} else if (CxfSharedUtils.DataType.DATE.equals(type)) {
					long time = (long) jsonCriteria.get("value").isNumber().doubleValue();
					result.add(new CxfCriteriaInfo(fieldName, operator, new Date(time)));
				} else if (CxfSharedUtils.DataType.DOUBLE.equals(type)) {
					double value = jsonCriteria.get("value").isNumber().doubleValue();
					result.add(new CxfCriteriaInfo(fieldName, operator, Double.valueOf(value)));
				}
			}
		}
		return result;
	}

	/**
	 * Writes each entry as an object with fieldName, operator, type and, when non-null, value;
	 * dates are written as getTime milliseconds so deserializeFilter restores the same instant.
	 */
	protected String serializeFilter(List<CxfCriteriaInfo> filter) {
		JSONArray array = new JSONArray();
		for (int i=0; i<filter.size(); ++i) {
			CxfCriteriaInfo criteriaInfo = filter.get(i);
			JSONObject jsonCriteria = new JSONObject();
			jsonCriteria.put("fieldName", new JSONString(criteriaInfo.getFieldName()));
			jsonCriteria.put("operator", new JSONString(criteriaInfo.getOperator()));
			jsonCriteria.put("type", new JSONNumber(criteriaInfo.getType()));
			if (criteriaInfo.getSQLValue() != null) {
    			if (criteriaInfo.isValueAString()) {
    				jsonCriteria.put("value", new JSONString((String)criteriaInfo.getSQLValue()));
    			} else if (criteriaInfo.isValueAnInteger()) {
    				jsonCriteria.put("value", new JSONNumber(((Number)criteriaInfo.getSQLValue()).intValue()));
    			} else if (criteriaInfo.isValueADate()) {
    				jsonCriteria.put("value", new JSONNumber(((Date)criteriaInfo.getSQLValue()).getTime()));
    			} else if (criteriaInfo.isValueADouble()) {
    				jsonCriteria.put("value", new JSONNumber(((Number)criteriaInfo.getSQLValue()).doubleValue()));
    			}
			}
			array.set(i, jsonCriteria);
		}

		return array.toString();
	}

	/**
	 * Accepts both formats: text containing "_constructor" is SmartGWT criteria JSON, anything
	 * else the flat list; null gives null.
	 */
	public AdvancedCriteria getCriteriaFromJSONServerCriteria (String jsonServerCriteria) {
		if (jsonServerCriteria == null) {
			return null;
		}
		else if (jsonServerCriteria.contains("_constructor")) {
			return CxfClientUtils.jsonToCriteria(jsonServerCriteria);
		}

		List<CxfCriteriaInfo> serverFilter = deserializeFilter(jsonServerCriteria);

		AdvancedCriteria clientCriteria = transformFilterForClient(serverFilter);
		return clientCriteria;
	}

	/**
	 * Reverse of getCriteriaFromJSONServerCriteria for the flat format, with simple criteria
	 * matched by "equals".
	 */
	public String getJSONServerCriteriaFromCriteria (AdvancedCriteria filterCriteria) {
		List<CxfCriteriaInfo> serverFilter = transformCriteriaForServer(filterCriteria, null);

		String serializedServerFilter = serializeFilter(serverFilter);

		return serializedServerFilter;
	}

	/**
	 * A copy of the own-table field names, so callers may change it.
	 */
	public Collection<String> getTableProperties() {
		return new ArrayList<String>(fieldsType.keySet());
	}

	public Collection<String> getTableProperties(String prefix) {
		ArrayList<String> properties = new ArrayList<String>();
		for (String fieldName : fieldsType.keySet()) {
			properties.add(prefix + fieldName);
		}
		return properties;
	}

	public AdvancedCriteria getCriteriaFromVM(CXValuesManager curVM) {
		return getCriteriaFromVM(curVM, "");
	}

	/**
	 * Builds search criteria from the form: own text fields non-blank as starts-with, integers
	 * (also from text) as equals, dates over their whole day, doubles as Float, booleans. Then
	 * each link's id field is matched, and links with no id chosen are searched by their other
	 * fields. Custom attributes listed in "__CA_" come last. Null when nothing is set, the single
	 * criterion, or their AND.
	 */
	public AdvancedCriteria getCriteriaFromVM(CXValuesManager curVM, String prefix) {
		if (prefix == null) prefix = "";
		List<AdvancedCriteria> filter = new ArrayList<AdvancedCriteria>();
		for (String fieldName : fieldsType.keySet()) {
			Object value = curVM.getValue(prefix+fieldName);
			if (value != null) {
				Integer fieldType = fieldsType.get(fieldName);
				if (fieldType == DS_TYPE_TEXT && ((String)value).trim().length() > 0) {
					filter.add(new AdvancedCriteria(fieldName, OperatorId.STARTS_WITH, (String)value));

				} else if (fieldType == DS_TYPE_INT) {
					if (value instanceof String) {
						filter.add(new AdvancedCriteria(fieldName, OperatorId.EQUALS, Integer.valueOf(Integer.parseInt(value.toString()))));
					}
					else {
						filter.add(new AdvancedCriteria(fieldName, OperatorId.EQUALS, (Integer)value));
					}

				} else if (fieldType == DS_TYPE_DATE) {
					// A date at any hour of day D gives D at 00:00:00 inclusive to the next day at
					// 00:00:00 exclusive.
					Date startDate = CxfClientDateUtils.getWithTimepart((Date) value, 0, 0, 0);
					Date endDate = CxfClientDateUtils.addDays(startDate, 1);
					filter.add(new AdvancedCriteria(fieldName, OperatorId.GREATER_OR_EQUAL, startDate));
					filter.add(new AdvancedCriteria(fieldName, OperatorId.LESS_THAN, endDate));

				} else if (fieldType == DS_TYPE_DOUBLE) {
					filter.add(new AdvancedCriteria(fieldName, OperatorId.EQUALS, Float.valueOf(((Number) value).floatValue())));

				} else if (fieldType == DS_TYPE_BOOLEAN) {
					filter.add(new AdvancedCriteria(fieldName, OperatorId.EQUALS, (Boolean)value));
				}
			}
		}

		// Links with no chosen id; their other fields are filtered with types taken from
		// allFields.
		List<String> liensRechAutreChamps = new ArrayList<String>();

		for (String prefixLien : allLiens.keySet()) {
			String fieldName = prefixLien+"_id";
			DataSourceField lienField = allFields.get(fieldName);
			if (lienField != null) {
				Object value = curVM.getValue(prefix+fieldName);
				if (value != null){
					if(lienField instanceof DataSourceIntegerField) {
						filter.add(new AdvancedCriteria(fieldName, OperatorId.EQUALS, (Integer)value));

					} else {
						filter.add(new AdvancedCriteria(fieldName, OperatorId.EQUALS, (String)value));
					}
				} else {
					liensRechAutreChamps.add(prefixLien);
				}
			}
		}

		if (liensRechAutreChamps.size() > 0) {
			for (String fieldName : allFields.keySet()) {
				String prefixField = CxfSharedUtils.getPrefixForField(fieldName);
				if (liensRechAutreChamps.contains(prefixField)) {
					Object value = curVM.getValue(prefix+fieldName);
					if (value != null) {
						DataSourceField searchField = allFields.get(fieldName);

						if (searchField instanceof DataSourceIntegerField) {
							filter.add(new AdvancedCriteria(fieldName, OperatorId.EQUALS, (Integer)value));
						} else if (searchField instanceof DataSourceDateField) {
							filter.add(new AdvancedCriteria(fieldName, OperatorId.EQUALS, (Date)value));
						} else if (searchField instanceof DataSourceFloatField) {
							filter.add(new AdvancedCriteria(fieldName, OperatorId.EQUALS, Float.valueOf(((Number)value).floatValue())));
						} else {
							filter.add(new AdvancedCriteria(fieldName, OperatorId.STARTS_WITH, (String)value));
						}
					}
				}
			}
		}

		// Custom attribute values are read without the prefix, and the "__CA_" JavaScript object
		// is converted to a map of name to type code.
		if(curVM.getValue("__CA_") != null) {
			Map<String, String> fieldsType = JSOHelper.convertToMap((JavaScriptObject)curVM.getValue("__CA_"));

			for (String fieldName : fieldsType.keySet()) {
				Object value = curVM.getValue(fieldName);
				if (value != null){
					Integer type = Integer.valueOf(fieldsType.get(fieldName));
					if (CxfSharedUtils.DataType.STRING.equals(type)) {
						filter.add(new AdvancedCriteria(fieldName, OperatorId.STARTS_WITH, (String)value));
					} else if (CxfSharedUtils.DataType.INTEGER.equals(type)) {
						filter.add(new AdvancedCriteria(fieldName, OperatorId.EQUALS, (Integer)value));
					} else if (CxfSharedUtils.DataType.DOUBLE.equals(type)) {
						filter.add(new AdvancedCriteria(fieldName, OperatorId.EQUALS, Float.valueOf(((Number)value).floatValue())));
					} else if (CxfSharedUtils.DataType.DATE.equals(type)) {
						filter.add(new AdvancedCriteria(fieldName, OperatorId.EQUALS, (Date)value));
					} else if (CxfSharedUtils.DataType.DATETIME.equals(type)) {
						filter.add(new AdvancedCriteria(fieldName, OperatorId.EQUALS, (Date)value));
					} else if (CxfSharedUtils.DataType.FILE.equals(type)) {
						filter.add(new AdvancedCriteria(fieldName, OperatorId.EQUALS, (Integer)value));
					}
				}
			}
		}

		if (filter.size() == 0) {
			return null;

		} else if (filter.size() == 1) {
			return filter.get(0);
		}

		AdvancedCriteria[] allCriterias = new AdvancedCriteria[filter.size()];

		for (int i=0; i<allCriterias.length; ++i) {
			allCriterias[i] = filter.get(i);
		}

		return new AdvancedCriteria(OperatorId.AND, allCriterias);
	}

	/**
	 * Returns the live map, so changes made through it affect this data source.
	 */
	public Map<String, DataSourceField> getAllFields() {
		return allFields;
	}

	public Map<String, String> getAllLiens() {
		return allLiens;
	}

	public Map<String, Integer> getFieldsType() {
		return fieldsType;
	}

	public Set<String> getReadOnlyFields() {
		return readOnlyFields;
	}

	public Set<String> getHiddenFields() {
		return hiddenFields;
	}

	/**
	 * Pushes one record into this data source's client caches as an add or update, by handing a
	 * built request and response to updateCaches.
	 */
	public void updateCaches(Record record, boolean isNewRecord) {
		DSRequest dsRequest = new DSRequest();
		dsRequest.setOperationType(isNewRecord ? DSOperationType.ADD : DSOperationType.UPDATE);
		DSResponse dsResponse = new DSResponse();
		dsResponse.setData(new Record[]{record});
		updateCaches(dsResponse, dsRequest);
	}

	/**
	 * Removes the records from this data source's client caches the same way.
	 */
	public void deleteCaches(Record[] records) {
		DSRequest dsRequest = new DSRequest();
		dsRequest.setOperationType(DSOperationType.REMOVE);
		DSResponse dsResponse = new DSResponse();
		dsResponse.setData(records);
		updateCaches(dsResponse, dsRequest);
	}
	

	/**
	 * Turns a LogicalDate into a plain Date at its logical date through
	 * DateUtil.getLogicalDateOnly; other dates and null pass unchanged.
	 */
	public static Date validateDate(Date dateValue) {
		if (dateValue == null) {
			return null;
		} else if (dateValue instanceof LogicalDate) {
			return new Date(DateUtil.getLogicalDateOnly(dateValue).getTime());
		} else {
			return dateValue;
		}
	}

	/**
	 * Rewraps a LogicalDate as a plain Date with the same time; other dates and null pass
	 * unchanged.
	 */
	public static Date validateDateTime(Date dateValue) {
		if (dateValue == null) {
			return null;
		} else if (dateValue instanceof LogicalDate) {
			return new Date(dateValue.getTime());
		} else {
			return dateValue;
		}
	}

	/**
	 * Null and 0 give false; any other value, negative included, gives true.
	 */
	protected Boolean toBoolean(Integer intValue) {
		if (intValue == null) {
			return Boolean.FALSE;
		}
		if (intValue == 0) {
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

	/**
	 * Builds a filter data source "FILTER<ID>" on first call and returns the cached one
	 * afterwards, so fields added later are not in it. Non-hidden fields are cloned; date fields
	 * get a 100-wide date editor; integer link id or parent fields get a search combo on the
	 * linked object; value-map fields a combo; a self "_parent" field a combo on this data source.
	 * Titles read "<title> (<property>)". Custom attributes and creator and updater id fields are
	 * added after.
	 */
	public DataSource getFilterDS() {

		if (filterDS == null) {
			filterDS = new DataSource("FILTER"+getID());

			for(DataSourceField dsField: getFields()) {

				// Don't consider hidden fields
				if (getHiddenFields().contains(dsField.getName())) {
					continue;
				}

				// Each field starts as a clone of its JavaScript object, so its settings carry
				// over unless a branch replaces the field.
				DataSourceField newDSField = new DataSourceField(JSOHelper.cloneObject(dsField.getJsObj()));

				if (dsField.getType() == FieldType.DATE) {
					newDSField = new CXDataSourceDateField(dsField.getName());
					newDSField.setTitle(dsField.getTitle());
					CXDateItem editorType = new CXDateItem();
					editorType.setWidth(100);
					newDSField.setEditorProperties(editorType);

				} else if (dsField.getType() == FieldType.INTEGER) {
					// Hidden integer fields become plain integer fields with their title and no
					// special editor.
					if(dsField.getHidden()) {
						newDSField = new DataSourceIntegerField(dsField.getName(), dsField.getTitle());
					} else {
						String prefixField = CxfSharedUtils.getPrefixForField(dsField.getName());

						if (allLiens.containsKey(prefixField) &&
								(dsField.getName().equals(prefixField + PREFIX_SEPARATOR + "id") || dsField.getName().equals(prefixField + PREFIX_SEPARATOR + "parent"))) {

							// A compound prefix is reduced to its last part to find the linked
							// object name.
							if (prefixField.contains(DOUBLE_PREFIX_SEPARATOR)) {
								prefixField = prefixField.substring(prefixField.lastIndexOf(DOUBLE_PREFIX_SEPARATOR)+1);
							}
							newDSField = new DataSourceIntegerField(dsField.getName(), dsField.getTitle());

							String foreignObjectName = CxfSharedUtils.getObjectNameForPrefix(prefixField);
							if ("cxsUtilisateur".equals(foreignObjectName)) {
                                CXSearchComboBoxItem editorType = new CommonViewCxsUtilisateur.CxsUtilisateurItem(this, true);

                                editorType.setAddUnknownValues(true);
                                editorType.setWidth(200);
                                editorType.setAddUnknownValues(true);
                                newDSField.setEditorProperties(editorType);
							}
							else if ("cxsLocal".equals(foreignObjectName)) {
                                CXSearchComboBoxItem editorType = new CommonViewCxsLocal.CxsLocalComboItem(this, false);

                                editorType.setAddUnknownValues(true);
                                editorType.setWidth(200);
                                editorType.setAddUnknownValues(true);
                                newDSField.setEditorProperties(editorType);
							}
							else {

								CxfGwtRpcDataSource optionDS = CxfDSUtils.getDSFactory(foreignObjectName).getDS();
								CXSearchComboBoxItem editorType = new CXSearchComboBoxItem(this, optionDS, false);

								editorType.setAddUnknownValues(true);
								editorType.setWidth(200);
								editorType.setFilterFields(optionDS.getCxRechAttribute().split(","));
								editorType.setPickListFields(optionDS.getPickListFields());
								newDSField.setEditorProperties(editorType);
							}
						} else if (dsField.getValueMap() != null && dsField.getValueMap().size()>0) {
							CXComboBoxItem editorType = new CXComboBoxItem();
							editorType.setWidth(150);
							newDSField.setEditorProperties(editorType);

					    } else if (dsField.getName().equals(prefixField + PREFIX_SEPARATOR + "parent")) {
    						newDSField = new DataSourceIntegerField(dsField.getName(), dsField.getTitle());
    						CXSearchComboBoxItem editorType = new CXSearchComboBoxItem(this, this, false);

    						editorType.setAddUnknownValues(true);
    						editorType.setWidth(200);
    						editorType.setFilterFields(getCxRechAttribute().split(","));
    						editorType.setPickListFields(getPickListFields());
    						newDSField.setEditorProperties(editorType);
                            newDSField.setValidOperators(OperatorId.EQUALS, OperatorId.NOT_EQUAL, OperatorId.IS_NULL, OperatorId.NOT_NULL);
					    }
					}
				}

				StringBuilder sbTitle = new StringBuilder();
				sbTitle.append(getCxFieldTitle(dsField.getName()));
				sbTitle.append(" (").append(fieldNameToProperty(dsField.getName())).append(")");

				newDSField.setTitle(sbTitle.toString());
				filterDS.addField(newDSField);
			}

			List<DataSourceField> customAttributesDSFields = getCustomAttributesAsDSFields();
			if (customAttributesDSFields != null && !customAttributesDSFields.isEmpty()) {
				for (DataSourceField newDSField : customAttributesDSFields) {
					filterDS.addField(newDSField);
				}
			}

			// Adds "<prefix>_createdById" as an integer filter field when a createdBy field exists
			// without it; lastUpdatedId below follows the same rule.
			if (getField(getPrefix()+"_createdBy") != null &&
					getField(getPrefix()+"_createdById") == null) {

				DataSourceField newDSField = new DataSourceIntegerField(getPrefix()+"_createdById",
						getCxFieldTitle(getPrefix()+"_createdBy") + " Id");
				filterDS.addField(newDSField);
			}

			if (getField(getPrefix()+"_lastUpdatedBy") != null &&
					getField(getPrefix()+"_lastUpdatedId") == null) {

				DataSourceField newDSField = new DataSourceIntegerField(getPrefix()+"_lastUpdatedId",
						getCxFieldTitle(getPrefix()+"_lastUpdated") + " Id");
				filterDS.addField(newDSField);
			}

		}

		return filterDS;
	}

	/**
	 * Returns this data source itself.
	 */
	public CxfGwtRpcDataSource getImportDS() {
		return this;
	}
	
	public CxuTableDescInfo getTableDesc() {
		return getDbTableDesc(getCxObjectName());
	}
	
	/**
	 * True when any column formula of this object's table contains "${CHILD_"; false for an
	 * undescribed table.
	 */
	public boolean hasChildRelatedFields() {
		CxuTableDescInfo tableDesc = getTableDesc();
		if(tableDesc == null) {
			return false;
		}
		for(CxuTableFieldDescInfo fieldInfo : tableDesc.getFields()) {
			String formula = fieldInfo.getFormula();
			if(formula != null && formula.contains("${CHILD_")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True when a column formula refers to the property; e.g. "x" matches "${P:x}", "${P:x.y}" and
	 * "${P:x?", the "${PROPERTY:" forms included, but not "${P:xy}".
	 */
	public boolean hasRelatedFields(String changedProperty) {
		CxuTableDescInfo tableDesc = getTableDesc();
		if(tableDesc == null) {
			return false;
		}
		for(CxuTableFieldDescInfo fieldInfo : tableDesc.getFields()) {
			String formula = fieldInfo.getFormula();
			if(formula != null) {
				formula = CxfClientUtils.replace(formula, "${PROPERTY:", "${P:");
				if(		formula.contains("${P:"+changedProperty+"}")
						||formula.contains("${P:"+changedProperty+".")
						||formula.contains("${P:"+changedProperty+"?")) {
					return true;
				}
			}
		}
		return false;
	}	
	
	

	/* DB Statics*/

	public static CxuTableDescInfo getDbTableDesc(String objName) {
		// Null for an unknown object; the map must already be set.
		return dbTablesMap.containsKey(objName) ? dbTablesMap.get(objName) : null;
	}

	/**
	 * Replaces the map shared by all instances; the given map is stored, not copied, so later
	 * changes to it are seen here.
	 */
	public static void setDbTablesDesc(Map<String, CxuTableDescInfo> tablesDesc) {
		dbTablesMap = tablesDesc;
	}

	/**
	 * Adds or replaces one description in the existing map, which setDbTablesDesc(Map) must have
	 * set.
	 */
	public static void setDbTablesDesc(String objectName, CxuTableDescInfo result) {
		dbTablesMap.put(objectName, result);
	}

}
