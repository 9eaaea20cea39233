/*
 * Describes table-field records to the SmartGWT client and converts them between grid records and
 * CdsTableFieldInfo objects. The constructor installs the own columns built by createAllFields,
 * then joins in the columns of CdsTableDS, so one flat record carries a field together with its
 * parent table. A single shared instance comes from getInstance and is discarded by
 * Factory.resetDS. The copy methods come in pairs, one per direction: the mini ones move only the
 * id and names, the table-only ones move every own column, and copyValues also handles the linked
 * CdsTableInfo through CdsTableDS. Server calls go through the async proxy made in
 * getServiceAsync.
 */
package com.dorvedex.chronolist.client.business;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.forms.CXDataSourceDateTimeField;
import com.jalreria.framework.client.forms.CXDataSourceIntegerField;
import com.jalreria.framework.client.forms.CXDataSourceTextPatternField;
import com.jalreria.framework.client.forms.CXValidatorInteger;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.fields.DataSourceBooleanField;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.data.fields.DataSourceTextField;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.dorvedex.chronolist.shared.info.CdsTableFieldInfo;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;

import java.util.ArrayList;
import java.util.List;

public class CdsTableFieldDS extends CxfGenericGwtRpcDataSource<CdsTableFieldInfo, CdsTableFieldServiceAsync> {

    /* *************************************************************
     * *************************************************************
     *   A T T R I B U T E S
     */

    // définition des champs
    public static final String TAF_ID = "taf_id";
    /**
     * Each constant is the attribute key used both by the field definitions in createAllFields and
     * by the copy methods, so renaming one changes the column and the record key together. For
     * name, data type and length, the APP variant is editable while the DB variant is declared
     * read-only.
     */
    public static final String TAF_NAME_APP = "taf_nameAPP";
    public static final String TAF_DATATYPE_APP = "taf_dataTypeAPP";
    public static final String TAF_DATALENGTH_APP = "taf_dataLengthAPP";
    public static final String TAF_NAME_DB = "taf_nameDB";
    public static final String TAF_DATATYPE_DB = "taf_dataTypeDB";
    public static final String TAF_DATALENGTH_DB = "taf_dataLengthDB";
    public static final String TAF_DECIMALS = "taf_decimals";
    public static final String TAF_FORMULA = "taf_formula";
    public static final String TAF_VALIDATOR = "taf_validator";
    public static final String TAF_VISUALCOMPONENT = "taf_visualComponent";
    public static final String TAF_MARK_AS_DELETED = "taf_markAsDeleted";
    public static final String TAF_TRACE_IT_APP = "taf_traceItAPP";
    /**
     * TAF_TRACE_IT_DB, like TAF_TRANSLATIONS_MAP below, gets no field definition in
     * createAllFields, yet both are still carried between records and info objects by the
     * copyTableOnly methods.
     */
    public static final String TAF_TRACE_IT_DB = "taf_traceItDB";
    public static final String TAF_EDITABLE = "taf_editableInSaisie";
    public static final String TAF_VISIBLE_MODE_SAISIE = "taf_viewInSaisie";
    public static final String TAF_VISIBLE_MODE_SEARCH = "taf_viewInSearch";
    public static final String TAF_VISIBLE_IN_UPDATE_LOT = "taf_viewInUpdateLOT";
    public static final String TAF_CREATE_LOT = "taf_createLOT";
    public static final String TAF_DO_NOT_DUPLICATE = "taf_doNotDuplicate";
    public static final String TAF_UNIQUE = "taf_unique";
    public static final String TAF_UPPERCASE = "taf_uppercase";
    public static final String TAF_REQUIRED = "taf_required";
    public static final String TAF_REQUIRED_COND = "taf_requiredCondition";
    public static final String TAF_SUMMARY_FUNCTION = "taf_summaryFunction";
    public static final String TAF_FOREIGN_OBJECT = "taf_foreignObject";
    public static final String TAF_FOREIGN_CRITERIA = "taf_foreignCriteria";
    public static final String TAF_FOREIGN_OPEN_MODE = "taf_foreignOpenMode";
    public static final String TAF_FOREIGN_AUTO = "taf_foreignAuto";
    public static final String TAF_FOREIGN_MAPPING = "taf_foreignMapping";
    public static final String TAF_DEFAULT_VALUE = "taf_defaultValue";
    public static final String TAF_CREATED_BY = "taf_createdBy";
    public static final String TAF_CREATED_DATE = "taf_createdDate";
    public static final String TAF_LAST_UPDATED_BY = "taf_lastUpdatedBy";
    public static final String TAF_LAST_UPDATED_DATE = "taf_lastUpdatedDate";
    public static final String TAF_TRANSLATIONS_MAP = "taf_translations";

    // instance
    private static CdsTableFieldDS instance = null;

    /* ************************************************************* 
     * *************************************************************
     *   C O N S T R U C T E U R    E T    G E S T I O N    I N S T A N C E
     */

    /**
     * Retourne l'instance unique de la DS
     *
     * @return
     */
    public static CdsTableFieldDS getInstance() {

        // Built lazily on the first call with the id "CdsTableFieldDS". Once Factory.resetDS has
        // set the field back to null, the next call builds a fresh instance.
        if (instance == null) {
            instance = new CdsTableFieldDS("CdsTableFieldDS");
        }
        return instance;
    }

    /* *********************************************************************
     * *********************************************************************
     * Constructeur protege (Utiliser Plutot la methode CdsTableFieldDS.getInstance()
     *
     * @param id identifiant de la DataSource
     */
    protected CdsTableFieldDS(String id) {

        super(id);

        // Own columns come from the static builder, which needs no instance. The CdsTableDS
        // columns joined just after let copyValues read and write the parent table from the same
        // record.
        this.setTableFields(CdsTableFieldDS.createAllFields());

        //maintenant les champs issus d'un join avec tables liees
        addCXFields(CdsTableDS.createAllFields(), 2, "cdsTable");

    }

    /**
     * Builds fresh field objects and a new list on every call, in the order shown. Being static,
     * the constructor can use it before any instance exists.
     */
    public static List<DataSourceField> createAllFields() {

        List<DataSourceField> result = new ArrayList<>();

        DataSourceIntegerField field;

        field = new DataSourceIntegerField(TAF_ID);
        // The id is the primary key, also returned by getCxPKAttribute, but it is hidden from
        // display.
        field.setPrimaryKey(true);
        field.setHidden(true);
        result.add(field);

        // The pattern accepts a letter followed by letters, digits or underscores. For example,
        // "amount_2" passes, while "2amount" and "amount-2" fail.
        CXDataSourceTextPatternField field2 = new CXDataSourceTextPatternField(TAF_NAME_APP, "^[a-zA-Z]([a-zA-Z0-9_])*$", true);
        field2.setRequired(true);
        result.add(field2);

        DataSourceTextField field3 = new DataSourceTextField(TAF_NAME_DB);
        // The DB-side name, data type and length are all declared read-only, while their APP
        // counterparts stay editable.
        field3.setCanEdit(false);
        result.add(field3);

        field = new DataSourceIntegerField(TAF_DATATYPE_APP);
        field.setRequired(true);
        // Data types are stored as integers and shown through the translated value map
        // "cdsTableField.dataType". The DB-side data type reuses the same map, so both display
        // alike.
        field.setValueMap(CxfTraductClient.getValueMap("cdsTableField.dataType"));
        result.add(field);

        field = new DataSourceIntegerField(TAF_DATATYPE_DB);
        field.setValueMap(CxfTraductClient.getValueMap("cdsTableField.dataType"));
        field.setCanEdit(false);
        result.add(field);

        CXDataSourceIntegerField field2i = new CXDataSourceIntegerField(TAF_DATALENGTH_APP);
        field2i.setValidators(new CXValidatorInteger(0, 4000));
        result.add(field2i);

        field2i = new CXDataSourceIntegerField(TAF_DATALENGTH_DB);
        field2i.setCanEdit(false);
        result.add(field2i);

        field2i = new CXDataSourceIntegerField(TAF_DECIMALS);
        field2i.setValidators(new CXValidatorInteger(0));
        result.add(field2i);

        //champs texte
        DataSourceTextField fieldtext = new DataSourceTextField(TAF_FORMULA);
        // Formula, validator and visual component are free-text columns with no value map or
        // validator.
        result.add(fieldtext);

        fieldtext = new DataSourceTextField(TAF_VALIDATOR);
        result.add(fieldtext);

        fieldtext = new DataSourceTextField(TAF_VISUALCOMPONENT);
        result.add(fieldtext);

        // champs boolean
        DataSourceBooleanField boolField = new DataSourceBooleanField(TAF_MARK_AS_DELETED);
        result.add(boolField);

        boolField = new DataSourceBooleanField(TAF_TRACE_IT_APP);
        result.add(boolField);

        boolField = new DataSourceBooleanField(TAF_EDITABLE);
        result.add(boolField);

        boolField = new DataSourceBooleanField(TAF_VISIBLE_MODE_SAISIE);
        result.add(boolField);

        boolField = new DataSourceBooleanField(TAF_VISIBLE_MODE_SEARCH);
        result.add(boolField);

        boolField = new DataSourceBooleanField(TAF_VISIBLE_IN_UPDATE_LOT);
        result.add(boolField);

        boolField = new DataSourceBooleanField(TAF_CREATE_LOT);
        result.add(boolField);

        boolField = new DataSourceBooleanField(TAF_DO_NOT_DUPLICATE);
        result.add(boolField);

        boolField = new DataSourceBooleanField(TAF_UNIQUE);
        result.add(boolField);

        boolField = new DataSourceBooleanField(TAF_UPPERCASE);
        result.add(boolField);

        boolField = new DataSourceBooleanField(TAF_REQUIRED);
        result.add(boolField);

        // champs texte
        fieldtext = new DataSourceTextField(TAF_REQUIRED_COND);
        result.add(fieldtext);

        // champs texte
        DataSourceTextField fieldtext2 = new DataSourceTextField(TAF_SUMMARY_FUNCTION);
        // The summary function is a text column shown with the value map from
        // CxfClientUtils.getSummaryValues.
        fieldtext2.setValueMap(CxfClientUtils.getSummaryValues());
        result.add(fieldtext2);

        // champs numerique
        field = new DataSourceIntegerField(TAF_FOREIGN_OBJECT);
        result.add(field);

        // champs texte
        fieldtext = new DataSourceTextField(TAF_FOREIGN_CRITERIA);
        result.add(fieldtext);

        //numerique
        field = new DataSourceIntegerField(TAF_FOREIGN_OPEN_MODE);
        // Open modes are integers shown through the translated value map
        // "cdsTableField.foreignOpenMode".
        field.setValueMap(CxfTraductClient.getValueMap("cdsTableField.foreignOpenMode"));
        result.add(field);

        //texte
        fieldtext = new DataSourceTextField(TAF_FOREIGN_MAPPING);
        result.add(fieldtext);

        // champs boolean
        boolField = new DataSourceBooleanField(TAF_FOREIGN_AUTO);
        result.add(boolField);

        // valeur par defaut
        fieldtext2 = new DataSourceTextField(TAF_DEFAULT_VALUE);
        // The default value offers the four ${APP:...} placeholder tokens as its listed choices.
        fieldtext2.setValueMap(new String[]{"${APP:DATE}", "${APP:DATETIME}", "${APP:USER}", "${APP:USERID}"});
        result.add(fieldtext2);

        //champs utilisateurs
        DataSourceTextField userField = new DataSourceTextField(TAF_CREATED_BY);
        result.add(userField);

        // Creation and last-update audit columns store user names as text and moments as date-time
        // fields.
        CXDataSourceDateTimeField dateField = new CXDataSourceDateTimeField(TAF_CREATED_DATE);
        result.add(dateField);

        DataSourceTextField userField2 = new DataSourceTextField(TAF_LAST_UPDATED_BY);
        result.add(userField2);

        CXDataSourceDateTimeField dateField2 = new CXDataSourceDateTimeField(TAF_LAST_UPDATED_DATE);
        result.add(dateField2);

        return result;
    }

    /**
     * copier les champs de from dans la table donnee (CdsTableFieldInfo) pour
     * les creations a room
     *
     * @param from
     * @param to
     */
    @Override
    public void copyTableMini(com.smartgwt.client.data.Record from, CdsTableFieldInfo to) {

        // A null source or target makes the call a no-op rather than throwing.
        if ((from == null) || (to == null)) {
            return;
        }

        // The id is read only when the attribute is present, so an absent id leaves the target's
        // id as it was.
        if (from.getAttributeAsString(TAF_ID) != null) {
            to.setId(from.getAttributeAsInt(TAF_ID));
        }
        // Names are copied without a presence test, so missing attributes become null in the
        // target.
        to.setNameAPP(from.getAttributeAsString(TAF_NAME_APP));
        to.setNameDB(from.getAttributeAsString(TAF_NAME_DB));

    }

    /**
     * Copier les valeurs de /from/ dans /to/ sans copier les objets lies
     *
     * @param from l'objet source, une ligne de la grille en fait
     * @param to l'objet destination
     */
    @Override
    public void copyTableOnly(Record from, CdsTableFieldInfo to) {
        if ((from == null) || (to == null)) {
            return;
        }

        if (from.getAttributeAsString(TAF_ID) != null) {
            Integer idValue = from.getAttributeAsInt(TAF_ID);
            // An id below zero is stored as null: -1 becomes null, while 12 stays 12. The mini
            // variant above copies the id as read, with no such test.
            to.setId(idValue >= 0 ? idValue : null);
        }

        to.setNameAPP(from.getAttributeAsString(TAF_NAME_APP));
        // Each numeric column is tested through its string form first, so an absent attribute
        // leaves the target's value untouched instead of overwriting it.
        if (from.getAttributeAsString(TAF_DATATYPE_APP) != null) {
            to.setDataTypeAPP(from.getAttributeAsInt(TAF_DATATYPE_APP));
        }
        if (from.getAttributeAsString(TAF_DATALENGTH_APP) != null) {
            to.setDataLengthAPP(from.getAttributeAsInt(TAF_DATALENGTH_APP));
        }

        to.setNameDB(from.getAttributeAsString(TAF_NAME_DB));

        if (from.getAttributeAsString(TAF_DATATYPE_DB) != null) {
            to.setDataTypeDB(from.getAttributeAsInt(TAF_DATATYPE_DB));
        }
        if (from.getAttributeAsString(TAF_DATALENGTH_DB) != null) {
            to.setDataLengthDB(from.getAttributeAsInt(TAF_DATALENGTH_DB));
        }
        if (from.getAttributeAsString(TAF_DECIMALS) != null) {
            to.setDecimals(from.getAttributeAsInt(TAF_DECIMALS));
        }

        to.setFormula(from.getAttributeAsString(TAF_FORMULA));
        to.setValidator(from.getAttributeAsString(TAF_VALIDATOR));
        to.setVisualComponent(from.getAttributeAsString(TAF_VISUALCOMPONENT));

        // Present flags become 1 for true and 0 for false; for example, a checked unique box
        // yields setUnique(1). Absent flags leave the target as it was.
        if (from.getAttributeAsString(TAF_MARK_AS_DELETED) != null) {
            to.setMarkAsDeleted(from.getAttributeAsBoolean(TAF_MARK_AS_DELETED) ? 1 : 0);
        }
        if (from.getAttributeAsString(TAF_TRACE_IT_APP) != null) {
            to.setTraceItAPP(from.getAttributeAsBoolean(TAF_TRACE_IT_APP) ? 1 : 0);
        }
        if (from.getAttributeAsString(TAF_TRACE_IT_DB) != null) {
            to.setTraceItDB(from.getAttributeAsBoolean(TAF_TRACE_IT_DB) ? 1 : 0);
        }
        if (from.getAttributeAsString(TAF_EDITABLE) != null) {
            to.setEditableInSaisie(from.getAttributeAsBoolean(TAF_EDITABLE) ? 1 : 0);
        }
        if (from.getAttributeAsString(TAF_VISIBLE_MODE_SAISIE) != null) {
            to.setViewInSaisie(from.getAttributeAsBoolean(TAF_VISIBLE_MODE_SAISIE) ? 1 : 0);
        }
        if (from.getAttributeAsString(TAF_VISIBLE_MODE_SEARCH) != null) {
            to.setViewInSearch(from.getAttributeAsBoolean(TAF_VISIBLE_MODE_SEARCH) ? 1 : 0);
        }
        if (from.getAttributeAsString(TAF_VISIBLE_IN_UPDATE_LOT) != null) {
            to.setViewInUpdateLOT(from.getAttributeAsBoolean(TAF_VISIBLE_IN_UPDATE_LOT) ? 1 : 0);
        }
        if (from.getAttributeAsString(TAF_CREATE_LOT) != null) {
            to.setCreateLOT(from.getAttributeAsBoolean(TAF_CREATE_LOT) ? 1 : 0);
        }
        if (from.getAttributeAsString(TAF_DO_NOT_DUPLICATE) != null) {
            to.setDoNotDuplicate(from.getAttributeAsBoolean(TAF_DO_NOT_DUPLICATE) ? 1 : 0);
        }
        if (from.getAttributeAsString(TAF_UNIQUE) != null) {
            to.setUnique(from.getAttributeAsBoolean(TAF_UNIQUE) ? 1 : 0);
        }
        if (from.getAttributeAsString(TAF_UPPERCASE) != null) {
            to.setUppercase(from.getAttributeAsBoolean(TAF_UPPERCASE) ? 1 : 0);
        }
        if (from.getAttributeAsString(TAF_REQUIRED) != null) {
            to.setRequired(from.getAttributeAsBoolean(TAF_REQUIRED) ? 1 : 0);
        }
        // These two use getAttribute with no presence test, so an absent value overwrites the
        // target with null.
        to.setRequiredCondition(from.getAttribute(TAF_REQUIRED_COND));
        to.setSummaryFunction(from.getAttribute(TAF_SUMMARY_FUNCTION));

        if (from.getAttributeAsString(TAF_FOREIGN_OBJECT) != null) {
            to.setForeignObject(from.getAttributeAsInt(TAF_FOREIGN_OBJECT));
        }
        to.setForeignCriteria(from.getAttributeAsString(TAF_FOREIGN_CRITERIA));
        to.setForeignMapping(from.getAttributeAsString(TAF_FOREIGN_MAPPING));

        if (from.getAttributeAsString(TAF_FOREIGN_OPEN_MODE) != null) {
            to.setForeignOpenMode(from.getAttributeAsInt(TAF_FOREIGN_OPEN_MODE));
        }
        if (from.getAttributeAsString(TAF_FOREIGN_AUTO) != null) {
            to.setForeignAuto(from.getAttributeAsBoolean(TAF_FOREIGN_AUTO) ? 1 : 0);
        }
        to.setDefaultValue(from.getAttributeAsString(TAF_DEFAULT_VALUE));
        to.setCreatedBy(from.getAttributeAsString(TAF_CREATED_BY));
        if (from.getAttributeAsString(TAF_CREATED_DATE) != null) {
            // Both audit dates are copied only when present, and they pass through the inherited
            // validateDateTime before being stored.
            to.setCreatedDate(validateDateTime(from.getAttributeAsDate(TAF_CREATED_DATE)));
        }
        to.setLastUpdatedBy(from.getAttributeAsString(TAF_LAST_UPDATED_BY));
        if (from.getAttributeAsString(TAF_LAST_UPDATED_DATE) != null) {
            to.setLastUpdatedDate(validateDateTime(from.getAttributeAsDate(TAF_LAST_UPDATED_DATE)));
        }
        
        // The translations map is taken from the record as a whole, although createAllFields
        // declares no column for it.
        to.setTranslations(from.getAttributeAsMap(TAF_TRANSLATIONS_MAP));
    }

    /**
     * copier les champs de from dans la table donnee (CdsTableFieldInfo) pour
     * les creations a room
     *
     * @param from
     * @param to
     */
    @Override
    public void copyTableMini(CdsTableFieldInfo from, com.smartgwt.client.data.Record to) {

        if ((from == null) || (to == null)) {
            return;
        }

        // Writes all three attributes without tests, so null values in the info object land in the
        // record as they are.
        to.setAttribute(TAF_ID, from.getId());
        to.setAttribute(TAF_NAME_APP, from.getNameAPP());
        to.setAttribute(TAF_NAME_DB, from.getNameDB());

    }

    /*
     *
     * Copier les valeurs de /from/ dans /to/ sans copier les objets lies
     * 
     *
     * @param from l'objet l'objet "de la base"
     * @param to l'objet destination
     */
    @Override
    public void copyTableOnly(CdsTableFieldInfo from, Record to) {
        if ((from == null) || (to == null)) {
            return;
        }
        // Mirror of the record-to-info copyTableOnly: every own column is written, integer flags
        // go back to booleans through the inherited toBoolean, and the id is copied with no
        // negative-id handling.
        to.setAttribute(TAF_ID, from.getId());
        to.setAttribute(TAF_NAME_APP, from.getNameAPP());
        to.setAttribute(TAF_DATATYPE_APP, from.getDataTypeAPP());
        to.setAttribute(TAF_DATALENGTH_APP, from.getDataLengthAPP());
        to.setAttribute(TAF_NAME_DB, from.getNameDB());
        to.setAttribute(TAF_DATATYPE_DB, from.getDataTypeDB());
        to.setAttribute(TAF_DATALENGTH_DB, from.getDataLengthDB());
        to.setAttribute(TAF_DECIMALS, from.getDecimals());
        to.setAttribute(TAF_FORMULA, from.getFormula());
        to.setAttribute(TAF_VALIDATOR, from.getValidator());
        to.setAttribute(TAF_VISUALCOMPONENT, from.getVisualComponent());
        to.setAttribute(TAF_MARK_AS_DELETED, toBoolean(from.getMarkAsDeleted()));
        to.setAttribute(TAF_TRACE_IT_APP, toBoolean(from.getTraceItAPP()));
        to.setAttribute(TAF_TRACE_IT_DB, toBoolean(from.getTraceItDB()));
        to.setAttribute(TAF_EDITABLE, toBoolean(from.getEditableInSaisie()));
        to.setAttribute(TAF_VISIBLE_MODE_SAISIE, toBoolean(from.getViewInSaisie()));
        to.setAttribute(TAF_VISIBLE_MODE_SEARCH, toBoolean(from.getViewInSearch()));
        to.setAttribute(TAF_VISIBLE_IN_UPDATE_LOT, toBoolean(from.getViewInUpdateLOT()));
        to.setAttribute(TAF_CREATE_LOT, toBoolean(from.getCreateLOT()));
        to.setAttribute(TAF_DO_NOT_DUPLICATE, toBoolean(from.getDoNotDuplicate()));
        to.setAttribute(TAF_UNIQUE, toBoolean(from.getUnique()));
        to.setAttribute(TAF_UPPERCASE, toBoolean(from.getUppercase()));
        to.setAttribute(TAF_REQUIRED, toBoolean(from.getRequired()));
        to.setAttribute(TAF_REQUIRED_COND, from.getRequiredCondition());
        to.setAttribute(TAF_SUMMARY_FUNCTION, from.getSummaryFunction());
        to.setAttribute(TAF_FOREIGN_OBJECT, from.getForeignObject());
        to.setAttribute(TAF_FOREIGN_CRITERIA, from.getForeignCriteria());
        to.setAttribute(TAF_FOREIGN_MAPPING, from.getForeignMapping());
        to.setAttribute(TAF_FOREIGN_OPEN_MODE, from.getForeignOpenMode());
        to.setAttribute(TAF_FOREIGN_AUTO, toBoolean(from.getForeignAuto()));
        to.setAttribute(TAF_DEFAULT_VALUE, from.getDefaultValue());
        to.setAttribute(TAF_CREATED_BY, from.getCreatedBy());
        to.setAttribute(TAF_CREATED_DATE, from.getCreatedDate());
        to.setAttribute(TAF_LAST_UPDATED_BY, from.getLastUpdatedBy());
        to.setAttribute(TAF_LAST_UPDATED_DATE, from.getLastUpdatedDate());
        to.setAttribute(TAF_TRANSLATIONS_MAP, from.getTranslations());
        
    }

    /*
     * Copier les valeurs de /from/ dans /to/ avec les objets lies
     * 
     * @param from l'objet source, une ligne de la grille en fait
     * @param to l'objet destination
     */
    @Override
    public void copyValues(Record from, CdsTableFieldInfo to) {
        if ((from == null) || (to == null)) {
            return;
        }

        // Own columns are copied first. Then a new CdsTableInfo replaces any linked table already
        // in the target, and CdsTableDS fills it from the same flat record, which carries the
        // table columns joined in the constructor.
        copyTableOnly(from, to);

        //sous entites
        to.setCdsTable(new CdsTableInfo());
        CdsTableDS.getInstance().copyTableOnly(from, to.getCdsTable());

    }

    /*
     * Copier les valeurs de /from/ dans /to/ avec les objets lies
     * @param from l'objet l'objet "de la base"
     * @param to l'objet destination
     */
    @Override
    public void copyValues(CdsTableFieldInfo from, Record to) {
        if ((from == null) || (to == null)) {
            return;
        }

        // Own columns are written first, then CdsTableDS writes the linked table's columns into
        // the same record, so one grid row shows both.
        copyTableOnly(from, to);

        //sous entites
        CdsTableDS.getInstance().copyTableOnly(from.getCdsTable(), to);

    }

    /*
     * Retourne une nouvelle instance d'objet metier
     * 
     * @return l'objet cree
     */
    @Override
    public CdsTableFieldInfo getNewDataObjectInstance() {
        return new CdsTableFieldInfo();
    }

    /*
     * Retourne le service associe aux actions sur serveur de l'objet /cdsTableField/
     * 
     * @return le service associe aux actions
     */
    @Override
    public CdsTableFieldServiceAsync getServiceAsync() {
        // GWT deferred binding makes a new async proxy on each call. Its servlet path comes from
        // the annotation on CdsTableFieldService.
        return (CdsTableFieldServiceAsync) GWT.create(CdsTableFieldService.class);
    }

    /**
     * le nom de l'objet dans l'application
     *
     * @return le nom de l'objet
     */
    @Override
    public String getCxObjectName() {
        // This name matches the ".cdsTableField" relative path declared on CdsTableFieldService.
        return "cdsTableField";
    }

    /**
     * le nom de l'attribut de la clef primaire
     *
     * @return le nom de l'attribut PK
     */
    @Override
    public String getCxPKAttribute() {
        return TAF_ID;
    }

    /**
     * le nom de l'attribut titre
     *
     * @return le nom de l'attribut titre, ici nameApp
     */
    public String getCxTitleAttribute() {
        // The title is the application name, which is the required, pattern-checked column.
        return TAF_NAME_APP;
    }

    @Override
    public ListGridRecord getNewRecordInstance() {
        return new ListGridRecord();
    }

    /**
     * Static, so callers can build the criteria without an instance. For example, tableId 7
     * selects fields whose application data type is FILE and whose foreign object is 7.
     */
    public static AdvancedCriteria getFindForeignFieldsCriteria(Integer tableId) {
        AdvancedCriteria searchCriteria = new AdvancedCriteria(OperatorId.AND, new AdvancedCriteria[]{//AdvancedCriteria(taf_dataTypeAPP=FILE) AND AdvancedCriteria(foreignObject=foreignObjectId)
            new AdvancedCriteria(CdsTableFieldDS.TAF_DATATYPE_APP, OperatorId.EQUALS, CxfSharedUtils.DataType.FILE.asInt()),
            new AdvancedCriteria(CdsTableFieldDS.TAF_FOREIGN_OBJECT, OperatorId.EQUALS, tableId)
        });
        return searchCriteria;
    }

    /**
     * Factory permettant de retourner partout la bonne version de la CxDataSource
     *
     */
    public static class Factory implements IDSFactory {

        /**
         * Destroys the shared instance and clears the field, so the next getInstance builds a new
         * one; a call before any instance exists does nothing. CdsTableFieldDSClient objects built
         * earlier keep their own reference to the old instance.
         */
        public void resetDS() {
            if (instance == null) {
                return;
            }
            instance.destroy();
            instance = null;
        }

        @Override
        public CxfGwtRpcDataSource getDS() {
            // Goes through getInstance, so asking for the data source also creates it when none
            // exists yet.
            return getInstance();
        }
    }
}
