/*
 * Client-side SmartGWT data source for custom field definitions, kept as one lazily created
 * instance whose field list is built from the generic field map and then adjusted with value lists
 * and read-only flags. Its copy methods move data between SmartGWT Records and CxsCustomFieldInfo
 * in both directions at three depths. The shallowest copies only the id (plus the application name
 * when writing a Record), the middle one copies every column, and copyValues adds the owning
 * custom table's columns through CxsCustomTableDS. Boolean record attributes are stored on the
 * info object as 1 or 0 integers and converted back with toBoolean. The nested Factory lets the
 * framework drop and rebuild the instance, and two static helpers build a search criteria and
 * parse foreign-mapping JSON.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.shared.CxfHashMap;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.CxsCustomFieldInfo;
import com.jalreria.framework.shared.info.CxsCustomTableInfo;
import com.google.gwt.core.client.GWT;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONValue;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsCustomFieldDS extends CxfGenericGwtRpcDataSource<CxsCustomFieldInfo, CxsCustomFieldServiceAsync> {
    /**
     * Attribute keys shared by Records, the generated field map and the copy methods;
     * generateAllFields calls methods directly on the map entries for several of these keys, so
     * those entries must exist in the map produced for "cxsCustomField" or construction fails with
     * a NullPointerException.
     */
    public static final String CUF_ID = "cxsCuf_id";
    public static final String CUF_NAMEAPP = "cxsCuf_nameAPP";
    public static final String CUF_NAMEDB = "cxsCuf_nameDB";
    public static final String CUF_DATATYPEAPP = "cxsCuf_dataTypeAPP";
    public static final String CUF_DATATYPEDB = "cxsCuf_dataTypeDB";
    public static final String CUF_DATALENGTHAPP = "cxsCuf_dataLengthAPP";
    public static final String CUF_DATALENGTHDB = "cxsCuf_dataLengthDB";
    public static final String CUF_DECIMALS = "cxsCuf_decimals";
    public static final String CUF_FIELD_ORDER = "cxsCuf_fieldOrder";
    public static final String CUF_FORMULA = "cxsCuf_formula";
    public static final String CUF_VALIDATOR = "cxsCuf_validator";
    public static final String CUF_VISUALCOMPONENT = "cxsCuf_visualComponent";
    public static final String CUF_MARKASDELETED = "cxsCuf_markAsDeleted";
    public static final String CUF_TRACEITAPP = "cxsCuf_traceItAPP";
    public static final String CUF_TRACEITDB = "cxsCuf_traceItDB";
    public static final String CUF_UPPERCASE = "cxsCuf_uppercase";
    public static final String CUF_UNIQUE = "cxsCuf_unique";
    public static final String CUF_REQUIRED = "cxsCuf_required";
    public static final String CUF_REQUIREDCONDITION = "cxsCuf_requiredCondition";
    public static final String CUF_SUMMARYFUNCTION = "cxsCuf_summaryFunction";
    public static final String CUF_FOREIGN_OBJECT = "cxsCuf_foreignObject";
    public static final String CUF_FOREIGN_CRITERIA = "cxsCuf_foreignCriteria";
    public static final String CUF_FOREIGNOPENMODE = "cxsCuf_foreignOpenMode";
    public static final String CUF_FOREIGNMAPPING = "cxsCuf_foreignMapping";
    public static final String CUF_FOREIGNAUTO = "cxsCuf_foreignAuto";
    public static final String CUF_EDITABLEINSAISIE = "cxsCuf_editableInSaisie";
    public static final String CUF_VIEWINSAISIE = "cxsCuf_viewInSaisie";
    public static final String CUF_VIEWINSEARCH = "cxsCuf_viewInSearch";
    public static final String CUF_VIEWINUPDATELOT = "cxsCuf_viewInUpdateLOT";
    public static final String CUF_CREATELOT = "cxsCuf_createLOT";
    public static final String CUF_DONOTDUPLICATE = "cxsCuf_doNotDuplicate";
    public static final String CUF_DEFAULTVALUE = "cxsCuf_defaultValue";
    public static final String CUF_CREATEDBY = "cxsCuf_createdBy";
    public static final String CUF_CREATEDDATE = "cxsCuf_createdDate";
    public static final String CUF_LASTUPDATEDBY = "cxsCuf_lastUpdatedBy";
    public static final String CUF_LASTUPDATEDDATE = "cxsCuf_lastUpdatedDate";
    public static final String CUF_TRANSLATIONSMAP = "cxsCuf_translations";

    private static CxsCustomFieldDS instance = null;

    /**
     * Creates the instance on first use; after Factory.resetDS clears it, the next call builds a
     * new one with freshly generated fields.
     */
    public static CxsCustomFieldDS getInstance() {
        if (instance == null) {
            instance = new CxsCustomFieldDS("cxsCustomFieldDS");
        }
        return instance;
    }

    /**
     * The table's own fields are set first, and the custom table's fields are then added, so one
     * flat record can also carry the parent table's values that copyValues reads and writes.
     */
    protected CxsCustomFieldDS(String tableName) {
        super(tableName);

        this.setTableFields(generateAllFields());
        addCXFields(CxsCustomTableDS.generateAllFields(), 2, "cxsCustomTable");

    }

    /**
     * Starts from the generic field map for "cxsCustomField" and adjusts selected entries before
     * returning them. The returned list follows the map's iteration order.
     */
    public static List<DataSourceField> generateAllFields() {
        Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsCustomField");

        // The application and database data types choose from the same translated value list.
        generatedFieldsMap.get(CUF_DATATYPEAPP).setValueMap(CxfTraductClient.getValueMap("cxsCustomField.dataType"));
        generatedFieldsMap.get(CUF_DATATYPEDB).setValueMap(CxfTraductClient.getValueMap("cxsCustomField.dataType"));
        // The database-side type and length are shown but cannot be edited.
        generatedFieldsMap.get(CUF_DATATYPEDB).setCanEdit(false);
        generatedFieldsMap.get(CUF_DATALENGTHDB).setCanEdit(false);
        // Offers four placeholder tokens as the selectable default values.
        generatedFieldsMap.get(CUF_DEFAULTVALUE).setValueMap(new String[]{"${APP:DATE}",
                "${APP:DATETIME}", "${APP:USER}", "${APP:USERID}"});
        generatedFieldsMap.get(CUF_SUMMARYFUNCTION).setValueMap(CxfClientUtils.getSummaryValues());

        // A new list is returned, so adding to or removing from it does not change the map.
        return new ArrayList<DataSourceField>(generatedFieldsMap.values());
    }

    @Override
    public void copyTableMini(Record from, CxsCustomFieldInfo to) {
        if (from == null || to == null)
            return;

        if (from.getAttributeAsString(CUF_ID) != null)
            to.setId(from.getAttributeAsInt(CUF_ID));
    }

    @Override
    public void copyTableOnly(Record from, CxsCustomFieldInfo to) {
        if (from == null || to == null)
            return;

        // The presence test goes through the string form before the typed read, the same guard
        // used for every numeric and boolean field below.
        if (from.getAttributeAsString(CUF_ID) != null)
            to.setId(from.getAttributeAsInt(CUF_ID));
        to.setNameAPP(from.getAttributeAsString(CUF_NAMEAPP));
        to.setNameDB(from.getAttributeAsString(CUF_NAMEDB));
        if (from.getAttributeAsString(CUF_DATATYPEAPP) != null)
            to.setDataTypeAPP(from.getAttributeAsInt(CUF_DATATYPEAPP));
        if (from.getAttributeAsString(CUF_DATATYPEDB) != null)
            to.setDataTypeDB(from.getAttributeAsInt(CUF_DATATYPEDB));
        if (from.getAttributeAsString(CUF_DATALENGTHAPP) != null)
            to.setDataLengthAPP(from.getAttributeAsInt(CUF_DATALENGTHAPP));
        if (from.getAttributeAsString(CUF_DATALENGTHDB) != null)
            to.setDataLengthDB(from.getAttributeAsInt(CUF_DATALENGTHDB));
        if (from.getAttributeAsString(CUF_DECIMALS) != null)
            to.setDecimals(from.getAttributeAsInt(CUF_DECIMALS));
        if (from.getAttributeAsString(CUF_FIELD_ORDER) != null)
            to.setFieldOrder(from.getAttributeAsInt(CUF_FIELD_ORDER));
        to.setFormula(from.getAttributeAsString(CUF_FORMULA));
        to.setValidator(from.getAttributeAsString(CUF_VALIDATOR));
        to.setVisualComponent(from.getAttributeAsString(CUF_VISUALCOMPONENT));
        // This is the first of the boolean-to-1/0 conversions; the reverse direction turns the
        // integers back with toBoolean.
        if (from.getAttributeAsString(CUF_MARKASDELETED) != null)
            to.setMarkAsDeleted(from.getAttributeAsBoolean(CUF_MARKASDELETED) ? 1 : 0);
        if (from.getAttributeAsString(CUF_TRACEITAPP) != null)
            to.setTraceItAPP(from.getAttributeAsBoolean(CUF_TRACEITAPP) ? 1 : 0);
        if (from.getAttributeAsString(CUF_TRACEITDB) != null)
            to.setTraceItDB(from.getAttributeAsBoolean(CUF_TRACEITDB) ? 1 : 0);
        if (from.getAttributeAsString(CUF_UPPERCASE) != null)
            to.setUppercase(from.getAttributeAsBoolean(CUF_UPPERCASE) ? 1 : 0);
        if (from.getAttributeAsString(CUF_UNIQUE) != null)
            to.setUnique(from.getAttributeAsBoolean(CUF_UNIQUE) ? 1 : 0);
        if (from.getAttributeAsString(CUF_REQUIRED) != null)
            to.setRequired(from.getAttributeAsBoolean(CUF_REQUIRED) ? 1 : 0);
        to.setRequiredCondition(from.getAttributeAsString(CUF_REQUIREDCONDITION));
        to.setSummaryFunction(from.getAttributeAsString(CUF_SUMMARYFUNCTION));
        if (from.getAttributeAsString(CUF_FOREIGN_OBJECT) != null)
            to.setForeignObject(from.getAttributeAsInt(CUF_FOREIGN_OBJECT));
        to.setForeignCriteria(from.getAttributeAsString(CUF_FOREIGN_CRITERIA));
        if (from.getAttributeAsString(CUF_FOREIGNOPENMODE) != null)
            to.setForeignOpenMode(from.getAttributeAsInt(CUF_FOREIGNOPENMODE));
        to.setForeignMapping(from.getAttributeAsString(CUF_FOREIGNMAPPING));
        if (from.getAttributeAsString(CUF_FOREIGNAUTO) != null)
            to.setForeignAuto(from.getAttributeAsBoolean(CUF_FOREIGNAUTO) ? 1 : 0);
        if (from.getAttributeAsString(CUF_EDITABLEINSAISIE) != null)
            to.setEditableInSaisie(from.getAttributeAsBoolean(CUF_EDITABLEINSAISIE) ? 1 : 0);
        if (from.getAttributeAsString(CUF_VIEWINSAISIE) != null)
            to.setViewInSaisie(from.getAttributeAsBoolean(CUF_VIEWINSAISIE) ? 1 : 0);
        if (from.getAttributeAsString(CUF_VIEWINSEARCH) != null)
            to.setViewInSearch(from.getAttributeAsBoolean(CUF_VIEWINSEARCH) ? 1 : 0);
        if (from.getAttributeAsString(CUF_VIEWINUPDATELOT) != null)
            to.setViewInUpdateLOT(from.getAttributeAsBoolean(CUF_VIEWINUPDATELOT) ? 1 : 0);
        if (from.getAttributeAsString(CUF_CREATELOT) != null)
            to.setCreateLOT(from.getAttributeAsBoolean(CUF_CREATELOT) ? 1 : 0);
        if (from.getAttributeAsString(CUF_DONOTDUPLICATE) != null)
            to.setDoNotDuplicate(from.getAttributeAsBoolean(CUF_DONOTDUPLICATE) ? 1 : 0);
        to.setDefaultValue(from.getAttributeAsString(CUF_DEFAULTVALUE));
        to.setCreatedBy(from.getAttributeAsString(CUF_CREATEDBY));
        // Dates are passed through the inherited validateDateTime before being stored.
        if (from.getAttributeAsString(CUF_CREATEDDATE) != null)
            to.setCreatedDate(validateDateTime(from.getAttributeAsDate(CUF_CREATEDDATE)));
        to.setLastUpdatedBy(from.getAttributeAsString(CUF_LASTUPDATEDBY));
        if (from.getAttributeAsString(CUF_LASTUPDATEDDATE) != null)
            to.setLastUpdatedDate(validateDateTime(from.getAttributeAsDate(CUF_LASTUPDATEDDATE)));
        // The translations map is assigned without a presence check, so a record lacking it
        // overwrites the target's translations with whatever getAttributeAsMap returns.
        to.setTranslations(from.getAttributeAsMap(CUF_TRANSLATIONSMAP));



    }

    @Override
    public void copyValues(Record from, CxsCustomFieldInfo to) {
        if (from == null || to == null)
            return;

        copyTableDetail(from, to);

        // A new CxsCustomTableInfo always replaces any existing parent object, even when the
        // record holds no table values.
        to.setCxsCustomTable(new CxsCustomTableInfo());
        CxsCustomTableDS.getInstance().copyTableOnly(from, to.getCxsCustomTable());


    }

    @Override
    public void copyTableMini(CxsCustomFieldInfo from, Record to) {
        if (from == null || to == null)
            return;

        to.setAttribute(CUF_ID, from.getId());
        to.setAttribute(CUF_NAMEAPP, from.getNameAPP());


    }

    @Override
    public void copyTableOnly(CxsCustomFieldInfo from, Record to) {
        if (from == null || to == null)
            return;

        to.setAttribute(CUF_ID, from.getId());
        to.setAttribute(CUF_NAMEAPP, from.getNameAPP());
        to.setAttribute(CUF_NAMEDB, from.getNameDB());
        to.setAttribute(CUF_DATATYPEAPP, from.getDataTypeAPP());
        to.setAttribute(CUF_DATATYPEDB, from.getDataTypeDB());
        to.setAttribute(CUF_DATALENGTHAPP, from.getDataLengthAPP());
        to.setAttribute(CUF_DATALENGTHDB, from.getDataLengthDB());
        to.setAttribute(CUF_DECIMALS, from.getDecimals());
        to.setAttribute(CUF_FIELD_ORDER, from.getFieldOrder());
        to.setAttribute(CUF_FORMULA, from.getFormula());
        to.setAttribute(CUF_VALIDATOR, from.getValidator());
        to.setAttribute(CUF_VISUALCOMPONENT, from.getVisualComponent());
        to.setAttribute(CUF_MARKASDELETED, toBoolean(from.getMarkAsDeleted()));
        to.setAttribute(CUF_TRACEITAPP, toBoolean(from.getTraceItAPP()));
        to.setAttribute(CUF_TRACEITDB, toBoolean(from.getTraceItDB()));
        to.setAttribute(CUF_UPPERCASE, toBoolean(from.getUppercase()));
        to.setAttribute(CUF_UNIQUE, toBoolean(from.getUnique()));
        to.setAttribute(CUF_REQUIRED, toBoolean(from.getRequired()));
        to.setAttribute(CUF_REQUIREDCONDITION, from.getRequiredCondition());
        to.setAttribute(CUF_SUMMARYFUNCTION, from.getSummaryFunction());
        to.setAttribute(CUF_FOREIGN_OBJECT, from.getForeignObject());
        to.setAttribute(CUF_FOREIGN_CRITERIA, from.getForeignCriteria());
        to.setAttribute(CUF_FOREIGNOPENMODE, from.getForeignOpenMode());
        to.setAttribute(CUF_FOREIGNMAPPING, from.getForeignMapping());
        to.setAttribute(CUF_FOREIGNAUTO, toBoolean(from.getForeignAuto()));
        to.setAttribute(CUF_EDITABLEINSAISIE, toBoolean(from.getEditableInSaisie()));
        to.setAttribute(CUF_VIEWINSAISIE, toBoolean(from.getViewInSaisie()));
        to.setAttribute(CUF_VIEWINSEARCH, toBoolean(from.getViewInSearch()));
        to.setAttribute(CUF_VIEWINUPDATELOT, toBoolean(from.getViewInUpdateLOT()));
        to.setAttribute(CUF_CREATELOT, toBoolean(from.getCreateLOT()));
        to.setAttribute(CUF_DONOTDUPLICATE, toBoolean(from.getDoNotDuplicate()));
        to.setAttribute(CUF_DEFAULTVALUE, from.getDefaultValue());
        to.setAttribute(CUF_CREATEDBY, from.getCreatedBy());
        to.setAttribute(CUF_CREATEDDATE, from.getCreatedDate());
        to.setAttribute(CUF_LASTUPDATEDBY, from.getLastUpdatedBy());
        to.setAttribute(CUF_LASTUPDATEDDATE, from.getLastUpdatedDate());
        to.setAttribute(CUF_TRANSLATIONSMAP, from.getTranslations());


    }

    @Override
    public void copyValues(CxsCustomFieldInfo from, Record to) {
        if (from == null || to == null)
            return;

        copyTableDetail(from, to);

        CxsCustomTableDS.getInstance().copyTableOnly(from.getCxsCustomTable(), to);


    }

    @Override
    public CxsCustomFieldInfo getNewDataObjectInstance() {
        return new CxsCustomFieldInfo();
    }

    @Override
    public CxsCustomFieldServiceAsync getServiceAsync() {
        // GWT.create produces the client proxy for the service interface. The cast to the async
        // type relies on GWT's convention pairing CxsCustomFieldService with
        // CxsCustomFieldServiceAsync.
        return (CxsCustomFieldServiceAsync) GWT.create(CxsCustomFieldService.class);
    }

    @Override
    public String getCxObjectName() {
        // Same name as the prefix passed to generateAllFieldsMap in generateAllFields.
        return "cxsCustomField";
    }

    @Override
    public String getCxPKAttribute() {
        return CUF_ID;
    }

    @Override
    public String getCxTitleAttribute() {
        // Same string as CUF_NAMEAPP, so records are titled by their application name.
        return "cxsCuf_nameAPP";
    }

    @Override
    public ListGridRecord getNewRecordInstance() {
        // Records handed out by the base are ListGridRecords, so they can go straight into grids.
        return new ListGridRecord();
    }




    /*
     * Factory
     */

    public static class Factory implements IDSFactory {
        public Factory() {
        }

        /**
         * Does nothing when no instance exists. Otherwise it destroys the SmartGWT data source and
         * clears the reference, so the next getDS or getInstance builds it again.
         */
        public void resetDS() {
            if (instance == null)
                return;
            instance.destroy();
            instance = null;
        }

        /**
         * Returns the shared instance and creates it if a reset has cleared it.
         */
        public CxfGwtRpcDataSource getDS() {
            return CxsCustomFieldDS.getInstance();
        }
    }

    /**
     * used to find fields eligible to be use as foreign mapping key
     *
     * @param tableId the customTable.id
     */
    public static AdvancedCriteria getFindForeignFieldsCriteria(Integer tableId) {
        // Both conditions must hold: the application data type must equal the integer of
        // DataType.FILE, and the foreign object must equal tableId. For tableId 7, only FILE
        // fields whose cxsCuf_foreignObject is 7 match.
        return new AdvancedCriteria(OperatorId.AND,
                new AdvancedCriteria[]{
                        new AdvancedCriteria(CUF_DATATYPEAPP, OperatorId.EQUALS, CxfSharedUtils.DataType.FILE.asInt()),
                        new AdvancedCriteria(CUF_FOREIGN_OBJECT, OperatorId.EQUALS, tableId)});
    }

    /**
     * Expects a JSON array of objects whose "d" and "s" string members give destination and source
     * field names. For example, [{"d":"a","s":"b"}] yields a single entry a to b. Null input,
     * unparsable text, a non-array value or an empty array all return null. A malformed element
     * throws inside the loop and the exception is swallowed, so pairs added before that element
     * are still returned.
     */
    public static Map<String, String> getForeignMapping(String foreignMapping) {
        if (foreignMapping == null)
            return null;
        CxfHashMap result = new CxfHashMap();
        try {
            JSONValue jsonValue = JSONParser.parseLenient(foreignMapping);
            JSONArray array = jsonValue.isArray();
            if (array != null) {
                // A non-object element or a missing or non-string "d" or "s" raises a
                // NullPointerException here, which ends the loop early.
                for (int i = 0; i < array.size(); i++) {
                    JSONObject jsonMapping = array.get(i).isObject();
                    String destFieldName = jsonMapping.get("d").isString().stringValue();
                    String sourceFieldName = jsonMapping.get("s").isString().stringValue();
                    result.add(destFieldName, sourceFieldName);
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        // An empty map is turned into null, so callers test only for null.
        if (result.size() == 0)
            return null;
        return result;
    }
}
