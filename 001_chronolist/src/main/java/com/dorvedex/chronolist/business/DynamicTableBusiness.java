/*
 * Stores and manages records of user-defined tables whose columns are described at runtime by a
 * CdsTableInfo record, not by a compiled entity class. The constructor loads that description and
 * turns it into an XMLTable descriptor. It then registers matching EclipseLink dynamic types, plus
 * a companion _TRACE type when any field is tracked, and makes sure a primary-key sequence row
 * exists before caching itself in the business context as "dyn" plus the table id. The do* hooks
 * overridden from CxfBaseBusiness copy values between DynamicTableInfo objects and DynamicEntity
 * rows. Parent/child tables and file-typed foreign links are kept in step by cascading adds,
 * updates and removes through other instances from getDynamicBusinessObject. The context flags
 * DO_NOT_UPDATE_PARENT and DO_NOT_UPDATE_CHILD+id stop those cascades from bouncing back between
 * the tables.
 */
package com.dorvedex.chronolist.business;

import com.jalreria.framework.business.CxfBaseBusiness;
import com.jalreria.framework.business.CxfCustomTableUtils;
import com.jalreria.framework.business.dao.mapping.DatabaseConfig;
import com.jalreria.framework.business.dao.mapping.XMLTable;
import com.jalreria.framework.business.dao.mapping.XMLTableField;
import com.jalreria.framework.business.dao.mapping.XMLTableIndex;
import com.jalreria.framework.business.dao.mapping.XMLTableLinkField;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.business.dao.validators.CxfValidators;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.utils.CxfExpressionsUtils;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.CxfCountHashMap;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfHashMap;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsImportDetailInfo;
import com.jalreria.framework.shared.info.CxsImportInfo;
import com.jalreria.framework.shared.info.CxsPKValueInfo;
import com.jalreria.framework.shared.info.CxuDynamicValue;
import com.jalreria.framework.shared.info.interfaces.ICustomFieldInfo;
import com.dorvedex.chronolist.business.dao.DynamicTableDAO;
import com.dorvedex.chronolist.shared.info.CdsTableFieldInfo;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;
import com.dorvedex.chronolist.shared.info.DynamicTableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.eclipse.persistence.dynamic.DynamicClassLoader;
import org.eclipse.persistence.dynamic.DynamicEntity;
import org.eclipse.persistence.dynamic.DynamicHelper;
import org.eclipse.persistence.dynamic.DynamicType;
import org.eclipse.persistence.dynamic.DynamicTypeBuilder;
import org.eclipse.persistence.jpa.JpaEntityManager;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.sessions.server.ServerSession;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Business for dynamic table
 */
public class DynamicTableBusiness extends CxfBaseBusiness<DynamicTableInfo> implements DynamicTableDAO {
    /**
     * Shared by every instance; each debug message is guarded by isDebugEnabled, so the string
     * concatenation is skipped when debug logging is off.
     */
    protected static Logger logger = Logger.getLogger(DynamicTableBusiness.class);

    /** prefix for fields when create field name in the dynamic entity */
    public static final String FIELD_PREFIX = "F_";

    /**
     * Context key. When its value is "true", updateParentIfAny returns without recalculating the
     * parent. The child cascades set it so that each child add, update or remove does not save the
     * parent again. Nested cascades on file links save the previous value, clear it for their own
     * call and put it back afterwards.
     */
    public static final String DO_NOT_UPDATE_PARENT = "doNotUpdateParent";
    /**
     * Used as a prefix with a table id appended, e.g. table 12 gives the key "doNotUpdateChild12".
     * While that key is "true", the after-create, after-update and after-delete hooks of table 12
     * skip their child cascade. updateParentIfAny sets it for the parent it saves and removes it
     * in its finally block.
     */
    public static final String DO_NOT_UPDATE_CHILD = "doNotUpdateChild";

    /** table should be linked with the business */
    private final Integer tableId;
    /** descripyif of the current table */
    private CdsTableInfo tableInfo;


    /**
     * Constructor
     * @param businessContext the context
     * @param tableId the table id for the business
     * @throws CxfException in case of error
     */
    public DynamicTableBusiness(CxfBusinessContext businessContext, Integer tableId) throws CxfException {
        super(businessContext, DynamicTableInfo.class);
        this.tableId = tableId;
        if (logger.isDebugEnabled()) logger.debug("[CONSTRUCTOR]");

        // getTableDesc must run first: it loads tableInfo and builds the cached descriptor that
        // registration, sequence checks and most other methods read. The entity name is the
        // generated database table name.
        this.entityName = getTableDesc().getDbName();
        // Cache key in the business context, in the same form getDynamicBusinessObject uses: table
        // 12 becomes "dyn12".
        this.objectName = "dyn" + tableId;
        if (logger.isDebugEnabled()) logger.debug("[CONSTRUCTOR] "+this.entityName);
        // Order matters: the dynamic type has to exist before validatePKValues runs, because
        // getMax queries max(id) through JPQL on that entity name and falls back to 0 on any
        // error.
        registerAsDynamicEntity();
        validatePKValues();

        // will be put in cache only after everything is constructed.
        businessContext.addCachedBusinessObject(objectName, this);
    }

    /**
     * Register the current dynamic table as dynamic entity
     * @throws CxfException in case of error
     */
    @SuppressWarnings("unchecked")
    protected synchronized void registerAsDynamicEntity() throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[registerAsDynamicEntity] "+this.entityName);
        // The DynamicHelper works on the EclipseLink server session behind the JPA EntityManager,
        // so the types it registers belong to that session rather than to a single EntityManager.
        ServerSession serverSession = getEM().unwrap(JpaEntityManager.class).getServerSession();
        DynamicHelper helper = new DynamicHelper(serverSession);
        try {
            // Registration happens once per entity name in the session. A later instance for the
            // same table returns here and reuses the existing type; its trace type is not rebuilt
            // either, because the return comes before that step.
            if (helper.getType(this.entityName) != null) {
                if (logger.isDebugEnabled()) logger.debug("[registerAsDynamicEntity] "+this.entityName+" already registered");
                return;
            }
            // clear second level cache
            getEM().getEntityManagerFactory().getCache().evictAll();
        } catch (Exception ex) {
            // A failure while checking the type or evicting the second-level cache is only logged
            // as a warning. Registration then continues as if the type were absent.
            logger.warn("[registerAsDynamicEntity] error remove type");
        }

        DynamicClassLoader dcl = helper.getDynamicClassLoader();
        // Creates a class named after the entity in the helper's DynamicClassLoader. The builder
        // maps that class to a database table of the same name, with no parent type.
        Class dynamicTableClass = dcl.createDynamicClass(this.entityName);
        DynamicTypeBuilder dynamicTableBuilder = new DynamicTypeBuilder(dynamicTableClass, null, this.entityName);

        // Set primary key
        dynamicTableBuilder.setPrimaryKeyFields("id");

        // Define all fields
        for (XMLTableField fieldInfo : getTableDesc().getFields()) {

            // Each descriptor field becomes a direct column mapping. The attribute name is the
            // field name, the Java type comes from DatabaseConfig, and the column name gets
            // FIELD_PREFIX, except for the id column. A field named amount maps to column
            // "F_amount", while id stays "id".
            DirectToFieldMapping addDirectMapping = dynamicTableBuilder.addDirectMapping(
                    fieldInfo.getName(),
                    DatabaseConfig.getClass(fieldInfo),
                    ("id".equals(fieldInfo.getDbName()) ? "" : FIELD_PREFIX) + fieldInfo.getDbName());
            // correction for date and datetime
            if ("date".equals(fieldInfo.getType())) {
                // Date fields are bound as java.sql.Date and datetime fields as
                // java.sql.Timestamp. The first keeps only the date part; the second keeps the
                // time as well.
                addDirectMapping.getField().setType(java.sql.Date.class);
            } else if ("datetime".equals(fieldInfo.getType())) {
                addDirectMapping.getField().setType(java.sql.Timestamp.class);
            }
        }

        // Configure sequencing
        dynamicTableBuilder.configureSequencing(this.entityName + "_id", "id");

        // Add type
        helper.addTypes(false, false, dynamicTableBuilder.getType());

        // add trace table if necessary
        if (this.getTableDesc().isTrackChanges()) {
            // Any earlier trace type is removed before it is rebuilt, so the trace columns follow
            // the current list of traced fields.
            helper.removeType(doGetTraceEntityName());

            Class dynamicTraceTableClass = dcl.createDynamicClass(doGetTraceEntityName());
            DynamicTypeBuilder dynamicTraceTableBuilder = new DynamicTypeBuilder(dynamicTraceTableClass, null, doGetTraceEntityName());

            // Set primary key
            dynamicTraceTableBuilder.setPrimaryKeyFields("id");

            // Define all fields
            for (XMLTableField fieldInfo : getTraceTableDesc().getFields()) {

                // Same mapping rule as the main table, applied to the trace descriptor: the fixed
                // audit columns, then two columns per traced field.
                DirectToFieldMapping addDirectMapping = dynamicTraceTableBuilder.addDirectMapping(
                        fieldInfo.getName(),
                        DatabaseConfig.getClass(fieldInfo),
                        ("id".equals(fieldInfo.getDbName()) ? "" : FIELD_PREFIX) + fieldInfo.getDbName());
                // correction for date and datetime
                if ("date".equals(fieldInfo.getType())) {
                    addDirectMapping.getField().setType(java.sql.Date.class);
                } else if ("datetime".equals(fieldInfo.getType())) {
                    addDirectMapping.getField().setType(java.sql.Timestamp.class);
                }
            }

            // Configure sequencing
            dynamicTraceTableBuilder.configureSequencing(doGetTraceEntityName() + "_id", "id");

            // Add type
            helper.addTypes(false, false, dynamicTraceTableBuilder.getType());
        }


    }

    /**
     * Return or create the business for dynamique obgect from tableId
     * @param forTableId the table id
     * @return the business
     * @throws CxfException in case of error
     */
    protected DynamicTableBusiness getDynamicBusinessObject(Integer forTableId) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[getDynamicBusinessObject]");
        // A null table id yields null instead of an instance; getFieldDesc and doGetBeanProperty
        // dereference the result directly.
        if (forTableId == null) {
            return null;
        }
        // A reference to this table returns this instance, so a table whose child or foreign table
        // is itself shares tableInfo and caches with the caller.
        if (forTableId.intValue() == this.tableId.intValue()) {
            return this;
        }
        String forObjectName = "dyn" + forTableId;
        // Instances are cached in the business context under "dyn"+id. The constructor already
        // adds itself under the same key, so the put after construction writes that entry again.
        if (getBusinessContext().existsCachedBusinessObject(forObjectName)) {
            return (DynamicTableBusiness) getBusinessContext().getCachedBusinessObject(forObjectName);
        }
        DynamicTableBusiness newBusinessObject = new DynamicTableBusiness(getBusinessContext(), forTableId);
        getBusinessContext().addCachedBusinessObject(forObjectName, newBusinessObject);
        return newBusinessObject;
    }

    /**
     * Writes one value into a DynamicTableInfo. The id property goes to setId when the requested
     * class is Integer and the value is a non-null Integer or Long; a Long is narrowed, so 42L
     * becomes 42. Any other property, or an id with another class or a null value, goes through
     * set(property, value, valueClass). A null target is ignored.
     */
    protected void doSetValue(Object objInfo, String property, Class valueClass, Object value) {
        if (objInfo == null) {
            return;
        }
        if ("id".equalsIgnoreCase(property) && valueClass.equals(Integer.class) && value != null && (value instanceof Integer || value instanceof Long)) {
            ((DynamicTableInfo)objInfo).setId(((Number)value).intValue());
        } else {
            ((DynamicTableInfo)objInfo).set(property, value, valueClass);
        }
    }

    /**
     * Return max of id
     * @param entityName the entity name
     * @return max of id
     * @throws CxfException in case of error
     */
    private Integer getMax(String entityName) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[getMax]");
        int count = 0;
        try {
            // JPQL over the registered dynamic entity. max over an empty table is null, which
            // leaves the result at 0. Any exception, such as an entity name that is not yet
            // registered, is logged and also yields 0, so an empty table and a failed query return
            // the same value.
            javax.persistence.Query query = getEM().createQuery("Select max (obj.id)  from " + entityName+" obj");
            Number maxValue = (Number)query.getSingleResult();

            if (maxValue != null) {
                count = maxValue.intValue();
            }
        } catch (Exception ex) {
            logger.error("[getMax] will return 0. Error = " + ex.getMessage());
        }
        return count;
    }

    /**
     * Validate pk values (CxsPKValueInfo)
     * creates the CxsPKValueInfo record is missing
     * @throws CxfException in case of error
     */
    private void validatePKValues() throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[validatePKValues] "+this.entityName);
        try {
            beginTransaction();
            // table
            CxsPKValueInfo seqInfo = getEM().find(CxsPKValueInfo.class, this.entityName + "_id");
            // Sequence rows in CxsPKValueInfo are keyed by entity name plus "_id", the same
            // sequence name given to configureSequencing during registration. The lookup and any
            // insert run in one transaction.
            if (seqInfo == null) {
                seqInfo = new CxsPKValueInfo();
                seqInfo.setName(this.entityName + "_id");
                // A missing row is seeded with the table's current max(id): an existing table
                // whose highest id is 57 gets a row with value 57, and an empty table gets 0.
                seqInfo.setValue(getMax(this.entityName));
                getEM().persist(seqInfo);
            }
            // tarce table
            if (getTableDesc().isTrackChanges()) {
                // The trace table gets its own sequence row, named after the trace entity, and
                // only when the descriptor has tracking enabled.
                CxsPKValueInfo seqTraceInfo = getEM().find(CxsPKValueInfo.class, doGetTraceEntityName() + "_id");
                if (seqTraceInfo == null) {
                    seqTraceInfo = new CxsPKValueInfo();
                    seqTraceInfo.setName(doGetTraceEntityName() + "_id");
                    seqTraceInfo.setValue(getMax(doGetTraceEntityName()));
                    getEM().persist(seqTraceInfo);
                }
            }

            commitTransaction();
        } catch (Exception ex) {
            // Any failure rolls back both sequence rows and is rethrown as a CxfException. That
            // aborts the constructor before the instance is cached in the business context.
            logger.error("[validatePKValues] "+ex.getMessage());
            rollbackTransaction();
            throw convertToCxfException(ex);
        }
    }

    /**
     * Load the traces table descriptor matching the current dynamic business
     * @return the traceTable descriptor
     * @throws CxfException in case of error
     */
    protected XMLTable getTraceTableDesc() throws CxfException {
        // Built once and kept in cacheXMLTableTrace. tableInfo is loaded from CdsTableBusiness by
        // id only when getTableDesc has not already loaded it.
        if (this.cacheXMLTableTrace == null) {
            this.tableInfo = this.tableInfo == null
                    ? new CdsTableBusiness(getBusinessContext()).getFirst(new CxfCriteriaInfo("id", this.tableId)) :
                    this.tableInfo;
            if (this.tableInfo == null) {
                throw new CxfException("DEV ERROR : OBJECT HAS NO TABLE DEFINITION !!!" + this.objectName);
            }


            // create table descriptor
            this.cacheXMLTableTrace = new XMLTable();
            // Object and database names both append "Trace" to the application name. The dynamic
            // type itself is registered under doGetTraceEntityName, which is derived separately
            // from entityName.
            this.cacheXMLTableTrace.setObjName(this.tableInfo.getNomAPP() + "Trace");
            this.cacheXMLTableTrace.setDbName(CdsTableInfo.getTableName(this.tableInfo.getNomAPP()) + "Trace");
            this.cacheXMLTableTrace.setDefaultOrderBy("id");

            List<XMLTableField> xmlFields = new ArrayList<XMLTableField>();

            // Five fixed columns come first, in this order: id, parentId, createdBy (60
            // characters), createdById and createdDate. getTrace and convertTraceEntityToInfo
            // depend on this list order, because trace rows are read by position.
            XMLTableField xmlIdField = new XMLTableField();
            xmlIdField.setName("id");
            xmlIdField.setDbName("id");
            xmlIdField.setPrimaryKey(true);
            xmlIdField.setType(CxfCustomTableUtils.getDataTypeAsXML(CxfSharedUtils.DataType.INTEGER.asInt()));
            xmlFields.add(xmlIdField);

            XMLTableField xmlParentId = new XMLTableField();
            xmlParentId.setName("parentId");
            xmlParentId.setDbName("PARENT_ID");
            xmlParentId.setType(CxfCustomTableUtils.getDataTypeAsXML(CxfSharedUtils.DataType.INTEGER.asInt()));
            xmlFields.add(xmlParentId);

            XMLTableField xmlCreatedBy = new XMLTableField();
            xmlCreatedBy.setName("createdBy");
            xmlCreatedBy.setDbName("CREATED_BY");
            xmlCreatedBy.setType(CxfCustomTableUtils.getDataTypeAsXML(CxfSharedUtils.DataType.STRING.asInt()));
            xmlCreatedBy.setLength(60);
            xmlFields.add(xmlCreatedBy);

            XMLTableField xmlCreatedById = new XMLTableField();
            xmlCreatedById.setName("createdById");
            xmlCreatedById.setDbName("CREATED_BY_ID");
            xmlCreatedById.setType(CxfCustomTableUtils.getDataTypeAsXML(CxfSharedUtils.DataType.INTEGER.asInt()));
            xmlFields.add(xmlCreatedById);

            XMLTableField xmlCreatedDate = new XMLTableField();
            xmlCreatedDate.setName("createdDate");
            xmlCreatedDate.setDbName("CREATED_DATE");
            xmlCreatedDate.setType(CxfCustomTableUtils.getDataTypeAsXML(CxfSharedUtils.DataType.DATETIME.asInt()));
            xmlFields.add(xmlCreatedDate);


            // add traces fields : field is traced and its traceTCH
            for (CdsTableFieldInfo fieldInfo : this.tableInfo.getFields()) {
                // Only fields whose trace flag is exactly 1 are copied. Each adds a column with
                // the live field's name, type and length, followed by an integer companion column
                // named by CxfCustomTableUtils.getNameTraceAPP. A table with traced fields a and b
                // therefore has 5 + 2×2 = 9 trace columns.
                if (fieldInfo.getTraceItAPP().intValue() == 1) {
                    XMLTableField xmlField = new XMLTableField();
                    xmlField.setName(fieldInfo.getNameAPP());
                    xmlField.setDbName(fieldInfo.getNameAPP());
                    xmlField.setLength(fieldInfo.getDataLengthAPP());
                    xmlField.setType(CxfCustomTableUtils.getDataTypeAsXML(fieldInfo.getDataTypeDB()));
                    xmlFields.add(xmlField);

                    // traveTCH is here
                    XMLTableField xmlFieldTch = new XMLTableField();
                    xmlFieldTch.setName(CxfCustomTableUtils.getNameTraceAPP(fieldInfo));
                    xmlFieldTch.setDbName(CxfCustomTableUtils.getNameTraceAPP(fieldInfo));
                    xmlFieldTch.setType(CxfCustomTableUtils.getDataTypeAsXML(CxfSharedUtils.DataType.INTEGER.asInt()));
                    xmlFields.add(xmlFieldTch);
                }
            }

            this.cacheXMLTableTrace.setFields(xmlFields);
        }

        return this.cacheXMLTableTrace;
    }

    /**
     * Load the table descriptor matching the current dynamic business
     * @return the table descriptor
     * @throws CxfException in case of error
     */
    public XMLTable getTableDesc() throws CxfException {
        // Lazily built and cached in cacheXMLTable. The first call also fills tableInfo, which
        // most other methods read directly; the constructor calls this method first so tableInfo
        // is in place for them.
        if (cacheXMLTable == null) {
            this.tableInfo = this.tableInfo == null
                    ? new CdsTableBusiness(getBusinessContext()).getFirst(new CxfCriteriaInfo("id", this.tableId)) :
                    this.tableInfo;
            // A table id with no stored definition stops construction with a CxfException whose
            // message includes objectName.
            if (this.tableInfo == null) {
                throw new CxfException("DEV ERROR : OBJECT HAS NO TABLE DEFINITION !!!" + this.objectName);
            }
            // create table descriptor
            cacheXMLTable = new XMLTable();
            cacheXMLTable.setObjName(tableInfo.getNomAPP());
            cacheXMLTable.setDbName(CdsTableInfo.getTableName(tableInfo.getNomAPP()));
            cacheXMLTable.setDefaultOrderBy(tableInfo.getRechField());

            List<XMLTableField> xmlFields = new ArrayList<XMLTableField>();
            List<XMLTableLinkField> xmlLinkFields = new ArrayList<XMLTableLinkField>();
            List<XMLTableIndex> xmlIndexes = new ArrayList<XMLTableIndex>();

            // add id Field
            XMLTableField xmlIdField = new XMLTableField();
            // The id column is always added first, as an integer primary key, ahead of the user
            // fields.
            xmlIdField.setName("id");
            xmlIdField.setDbName("id");
            xmlIdField.setPrimaryKey(true);
            xmlIdField.setType(CxfCustomTableUtils.getDataTypeAsXML(CxfSharedUtils.DataType.INTEGER.asInt()));
            xmlFields.add(xmlIdField);

            // Set to true as soon as one field has a non-zero trace flag. The table-level flag
            // decides whether registerAsDynamicEntity and validatePKValues handle a trace table at
            // all.
            boolean trackChanges = false;


            for (CdsTableFieldInfo fieldInfo : tableInfo.getFields()) {
                XMLTableField xmlField = new XMLTableField();
                // Here any non-zero trace flag marks the field as tracked. getTraceTableDesc
                // copies only fields whose flag is exactly 1.
                if (fieldInfo.getTraceItAPP() != 0) {
                    xmlField.setTrackChanges(true);
                    trackChanges = true;
                }
                // doNotDuplicate is on only when the stored flag equals
                // CdsTableFieldInfo.DO_NOT_DUPLICATE. Required and updateLOT treat any non-zero
                // value as true, and uppercase is on only for the value 1.
                xmlField.setDoNotDuplicate(fieldInfo.getDoNotDuplicate().intValue() == CdsTableFieldInfo.DO_NOT_DUPLICATE);
                xmlField.setDefaultValue(fieldInfo.getDefaultValue());
                xmlField.setName(fieldInfo.getNameAPP());
                xmlField.setDbName(fieldInfo.getNameAPP());
                xmlField.setLength(fieldInfo.getDataLengthAPP());
                xmlField.setRequired(fieldInfo.getRequired() != 0);
                xmlField.setUppercase(fieldInfo.getUppercase() == 1);
                xmlField.setDecimals(fieldInfo.getDecimals());
                xmlField.setType(CxfCustomTableUtils.getDataTypeAsXML(fieldInfo.getDataTypeDB()));
                xmlField.setUpdateLOT(fieldInfo.getViewInUpdateLOT() != 0);


                // A field with a non-empty formula is marked numAuto, and the formula becomes its
                // default formula.
                if (CxfJavaUtils.isValeurNonVide(fieldInfo.getFormula())) {
                    xmlField.setNumAuto(true);
                    String formula = fieldInfo.getFormula();
                    // Formulas of image, double and integer fields are wrapped as an EVAL
                    // expression unless they already start that way. "a*2" becomes
                    // "${EVAL:(a*2)}", while "${EVAL:(a*2)}" is kept as is. Formulas of other
                    // types are stored unchanged.
                    if (!formula.startsWith("${EVAL:") && (CxfSharedUtils.DataType.IMAGE.equals(fieldInfo.getDataTypeAPP()) || CxfSharedUtils.DataType.DOUBLE.equals(fieldInfo.getDataTypeAPP()) || CxfSharedUtils.DataType.INTEGER.equals(fieldInfo.getDataTypeAPP()))) {
                        formula = "${EVAL:("+formula+")}";
                    }

                    xmlField.setDefaultFormula(formula);
                }
                xmlFields.add(xmlField);
                // Every unique field joins one index named "default": the first creates it and
                // later ones append their name. Unique fields code and ref therefore produce the
                // single composite index "code,ref", not two separate indexes, and both share the
                // error key validationError.indexUnique.
                if (fieldInfo.getUnique() != 0) {
                    if (xmlIndexes.size() == 0) {
                        XMLTableIndex fieldIndex = new XMLTableIndex();
                        fieldIndex.setName("default");
                        fieldIndex.setFields(fieldInfo.getNameAPP());
                        fieldIndex.setErrorKey("validationError.indexUnique");
                        xmlIndexes.add(fieldIndex);
                    } else {
                        XMLTableIndex fieldIndex = xmlIndexes.get(0);
                        fieldIndex.setFields(fieldIndex.getFields()+","+fieldInfo.getNameAPP());
                    }
                }

                // if it's a slider, read the default value from validator.
                // put the default value in the field Info
                if (CxfSharedUtils.DataType.INTEGER.equals(fieldInfo.getDataTypeAPP()))
                {
                    // For an integer slider, the validator value returned for position 1 becomes
                    // the field's default value, but only if it parses as an integer. This changes
                    // the CdsTableFieldInfo itself, not the XML field built above, whose default
                    // was already copied.
                    if ("slider".equals(fieldInfo.getVisualComponent())) {
                        if (fieldInfo.getValidator() != null) {
                            String minValue = CxfValidators.getValue(fieldInfo.getValidator(), 1);
                            if (minValue != null) {
                                try {
                                    Integer.valueOf(minValue);
                                    fieldInfo.setDefaultValue(minValue);
                                } catch (Exception ex) {
                                    // not an integer: ignored
                                }
                            }
                        }
                    } else if (fieldInfo.getValidator() != null) {
                        // For other integer fields with a validator, the value for position 3 is
                        // treated as a comma-separated list. The field is flagged as a value map,
                        // and the raw list is stored in the translations under the field key plus
                        // ".values".
                        String strValues = CxfValidators.getValue(fieldInfo.getValidator(), 3);
                        if (strValues != null) {
                            String[] values = strValues.split(",");
                            if (values.length >= 0) {
                                xmlField.setValueMap(true);
                                getTraduct().put(CxfCustomTableUtils.getKey(fieldInfo)+".values", strValues);
                            }
                        }
                    }
                }
            }
            // Link fields are always set to an empty list here; relations between dynamic tables
            // are resolved through tableInfo instead.
            cacheXMLTable.setTrackChanges(trackChanges);
            cacheXMLTable.setFields(xmlFields);
            cacheXMLTable.setIndexes(xmlIndexes);
            cacheXMLTable.setLinkFields(xmlLinkFields);


        }
        return  cacheXMLTable;
    }


    /**
     * Return the field descriptor from its name
     * @param property the xml field
     * @return the field descriptor
     * @throws CxfException in case of error
     */
    public XMLTableField getFieldDesc(String property) throws CxfException {
        // A dotted property is resolved one hop at a time. For "client.name", the field client is
        // looked up in tableInfo, the business of its foreign table is fetched, and that business
        // is asked for "name". Deeper paths such as "client.city.name" recurse further.
        if (property.contains(".")) {
            // foreign fields
            String foreignkey = property.substring(0, property.indexOf('.'));
            property = property.substring(property.indexOf('.')+1);
            ICustomFieldInfo field = CxfSharedUtils.getField(this.tableInfo, foreignkey);

            DynamicTableBusiness tableBusiness = getDynamicBusinessObject(field.getForeignObject());
            return tableBusiness.getFieldDesc(property);
        } else {
            return getTableDesc().getField(property);
        }

    }

    /**
     * Return the table descriptor from a field or child field
     * @param property the field name
     * @return the table descriptor
     * @throws CxfException in case of error
     */
    public XMLTable getTableDescForProperty(String property) throws CxfException {
        // Same path walk as getFieldDesc, but it returns the descriptor of the table that owns the
        // last segment, e.g. the foreign table for "client.name".
        if (property.contains(".")) {
            // foreign fields
            String foreignkey = property.substring(0, property.indexOf('.'));
            property = property.substring(property.indexOf('.')+1);
            ICustomFieldInfo field = CxfSharedUtils.getField(this.tableInfo, foreignkey);

            DynamicTableBusiness tableBusiness = getDynamicBusinessObject(field.getForeignObject());
            return tableBusiness.getTableDescForProperty(property);
        } else {
            return getTableDesc();
        }
    }

    //------------------------------------------------------------------------------------------
    // protected operations
    //------------------------------------------------------------------------------------------

    @Override
    protected DynamicTableInfo doCreateNewObject() throws Exception {
        // New infos only get tableDescId; their id stays unset until doAdd flushes the insert and
        // copies it back.
        DynamicTableInfo newInfo = new DynamicTableInfo();
        newInfo.setTableDescId(this.tableId);

        return newInfo;
    }

    /**
     * Every query built through this business is typed as DynamicEntity, which doGetFirst,
     * doGetList, doUpdate and doRemove cast their results to.
     */
    @Override
    public javax.persistence.Query doCreateQuery(String queryString) {
        return getEM().createQuery(queryString, DynamicEntity.class);
    }

    /**
     * Looks the row up through the filter-query path rather than EntityManager.find, so the result
     * passes through convertEntityToInfo. objID must be an Integer, because it is cast before the
     * criteria are built.
     */
    @Override
    protected DynamicTableInfo doFindById(Object objID) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[doFindById]"+this.entityName);
        Query query = createQueryFromFilter(new CxfCriteriaBuilder("id", (Integer) objID).get());
        return doGetFirst(query);
    }

    /**
     * Limiting the query to one row keeps getSingleResult from failing on several matches; an
     * empty result returns null instead of throwing.
     */
    @Override
    protected DynamicTableInfo doGetFirst(Query query) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[doGetFirst]"+this.entityName);
        try {
            query.setMaxResults(1);
            return convertEntityToInfo((DynamicEntity)query.getSingleResult());
        } catch (NoResultException ex) {
            logger.debug("[doGetFirst] Return null");
            return null;
        }
    }

    /**
     * When the context value executeOnTrace is "true", the id is deleted from the trace entity
     * with a bulk JPQL delete in its own transaction, and no hooks run. Otherwise the base-class
     * removal runs with its before and after hooks.
     */
    @Override
    public void remove(DynamicTableInfo objInfo) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[remove] "+this.entityName);
        if ("true".equals(getBusinessContext().get("executeOnTrace"))) {
            // when remove on trace table, only execute "delete" query
            try {
                beginTransaction();

                // The id is concatenated into the JPQL text: id 15 gives "delete from
                // <entity>_TRACE obj where obj.id=15".
                javax.persistence.Query objQuery = doCreateQuery("delete from "+doGetTraceEntityName()+" obj where obj.id="+objInfo.getId());
                objQuery.executeUpdate();

                commitTransaction();
            } catch (Exception ex) {
                logger.error("[remove] "+ex.getMessage());
                rollbackTransaction();
                throw convertToCxfException(ex);
            }
        } else {
            super.remove(objInfo);
        }
    }

    /**
     * Convert the entity in the info for the result
     * @param row where as object
     * @return the infoObject
     * @throws CxfException in case of error
     */
    private DynamicTableInfo convertEntityToInfo(DynamicEntity row) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[convertEntityToInfo] "+this.entityName);

        DynamicTableInfo result = new DynamicTableInfo();
        Collection<XMLTableField> fields = getTableDesc().getFields();
        result.setTableDescId(this.tableId);

        // The id is read separately. The loop then copies every descriptor field, including id
        // again: Integer, Date and Double values keep their type, and any other non-null value is
        // stored as its string form.
        result.setId((Integer)row.get("id"));
        for (XMLTableField field : fields) {
            Object fieldValue = row.get(field.getName());
            if (row.get(field.getName()) instanceof Integer) {
                result.set(field.getName(), (Integer)fieldValue);
            } else if (fieldValue instanceof Date) {
                result.set(field.getName(), (Date)fieldValue);
            } else if (fieldValue instanceof Double) {
                result.set(field.getName(), (Double)fieldValue);
            } else if (fieldValue != null) {
                result.set(field.getName(), String.valueOf(fieldValue));
            } else {
                // A null column removes any value under that name instead of storing null.
                result.removeValue(field.getName());
            }
        }
        return result;
    }

    /**
     * Convert a trace entity in the info for the result
     * @param row where as array ob object : [0]=id , rest : traceFields id the same order as getTraceTableDesc().getFields()
     * @return the traceInfoObject
     * @throws CxfException in case of error
     */
    private DynamicTableInfo convertTraceEntityToInfo(Object[] row) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[convertTraceEntityToInfo] "+this.entityName);

        DynamicTableInfo result = new DynamicTableInfo();
        List<XMLTableField> fields = new ArrayList<XMLTableField>(getTraceTableDesc().getFields());
        result.setTableDescId(this.tableId);

        // Value i of the row is matched with field i of the trace descriptor, so the order must
        // equal the select list built in getTrace. A 9-value row is named id, parentId, createdBy,
        // createdById, createdDate, then the traced field/companion pairs.
        for (int i=0; i<row.length; i++) {
            Object value = row[i];
            String fieldName = fields.get(i).getName();
            if ("id".equals(fieldName)) {
                // The id column sets the info's id; the value is cast to Integer.
                result.setId((Integer)value);
            } else if (value instanceof Integer) {
                result.set(fieldName, (Integer)value);
            } else if (value instanceof Date) {
                result.set(fieldName, (Date)value);
            } else if (value instanceof Double) {
                result.set(fieldName, (Double)value);
            } else if (value != null) {
                result.set(fieldName, String.valueOf(value));
            } else {
                result.removeValue(fieldName);
            }
        }
        return result;
    }

    /**
     * Always answers false. Infos are plain objects, separate from the DynamicEntity instances
     * that doAdd persists and doUpdate merges.
     */
    protected boolean doCheckEMContainsObject(Object objInfo) {
        return false;
    }

    /**
     * When license info defines a cap under "cdsDynamicTable", creation is refused once count()
     * reaches it: with a cap of 100 and 100 rows, the add throws the translated maxRecordsReached
     * message. The same key applies to every dynamic table. Without license info or without that
     * key, creation is allowed.
     */
    @Override
    protected void doCanCreate(DynamicTableInfo objInfo) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[doCanCreate] "+this.entityName);
        if (getBusinessContext().getApplicationLicenseInfo() != null) {
            if (getBusinessContext().getApplicationLicenseInfo().getMaxRecords().containsKey("cdsDynamicTable")) {
                Integer maxRecords = (Integer) getBusinessContext().getApplicationLicenseInfo().getMaxRecords().get("cdsDynamicTable");

                if (count().intValue() >= maxRecords.intValue()) {
                    throw new CxfException(getTraduct().getString("all.maxRecordsReached", getTraduct().getString("cdsDynamicTable"), maxRecords+""));
                }
            }
        }
        // by default if no license informations : can create
    }


    /**
     * Builds a new DynamicEntity and copies every descriptor field by name, id included. An id the
     * info already carries, as in addForced, is therefore set on the entity as well.
     */
    @Override
    protected void doAdd(DynamicTableInfo objInfo) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[doAdd] "+this.entityName);
        ServerSession serverSession = getEM().unwrap(JpaEntityManager.class).getServerSession();
        DynamicHelper helper = new DynamicHelper(serverSession);
        DynamicEntity newDynamicEntity = helper.newDynamicEntity(this.entityName);
        Collection<XMLTableField> fields = getTableDesc().getFields();
        for (XMLTableField field : fields) {
            newDynamicEntity.set(field.getName(), objInfo.get(field.getName()));
        }
        getEM().persist(newDynamicEntity);
        // The flush sends the INSERT now, so the sequence-assigned id can be copied back into the
        // info. doAfterCreate uses that id as the back-reference for the children it inserts.
        getEM().flush();  // <==== this is very important. we get the id 
        objInfo.setId((Integer)newDynamicEntity.get("id"));
    }

    /**
     * Persists one trace row from a DynamicTableInfo whose properties follow the trace descriptor.
     * Unlike doAdd, it neither flushes nor copies the id back.
     */
    protected void doTraceAdd(Object traceInfo) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[doTraceAdd] "+this.entityName);

        ServerSession serverSession = getEM().unwrap(JpaEntityManager.class).getServerSession();
        DynamicHelper helper = new DynamicHelper(serverSession);
        DynamicEntity newDynamicEntity = helper.newDynamicEntity(doGetTraceEntityName());
        Collection<XMLTableField> traceFields = getTraceTableDesc().getFields();
        for (XMLTableField traceField : traceFields) {
            newDynamicEntity.set(traceField.getName(), ((DynamicTableInfo)traceInfo).get(traceField.getName()));
        }
        getEM().persist(newDynamicEntity);
    }

    /**
     * Reloads the row by id and overwrites every descriptor field, including fields not listed as
     * changed; each column takes whatever updateInfo.get returns for it. getSingleResult throws
     * when no row has that id.
     */
    @Override
    protected void doUpdate(DynamicTableInfo updateInfo) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[doUpdate] "+this.entityName);
        Collection<XMLTableField> fields = getTableDesc().getFields();

        Query query = createQueryFromFilter(new CxfCriteriaBuilder("id", updateInfo.getId()).get());
        DynamicEntity existingDynamicEntity = (DynamicEntity) query.getSingleResult();
        for (XMLTableField field : fields) {
            existingDynamicEntity.set(field.getName(), updateInfo.get(field.getName()));
        }
        getEM().merge(existingDynamicEntity);
    }

    /**
     * Re-reads the managed entity by id before removing it, because the passed info is not itself
     * a JPA entity.
     */
    @Override
    protected void doRemove(DynamicTableInfo managedObj) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[doRemove] "+this.entityName);

        Query query = createQueryFromFilter(new CxfCriteriaBuilder("id", managedObj.getId()).get());
        DynamicEntity existingDynamicEntity = (DynamicEntity) query.getSingleResult();

        getEM().remove(existingDynamicEntity);
    }

    /**
     * Raw map lookup on the info, with no path resolution; dotted names are resolved only by
     * doGetBeanProperty.
     */
    protected Object doGetFieldValue(Object objInfo, String property) {
        return ((DynamicTableInfo)objInfo).get(property);
    }

    /**
     * Copies one property while keeping Date, Double and Integer types and turning any other
     * non-null value into a string, so a Long 7 arrives as "7". A null source value removes the
     * property from dest.
     */
    protected void doCopyProperty(Object destObj, String property, Object source) {
        DynamicTableInfo dest = (DynamicTableInfo) destObj;
        Object value = ((DynamicTableInfo)source).get(property);
        if (value instanceof Date) {
            dest.set(property, (Date)value);
        } else if (value instanceof Double)  {
            dest.set(property, (Double)value);
        } else if (value instanceof Integer) {
            dest.set(property, (Integer)value);
        } else if (value != null) {
            dest.set(property, String.valueOf(value));
        } else {
            dest.removeValue(property);
        }

    }

    /**
     * Converts every DynamicEntity in the result through convertEntityToInfo. Child lists are not
     * loaded here; any failure is logged and rethrown as a CxfException.
     */
    protected List<DynamicTableInfo> doGetList(Query query) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[doGetList] "+this.entityName);
        try {
            List<DynamicTableInfo> result = new ArrayList<DynamicTableInfo>();
            List<DynamicEntity> queryResult = query.getResultList();

            for (DynamicEntity row : queryResult) {
                result.add(convertEntityToInfo(row));
            }

            return result;
        } catch (Exception ex) {
            logger.error("[doGetList] "+ex.getMessage());
            throw convertToCxfException(ex);
        }
    }

    /**
     * The object name is never required as prefix
     * @return false
     */
    public boolean doIsObjectNameRequiredAsPrefix() {
        return false;
    }

    /**
     * Names known to the descriptor report the same DatabaseConfig class that was used for their
     * column mapping at registration; other names fall back to the base class.
     */
    @Override
    public Class<?> doGetBeanPropertyClass(DynamicTableInfo objInfo, String property) throws CxfException {
        XMLTableField fieldDesc = getTableDesc().getField(property);
        if (fieldDesc != null) {
            return DatabaseConfig.getClass(fieldDesc);
        }
        return super.doGetBeanPropertyClass(objInfo, property);
    }

    /**
     * Resolves plain and dotted property paths on an info or a raw DynamicEntity. For
     * "client.name", it reads the id stored in client, loads that record from the foreign table
     * and recurses with "name". When that id is null or no record matches, it returns 0 for an
     * integer target, 0.0 for a double and null otherwise, so formulas get a number instead of
     * null. Any exception, including an unknown field, becomes a CxfException naming the property
     * and the object.
     */
    public Object doGetBeanProperty(Object objInfo, String property) throws CxfException {
        if (objInfo == null) {
            return null;
        }
        try {
            if (property.contains(".")) {
                // foreign fields
                String foreignkey = property.substring(0, property.indexOf('.'));
                property = property.substring(property.indexOf('.')+1);
                ICustomFieldInfo field = CxfSharedUtils.getField(this.tableInfo, foreignkey);

                DynamicTableBusiness tableBusiness = getDynamicBusinessObject(field.getForeignObject());
                DynamicTableInfo linkedObj = null;
                // The foreign-key property is expected to hold an Integer record id.
                Integer linkedObjId = (Integer)((DynamicTableInfo)objInfo).get(foreignkey);
                if (linkedObjId != null) {
                    linkedObj = tableBusiness.getFirst(new CxfCriteriaInfo("id", linkedObjId));
                }
                if (linkedObj == null) {
                    if (tableBusiness.getFieldDesc(property).getType().equals(CxfCustomTableUtils.getDataTypeAsXML(CxfSharedUtils.DataType.INTEGER.asInt()))) {
                        return 0;
                    } else if (tableBusiness.getFieldDesc(property).getType().equals(CxfCustomTableUtils.getDataTypeAsXML(CxfSharedUtils.DataType.DOUBLE.asInt()))) {
                        return 0d;
                    } else {
                        return null;
                    }
                }
                return  tableBusiness.doGetBeanProperty(linkedObj, property);
            } else if (objInfo instanceof DynamicTableInfo) {
                return ((DynamicTableInfo)objInfo).get(property);
            } else {
                return ((DynamicEntity)objInfo).get(property);
            }
        } catch (Exception ex) {
            throw new CxfException("Unknown property " + property + " for object " + getTraduct().getString(this.objectName) + " (" + this.objectName + ")");
        }
    }

    /**
     * The child list is the only collection property: whatever indexedProperty names, an info
     * returns its child list, and any other object returns null.
     */
    public Collection<?> doGetBeanCollectionProperty(Object objInfo, String indexedProperty) throws CxfException {
        if (objInfo == null) {
            return null;
        }
        if (!(objInfo instanceof DynamicTableInfo)) {
            return null;
        }
        return ((DynamicTableInfo)objInfo).getChildsList();
    }

    /**
     * Picks the child at position index in the child list and reads property from it. An index at
     * or past the end returns null, so index 3 of a 3-child list gives null.
     */
    public Object doGetBeanIndexedProperty(Object objInfo, String indexedProperty, int index, String property) throws CxfException {
        if (objInfo == null) {
            return null;
        }
        if (!(objInfo instanceof DynamicTableInfo)) {
            return null;
        }

        Collection<DynamicTableInfo> childsList = ((DynamicTableInfo)objInfo).getChildsList();
        if (childsList == null) {
            return null;
        }
        if (index >= childsList.size()) {
            return null;
        }
        DynamicTableInfo indexedObj = (DynamicTableInfo)childsList.toArray()[index];

        return indexedObj.get(property);
    }

    /**
     * Return the foreignFieldName from this to business fo foreignObject id
     * @param  foreignObject the remot eobject
     * @return the foreignField or null
     */
    public String getForeignFieldName(Integer foreignObject) {
        // Returns the first field, in field order, whose foreign table equals the given id; when a
        // table has two links to the same table, only the first is found. The child cascades use
        // it to find the column that points back at the parent.
        for (CdsTableFieldInfo fieldInfo : this.tableInfo.getFields()) {
            if (fieldInfo.getForeignObject() != null && fieldInfo.getForeignObject().intValue() == foreignObject.intValue()) {
                return fieldInfo.getNameAPP();
            }
        }
        return  null;
    }

    /**
     * Return the foreign object id of a foreign field of this business
     * @param  foreignFieldName foreign field for this business
     * @return the foreign object id or null
     */
    public Integer getForeignObject(String foreignFieldName) {
        // Matches by exact field name only, with no dotted paths; an unknown name gives null.
        for (CdsTableFieldInfo fieldInfo : this.tableInfo.getFields()) {
            if (fieldInfo.getNameAPP().equals(foreignFieldName)) {
                return fieldInfo.getForeignObject();
            }
        }
        return  null;
    }

    /**
     * When details are requested and a child table is set (non-null, non-zero), the record's
     * children are loaded by filtering the child table on its back-reference equal to this id.
     * loadDetails is passed on, so grandchildren load too. The image field name is set in every
     * case.
     */
    @Override
    protected void doAfterFirst(DynamicTableInfo objInfo, boolean loadDetails) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[doAfterFirst] "+this.entityName);

        if (loadDetails && tableInfo.getChildTableId()  != null &&  tableInfo.getChildTableId() != 0) {
            DynamicTableBusiness childBusiness = getDynamicBusinessObject(tableInfo.getChildTableId());
            String foreignField = childBusiness.getForeignFieldName(this.tableId);
            objInfo.setChildsList(childBusiness.getList(null, new CxfCriteriaBuilder(foreignField, objInfo.getId()).get(), loadDetails));
        }
        populateIHasImage(objInfo);
    }

    /**
     * Children are loaded only for list positions from startRow to endRow, both included, taken
     * from the context keys objectName+".startRow" and ".endRow". With startRow 10 and endRow 19,
     * positions 10 to 19 get children (ten rows). Without those keys, every position from 0 to
     * size-1 qualifies.
     */
    protected void doAfterList(Collection<DynamicTableInfo> listObjs, boolean loadDetails) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[doAfterList] "+this.entityName);

        // load the childs only for the rows in the current page range
        if (loadDetails && tableInfo.getChildTableId()  != null &&  tableInfo.getChildTableId() != 0) {
            String strStartRow = getBusinessContext().get(this.objectName + ".startRow");
            String strEndRow = getBusinessContext().get(this.objectName + ".endRow");

            int startRow = (strStartRow == null ? 0 : Integer.parseInt(strStartRow));
            int endRow =  (strEndRow == null ? listObjs.size() : Integer.parseInt(strEndRow));
            int currentPos = 0;

            DynamicTableBusiness childBusiness = getDynamicBusinessObject(tableInfo.getChildTableId());
            String foreignField = childBusiness.getForeignFieldName(this.tableId);

            for (DynamicTableInfo objInfo : listObjs) {
                if (startRow <= currentPos && currentPos <= endRow) {
                    objInfo.setChildsList(childBusiness.getList(null, new CxfCriteriaBuilder(foreignField, objInfo.getId()).get(), loadDetails));
                }
                currentPos++;
            }
        }
    }

    /**
     * After an insert, this refreshes the parent's child-dependent formulas, inserts the record's
     * children, then pushes mapped values into records referenced through file fields.
     */
    @Override
    protected void doAfterCreate(DynamicTableInfo objInfo) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[doAfterCreate] "+this.entityName);
        // Runs first, so the parent is recalculated with this row, unless a parent-side cascade
        // has set DO_NOT_UPDATE_PARENT.
        updateParentIfAny(tableInfo.getId(), objInfo);

        // Children are written unless DO_NOT_UPDATE_CHILD plus this table id is "true".
        // DO_NOT_UPDATE_PARENT is set to "true" before they are added and is not reset in this
        // method, so each child add skips its own parent refresh.
        if (tableInfo.getChildTableId()  != null &&  tableInfo.getChildTableId() != 0 && !"true".equals(getBusinessContext().get(DO_NOT_UPDATE_CHILD + tableInfo.getId()))) {
            getBusinessContext().put(DO_NOT_UPDATE_PARENT, "true"); // update parent only when update is called as last childs
            DynamicTableBusiness childBusiness = getDynamicBusinessObject(tableInfo.getChildTableId());
            String foreignField = childBusiness.getForeignFieldName(this.tableId);
            // if change the id to null, the object is added if dont need to modify parent, because id == null => add

            for (DynamicTableInfo childInfo : objInfo.getChildsList()) {
                // Clearing the id makes each child a new record, even when it carried an id from a
                // copy. The back-reference gets the id obtained by doAdd's flush.
                childInfo.setId(null);
                childInfo.set(foreignField, objInfo.getId());
                childBusiness.add(childInfo);
            }
        }

        // reverse update for foreign fileId when is File
        for (CdsTableFieldInfo fieldInfo : tableInfo.getFields()) {
            // The reverse copy applies to file fields with foreign-auto 0 and a non-empty mapping
            // other than "[]". The referenced record, not this one, receives the values.
            if (CxfSharedUtils.DataType.FILE.equals(fieldInfo.getDataTypeAPP()) && fieldInfo.getForeignAuto().intValue() == 0 && CxfJavaUtils.isValeurNonVide(fieldInfo.getForeignMapping()) && !"[]".equals(fieldInfo.getForeignMapping())) {
                DynamicTableBusiness foreignBusiness = getDynamicBusinessObject(fieldInfo.getForeignObject());

                // look for a record with current fileId
                DynamicTableInfo existForeignInfo = foreignBusiness.findById(doGetFieldValue(objInfo, fieldInfo.getNameAPP()), true);

                // copy fields if need it
                if (existForeignInfo != null) {
                    Set<String> autoChangedFields = new TreeSet<String>();

                    CxfHashMap result = new CxfHashMap();
                    try {
                        // The mapping is a JSON array of objects, with "d" the destination field
                        // in the foreign table and "s" the source field here.
                        // [{"d":"city","s":"town"}] copies this record's town into the foreign
                        // city. When parsing fails, the entries read before the error are kept and
                        // the rest are skipped.
                        JSONArray array = new JSONArray(fieldInfo.getForeignMapping());
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonMapping = array.getJSONObject(i);
                                String destFieldName = jsonMapping.getString("d");
                                String sourceFieldName = jsonMapping.getString("s");
                                result.add(destFieldName, sourceFieldName);
                            }
                        }
                    } catch (Exception ex){
                        // invalid mapping is ignored
                    }
                    for (Map.Entry<String, String> entry : result.entrySet()) {
                        Object newFieldValue = doGetFieldValue(objInfo, entry.getValue());
                        Object oldFieldValue = foreignBusiness.doGetFieldValue(existForeignInfo, entry.getKey());
                        // Only differing values are written. Dates are formatted with
                        // getTraduct().getDateTime and other values with toString before
                        // setValueAsString. Each written field, and every field its formulas then
                        // change, is collected for the update.
                        if (!Objects.equals(newFieldValue, oldFieldValue)) {
                            String fieldValueAsString = null;
                            if (newFieldValue != null) {
                                if (newFieldValue instanceof Date) {
                                    fieldValueAsString = getTraduct().getDateTime((Date)newFieldValue);
                                } else {
                                    fieldValueAsString = newFieldValue.toString();
                                }
                            }
                            foreignBusiness.setValueAsString(existForeignInfo, entry.getKey(), fieldValueAsString);
                            autoChangedFields.add(entry.getKey());
                            Map<String, Object> impactedFields = foreignBusiness.evaluateFormulaForChangedFields(existForeignInfo, new String[] {entry.getKey()});
                            autoChangedFields.addAll(impactedFields.keySet());
                        }
                    }
                    
                    // When nothing differs, nothing is written; otherwise the foreign record is
                    // updated with only the collected fields.
                    if (autoChangedFields.size() == 0) {
                        if (logger.isDebugEnabled()) logger.debug("[doAfterCreate] !!!!!!!! no changes INVERSE UPDATE FOR " + tableInfo.getNomAPP() + "." + fieldInfo.getNameAPP());
                    } else {
                        if (logger.isDebugEnabled()) logger.debug("[doAfterCreate] !!!!!!!! INVERSE UPDATE FOR " + tableInfo.getNomAPP() + "." + fieldInfo.getNameAPP());
                        // The two flags are saved, changed for the nested update and put back
                        // afterwards. DO_NOT_UPDATE_PARENT is cleared so the foreign record can
                        // refresh its own parent. Its child cascade is enabled only when its child
                        // formulas read parent values. A flag that was absent before is not
                        // removed again afterwards.
                        String oldDoNotUpdateParent = getBusinessContext().get(DO_NOT_UPDATE_PARENT);
                        String oldDoNotUpdateChild = getBusinessContext().get(DO_NOT_UPDATE_CHILD + foreignBusiness.tableId);
                        getBusinessContext().remove(DO_NOT_UPDATE_PARENT);
                        boolean hasChildsDependent = foreignBusiness.evaluateChildFormulasWithParent(existForeignInfo);
                        if (hasChildsDependent) {
                            getBusinessContext().remove(DO_NOT_UPDATE_CHILD + foreignBusiness.tableId);
                        } else {
                            getBusinessContext().put(DO_NOT_UPDATE_CHILD + foreignBusiness.tableId, "true");
                        }
                        foreignBusiness.update(existForeignInfo, new ArrayList<String>(autoChangedFields));
                        if (oldDoNotUpdateParent != null) {
                            getBusinessContext().put(DO_NOT_UPDATE_PARENT, oldDoNotUpdateParent);
                        }
                        if (oldDoNotUpdateChild != null) {
                            getBusinessContext().put(DO_NOT_UPDATE_CHILD + foreignBusiness.tableId, oldDoNotUpdateChild);
                        }
                    }                    
                }
            }
        }
    }

    /**
     * After an update, this refreshes the parent, brings the stored children in line with the
     * submitted child list, then applies the same reverse file-field copy as doAfterCreate.
     */
    @Override
    protected void doAfterUpdate(DynamicTableInfo objInfo, List<String> changedFields) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[doAfterUpdate] "+this.entityName);
        updateParentIfAny(tableInfo.getId(), objInfo);

        if (tableInfo.getChildTableId()  != null &&  tableInfo.getChildTableId() != 0 && !"true".equals(getBusinessContext().get(DO_NOT_UPDATE_CHILD + tableInfo.getId()))) {
            if (logger.isDebugEnabled()) logger.debug("[doAfterUpdate] update childs "+this.entityName);
            getBusinessContext().put(DO_NOT_UPDATE_PARENT, "true"); // update parent only when update is called as last childs
            DynamicTableBusiness childBusiness = getDynamicBusinessObject(tableInfo.getChildTableId());
            // The back-reference field is found once. The existing children are then read before
            // any write, so the removal pass compares the database state before this update with
            // the submitted list.
            String foreignField = childBusiness.getForeignFieldName(this.tableId);

            // get the old childs
            List<DynamicTableInfo> oldChilds = childBusiness.getList(CxfCriteriaInfo.createEqual(foreignField, objInfo.getId()));

            // update the new ones
            // if change the id to null, the object is added if dont need to modify parent, because id == null => add
            for (DynamicTableInfo childInfo : objInfo.getChildsList()) {
                // A negative id marks a child created on the client: it is inserted and gets a
                // fresh id. Other children are updated in place, with null passed as the
                // changed-field list. Both kinds get the back-reference set to this record.
                if (childInfo.getId() < 0) {
                    childInfo.setId(null);
                    childInfo.set(foreignField, objInfo.getId());
                    childBusiness.add(childInfo);
                }else {
                    childInfo.set(foreignField, objInfo.getId());
                    childBusiness.update(childInfo, null);
                }
            }

            // remove the oldChilds
            for (DynamicTableInfo oldChildInfo : oldChilds) {
                // An old child whose id is absent from the submitted list is removed: old ids 4, 7
                // and 9 against submitted 4 and 9 remove 7. Children inserted above have fresh ids
                // and cannot match an old one.
                boolean isDeleted = true;
                for (DynamicTableInfo childInfo : objInfo.getChildsList()) {
                    if (oldChildInfo.getId().intValue() == childInfo.getId().intValue()) {
                        isDeleted = false;
                    }
                }
                if (isDeleted) {
                    childBusiness.remove(oldChildInfo);
                }
            }

        }
        // reverse update for foreign fileId when is File
        for (CdsTableFieldInfo fieldInfo : tableInfo.getFields()) {
            // Same conditions as in doAfterCreate: a file field with foreign-auto 0 and a usable
            // mapping.
            if (CxfSharedUtils.DataType.FILE.equals(fieldInfo.getDataTypeAPP()) && fieldInfo.getForeignAuto().intValue() == 0  && CxfJavaUtils.isValeurNonVide(fieldInfo.getForeignMapping()) && !"[]".equals(fieldInfo.getForeignMapping())) {
                if (logger.isDebugEnabled()) logger.debug("[doAfterUpdate] invers update "+fieldInfo.getNameAPP()+" "+this.entityName);

                DynamicTableBusiness foreignBusiness = getDynamicBusinessObject(fieldInfo.getForeignObject());

                // look for a record with current fileId
                DynamicTableInfo existForeignInfo = foreignBusiness.findById(doGetFieldValue(objInfo, fieldInfo.getNameAPP()), true);

                // copy fields if need it
                if (existForeignInfo != null) {
                    Set<String> autoChangedFields = new TreeSet<String>();

                    CxfHashMap result = new CxfHashMap();
                    try {
                        // Same d/s JSON mapping as in doAfterCreate; a malformed mapping stops
                        // parsing at the failing entry.
                        JSONArray array = new JSONArray(fieldInfo.getForeignMapping());
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonMapping = array.getJSONObject(i);
                                String destFieldName = jsonMapping.getString("d");
                                String sourceFieldName = jsonMapping.getString("s");
                                result.add(destFieldName, sourceFieldName);
                            }
                        }
                    } catch (Exception ex){
                        // invalid mapping is ignored
                    }
                    for (Map.Entry<String, String> entry : result.entrySet()) {
                        Object newFieldValue = doGetFieldValue(objInfo, entry.getValue());
                        Object oldFieldValue = foreignBusiness.doGetFieldValue(existForeignInfo, entry.getKey());
                        if (!Objects.equals(newFieldValue, oldFieldValue)) {
                            String fieldValueAsString = null;
                            if (newFieldValue != null) {
                                if (newFieldValue instanceof Date) {
                                    fieldValueAsString = getTraduct().getDateTime((Date)newFieldValue);
                                } else {
                                    fieldValueAsString = newFieldValue.toString();
                                }
                            }
                            foreignBusiness.setValueAsString(existForeignInfo, entry.getKey(), fieldValueAsString);
                            autoChangedFields.add(entry.getKey());
                            Map<String, Object> impactedFields = foreignBusiness.evaluateFormulaForChangedFields(existForeignInfo, new String[] {entry.getKey()});
                            autoChangedFields.addAll(impactedFields.keySet());
                        }
                    }

                    // Unlike doAfterCreate, nothing is logged when nothing changed. The flag
                    // handling around the nested update is the same.
                    if (autoChangedFields.size() > 0) {
                        if (logger.isDebugEnabled()) logger.debug("[doAfterUpdate] !!!!!!!! INVERSE UPDATE FOR " + tableInfo.getNomAPP() + "." + fieldInfo.getNameAPP());
                        String oldDoNotUpdateParent = getBusinessContext().get(DO_NOT_UPDATE_PARENT);
                        String oldDoNotUpdateChild = getBusinessContext().get(DO_NOT_UPDATE_CHILD + foreignBusiness.tableId);
                        getBusinessContext().remove(DO_NOT_UPDATE_PARENT);
                        boolean hasChildsDependent = foreignBusiness.evaluateChildFormulasWithParent(existForeignInfo);
                        if (hasChildsDependent) {
                            getBusinessContext().remove(DO_NOT_UPDATE_CHILD + foreignBusiness.tableId);
                        } else {
                            getBusinessContext().put(DO_NOT_UPDATE_CHILD + foreignBusiness.tableId, "true");
                        }
                        foreignBusiness.update(existForeignInfo, new ArrayList<String>(autoChangedFields));
                        if (oldDoNotUpdateParent != null) {
                            getBusinessContext().put(DO_NOT_UPDATE_PARENT, oldDoNotUpdateParent);
                        }
                        if (oldDoNotUpdateChild != null) {
                            getBusinessContext().put(DO_NOT_UPDATE_CHILD + foreignBusiness.tableId, oldDoNotUpdateChild);
                        }
                    }
                }
            }

        }

    }


    /**
     * Images go to the document directory of the action that CxfSharedUtils.getAction derives from
     * this table id.
     */
    protected String doGetImageDirectory() {
        if (logger.isDebugEnabled()) logger.debug("[doGetImageDirectory] "+this.entityName);
        return getDirectories().getDocumentDirectory(CxfSharedUtils.getAction(this.tableId));
    }

    /**
     *
     * Set the current image field if the table contains one
     * @param objInfo cointains the image data
     */
    private void populateIHasImage(DynamicTableInfo objInfo) {
        // Marks the first image-typed field, in field order, as the info's image field; for tables
        // without one, the info is left unchanged.
        if (logger.isDebugEnabled()) logger.debug("[populateIHasImage] "+this.entityName);
        for (CdsTableFieldInfo fieldInfo : tableInfo.getFields()) {
            if (CxfSharedUtils.DataType.IMAGE.equals(fieldInfo.getDataTypeAPP())) {
                objInfo.setImageField(fieldInfo.getNameAPP());
                break;
            }
        }
    }

    /**
     * Stores the info's image in the first image field. When updateDb is set, it calls doUpdate
     * directly rather than update, writing every descriptor column of the row.
     */
    @Override
    protected void doImageHasChanged(DynamicTableInfo objInfo, boolean updateDb) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[doImageHasChanged] "+this.entityName);
        // save image in entity's image field

        for (CdsTableFieldInfo fieldInfo : tableInfo.getFields()) {
            if (CxfSharedUtils.DataType.IMAGE.equals(fieldInfo.getDataTypeAPP())) {
                objInfo.set(fieldInfo.getNameAPP(), objInfo.getImage());
                if (updateDb) {
                    doUpdate(objInfo);
                }
                break;
            }
        }
    }

    /**
     * Before an insert, for each file field with foreign-auto 1 and a mapping, a new foreign
     * record is built from the mapped values and this record is linked to its id. The foreign
     * insert comes first, so its id exists before this record is saved.
     */
    @Override
    protected void doBeforeCreate(DynamicTableInfo objInfo) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[doBeforeCreate] "+this.entityName);

        populateIHasImage(objInfo);

        // when field is a file and autolink auto the id of eh foreign object is set
        for (CdsTableFieldInfo fieldInfo : tableInfo.getFields()) {
            if (CxfSharedUtils.DataType.FILE.equals(fieldInfo.getDataTypeAPP()) && fieldInfo.getForeignAuto().intValue() == 1 && fieldInfo.getForeignMapping() != null) {
                // prepare the create of the remot object
                DynamicTableBusiness foreignBusiness = getDynamicBusinessObject(fieldInfo.getForeignObject());
                // The foreign record starts from getInitValues(null, false) of the foreign
                // business, not from an empty object.
                DynamicTableInfo newForeignInfo = foreignBusiness.getInitValues(null, false);

                // copy fields 
                CxfHashMap result = new CxfHashMap();
                try {
                    JSONArray array = new JSONArray(fieldInfo.getForeignMapping());
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonMapping = array.getJSONObject(i);
                            String destFieldName = jsonMapping.getString("d");
                            String sourceFieldName = jsonMapping.getString("s");
                            result.add(destFieldName, sourceFieldName);
                        }
                    }
                } catch (Exception ex){
                    // invalid mapping is ignored
                }
                // Every mapped field is copied, null values included. Each copy re-evaluates the
                // foreign record's formulas that depend on the written field.
                for (Map.Entry<String, String> entry : result.entrySet()) {
                    Object fieldValue =  doGetFieldValue(objInfo, entry.getValue());
                    String fieldValueAsString = null;
                    if (fieldValue != null) {
                        if (fieldValue instanceof Date) {
                            fieldValueAsString = getTraduct().getDateTime((Date)fieldValue);
                        } else {
                            fieldValueAsString = fieldValue.toString();
                        }
                    }
                    foreignBusiness.setValueAsString(newForeignInfo, entry.getKey(), fieldValueAsString);
                    foreignBusiness.evaluateFormulaForChangedFields(newForeignInfo, new String[] {entry.getKey()});
                }

                // create the new object
                String oldDoNotUpdateParent = getBusinessContext().get(DO_NOT_UPDATE_PARENT);
                // DO_NOT_UPDATE_PARENT is cleared for the nested add, so the new foreign record's
                // own parent refresh can run. It is then restored if it had a value.
                getBusinessContext().remove(DO_NOT_UPDATE_PARENT);
                if (logger.isDebugEnabled()) logger.debug("[doBeforeCreate] !!!!!!!! AUTO CREATE FOR " + tableInfo.getNomAPP() + "." + fieldInfo.getNameAPP());
                foreignBusiness.add(newForeignInfo);
                if (oldDoNotUpdateParent != null) {
                    getBusinessContext().put(DO_NOT_UPDATE_PARENT, oldDoNotUpdateParent);
                }

                //link this object with the new object
                doSetValue(objInfo, fieldInfo.getNameAPP(), Integer.class, newForeignInfo.getId());


            }
        }
    }

    /**
     * Before an update, the foreign record linked through each auto file field is refreshed from
     * the mapping. Every mapped destination field counts as changed even when its value is equal,
     * and an existing foreign record is always updated.
     */
    @Override
    protected void doBeforeUpdate(DynamicTableInfo objInfo, List<String> changedFields) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[doBeforeUpdate] "+this.entityName);
        populateIHasImage(objInfo);

        // when field is a file and autolink auto the id of eh foreign object is set
        for (CdsTableFieldInfo fieldInfo : tableInfo.getFields()) {
            if (CxfSharedUtils.DataType.FILE.equals(fieldInfo.getDataTypeAPP()) && fieldInfo.getForeignAuto().intValue() == 1 && fieldInfo.getForeignMapping() != null) {
                DynamicTableBusiness foreignBusiness = getDynamicBusinessObject(fieldInfo.getForeignObject());

                // look for a record with current fileId
                DynamicTableInfo existForeignInfo = foreignBusiness.findById(doGetFieldValue(objInfo, fieldInfo.getNameAPP()), true);

                // update fields if need it
                if (existForeignInfo != null) {
                    Set<String> autoChangedFields = new TreeSet<String>();

                    CxfHashMap result = new CxfHashMap();
                    try {
                        JSONArray array = new JSONArray(fieldInfo.getForeignMapping());
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonMapping = array.getJSONObject(i);
                                String destFieldName = jsonMapping.getString("d");
                                String sourceFieldName = jsonMapping.getString("s");
                                result.add(destFieldName, sourceFieldName);
                            }
                        }
                    } catch (Exception ex){
                        // invalid mapping is ignored
                    }
                    autoChangedFields.addAll(result.keySet()); // when update, all fields are updated;

                    for (Map.Entry<String, String> entry : result.entrySet()) {
                        Object fieldValue =  doGetFieldValue(objInfo, entry.getValue());
                        String fieldValueAsString = null;
                        if (fieldValue != null) {
                            if (fieldValue instanceof Date) {
                                fieldValueAsString = getTraduct().getDateTime((Date)fieldValue);
                            } else {
                                fieldValueAsString = fieldValue.toString();
                            }
                        }
                        foreignBusiness.setValueAsString(existForeignInfo, entry.getKey(), fieldValueAsString);
                        Map<String, Object> impactedFields = foreignBusiness.evaluateFormulaForChangedFields(existForeignInfo, new String[] {entry.getKey()});
                        autoChangedFields.addAll(impactedFields.keySet());
                    }

                    if (logger.isDebugEnabled()) logger.debug("[doBeforeUpdate] !!!!!!!! AUTO UPDATE FOR " + tableInfo.getNomAPP() + "." + fieldInfo.getNameAPP());
                    String oldDoNotUpdateParent = getBusinessContext().get(DO_NOT_UPDATE_PARENT);
                    getBusinessContext().remove(DO_NOT_UPDATE_PARENT);
                    // The foreign record's child formulas are re-evaluated before its update. The
                    // result is ignored, and DO_NOT_UPDATE_CHILD for that table is left as it was,
                    // unlike in the after-create and after-update paths.
                    foreignBusiness.evaluateChildFormulasWithParent(existForeignInfo);
                    foreignBusiness.update(existForeignInfo, new ArrayList<String>(autoChangedFields));
                    if (oldDoNotUpdateParent != null) {
                        getBusinessContext().put(DO_NOT_UPDATE_PARENT, oldDoNotUpdateParent);
                    }

                }
            }
        }
    }

    /**
     * Deleting a record first deletes the foreign record linked through each auto file field
     * (foreign-auto 1). DO_NOT_UPDATE_PARENT is cleared during that removal and restored
     * afterwards. The mapping is not read here.
     */
    @Override
    protected void doBeforeDelete(DynamicTableInfo objInfo) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[doBeforeDelete] "+this.entityName);
        populateIHasImage(objInfo);

        // when field is a file and autolink auto the id of eh foreign object is delete
        for (CdsTableFieldInfo fieldInfo : tableInfo.getFields()) {
            if (CxfSharedUtils.DataType.FILE.equals(fieldInfo.getDataTypeAPP()) && fieldInfo.getForeignAuto().intValue() == 1) {
                DynamicTableBusiness foreignBusiness = getDynamicBusinessObject(fieldInfo.getForeignObject());

                // look for a record with current fileId
                DynamicTableInfo existForeignInfo = foreignBusiness.findById(doGetFieldValue(objInfo, fieldInfo.getNameAPP()), true);

                // remove it
                if (existForeignInfo != null) {
                    String oldDoNotUpdateParent = getBusinessContext().get(DO_NOT_UPDATE_PARENT);
                    getBusinessContext().remove(DO_NOT_UPDATE_PARENT);
                    if (logger.isDebugEnabled()) logger.debug("[doBeforeDelete] !!!!!!!! AUTO REMOVE FOR " + tableInfo.getNomAPP() + "." + fieldInfo.getNameAPP());
                    foreignBusiness.remove(existForeignInfo);
                    if (oldDoNotUpdateParent != null) {
                        getBusinessContext().put(DO_NOT_UPDATE_PARENT, oldDoNotUpdateParent);
                    }
                }
            }
        }
    }

    /**
     * Children are not stored columns, so the source's child list is handed to the destination
     * here.
     */
    @Override
    protected void doCopyTransientProperties(DynamicTableInfo srcObjInfo, DynamicTableInfo destObjInfo) {
        if (logger.isDebugEnabled()) logger.debug("[doCopyTransientProperties]");
        destObjInfo.setChildsList(srcObjInfo.getChildsList());
    }

    /**
     * After a delete, this flushes, refreshes the parent and removes every stored child of the
     * record, one remove call per child, so each child's own hooks and cascades run.
     */
    @Override
    protected void doAfterDelete(DynamicTableInfo objInfo) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[doAfterDelete] "+this.entityName);

        // force flush to get update from delete
        getEM().flush();

        // Runs after the flush, so the parent recalculation, which reloads the parent and its
        // children, no longer finds the deleted row.
        updateParentIfAny(tableInfo.getId(), objInfo);

        if (tableInfo.getChildTableId()  != null &&  tableInfo.getChildTableId() != 0&& !"true".equals(getBusinessContext().get(DO_NOT_UPDATE_CHILD + tableInfo.getId()))) {
            getBusinessContext().put(DO_NOT_UPDATE_PARENT, "true"); // update parent only when update is called as last childs
            DynamicTableBusiness childBusiness = getDynamicBusinessObject(tableInfo.getChildTableId());
            String foreignField = childBusiness.getForeignFieldName(this.tableId);

            // Children are read from the database by back-reference, not from the info's list, so
            // children never loaded into the info are removed as well.
            List<DynamicTableInfo> childs = childBusiness.getList(CxfCriteriaInfo.createEqual(foreignField, objInfo.getId()));
            if (childs != null) {
                for (DynamicTableInfo childInfo : childs) {
                    childBusiness.remove(childInfo);
                }
            }
        }
    }


    /**
     * Update the parent of this table object
     * @param tableId the table if must have a parent
     * @param objInfo the object with FK field to parentId
     * @throws CxfException in case of error
     */
    private void updateParentIfAny(Integer tableId, DynamicTableInfo objInfo) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[updateParentIfAny] "+this.entityName);
        if ("true".equals(getBusinessContext().get(DO_NOT_UPDATE_PARENT))) {
            // should no update parent
            if (logger.isDebugEnabled()) logger.debug("[updateParentIfAny] no need to update "+this.entityName);
            return;
        }

        // The parent table is whichever table CdsTableBusiness.getParentTableFor returns for
        // tableId; without one, nothing happens.
        CdsTableInfo parentTableInfo = new CdsTableBusiness(getBusinessContext()).getParentTableFor(tableId);
        if (parentTableInfo == null) {
            if (logger.isDebugEnabled()) logger.debug("[updateParentIfAny] Parent not found "+this.entityName);
            return;
        }

        List<String> parentFields = new ArrayList<String>();

        // look for fields containing ${CHILD_
        for (CdsTableFieldInfo parentFieldInfo : parentTableInfo.getFields()){
            // who references chilf must contains "${CHILD_" to calculate amount with properties of child
            if (parentFieldInfo.getFormula() != null && parentFieldInfo.getFormula().indexOf("${CHILD_") != -1) {
                parentFields.add(parentFieldInfo.getNameAPP());
            }
        }

        if (parentFields.isEmpty()){
            if (logger.isDebugEnabled()) logger.debug("[updateParentIfAny] No parent fields "+this.entityName);
            return;
        }

        // look for parentId
        Integer parentId = null;
        // The parent id comes from the first file-typed field of this table that points at the
        // parent table. A null value there, as for a row with no parent, ends the refresh.
        for (CdsTableFieldInfo fieldInfo : tableInfo.getFields()){
            // Integer field with lookup to parent. This field contains the parentId
            if (CxfSharedUtils.DataType.FILE.equals(fieldInfo.getDataTypeAPP()) && fieldInfo.getForeignObject() != null && fieldInfo.getForeignObject().intValue() == parentTableInfo.getId().intValue()) {
                parentId = (Integer)objInfo.get(fieldInfo.getNameAPP());
                break;
            }
        }

        if (parentId == null) {
            if (logger.isDebugEnabled()) logger.debug("[updateParentIfAny] ParentId value is null "+this.entityName);
            return;
        }

        Integer parentTableDescId = null;
        try {
            // The parent is reloaded with details, its child formulas and their dependencies are
            // evaluated, and only the fields that evaluation reports go to update.
            // DO_NOT_UPDATE_CHILD for the parent table is "true" during that update, so it does
            // not rewrite the children that triggered it; the finally block removes it whatever
            // the outcome.
            beginTransaction();
            DynamicTableBusiness parentTableBusiness = getDynamicBusinessObject(parentTableInfo.getId());
            DynamicTableInfo parentInfo =  parentTableBusiness.findById(parentId, true);
            Map<String, Object> evaluatedFields = parentTableBusiness.evaluateFormulasAndDependencies(parentInfo, parentFields);
            parentFields.clear();
            parentFields.addAll(evaluatedFields.keySet());
            parentTableDescId = parentTableInfo.getId();
            getBusinessContext().put(DO_NOT_UPDATE_CHILD + parentTableDescId, "true");
            parentTableBusiness.update(parentInfo, parentFields);
            commitTransaction();
        } catch (Exception ex) {
            logger.error("[updateParentIfAny] "+ex.getMessage());
            rollbackTransaction();
            throw convertToCxfException(ex);
        } finally {
            if (parentTableDescId != null) {
                getBusinessContext().remove(DO_NOT_UPDATE_CHILD + parentTableDescId);
            }
        }

    }

    /**
     * Runs when a new record is initialised. File links whose initial value is the Integer 0 are
     * cleared to null before evaluateFormulaForEmptyValues, so formulas that read a file link see
     * null, not id 0.
     */
    @Override
    protected void doInitValues(DynamicTableInfo newObj) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[doInitValues] "+this.entityName);

        // replace all file image default id to null (or they will linked to duplicate file (not good))
        for (CdsTableFieldInfo fieldInfo : tableInfo.getFields()) {
            if (CxfSharedUtils.DataType.FILE.equals(fieldInfo.getDataTypeAPP()) && newObj.get(fieldInfo.getNameAPP()) != null && ((Integer)newObj.get(fieldInfo.getNameAPP())).intValue() == 0) {
                // replace the value. when create an empty file field, default value = 0
                doSetValue(newObj, fieldInfo.getNameAPP(), Integer.class, null);
            }
        }


        evaluateFormulaForEmptyValues(newObj);
    }

    /**
     * Each child of the source gets an initialised copy from getInitValues(child, true) of the
     * child business, appended to the new record's list. Only this one level is copied here; the
     * copies are stored when the new record is created and doAfterCreate inserts its children.
     */
    @Override
    protected void doDuplicateValues(DynamicTableInfo fromObj, DynamicTableInfo newObj) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[doDuplicateValues] "+this.entityName);

        // duplicate the childs of this table only, not in cascade
        if (tableInfo.getChildTableId()  != null &&  tableInfo.getChildTableId() != 0 && !fromObj.getChildsList().isEmpty()) {
            DynamicTableBusiness childBusiness = getDynamicBusinessObject(tableInfo.getChildTableId());
            for (DynamicTableInfo fromChildInfo : fromObj.getChildsList()) {
                DynamicTableInfo newChildInfo = childBusiness.getInitValues(fromChildInfo, true);
                newObj.addChild(newChildInfo);
            }
        }
    }

    /**
     * Validate the table info
     * @param theInfo the info to validate
     * @param create is create mode (w/wo get the id)
     * @param errors thelist of error
     */
    protected void doValidate(Object theInfo, boolean create, Map<String, String> errors) throws CxfException{
        if (logger.isDebugEnabled()) logger.debug("[doValidate] "+this.entityName);

        DynamicTableInfo objInfo = (DynamicTableInfo) theInfo;

        // For each field, a non-empty required condition that evaluates true while the value is
        // null adds a required-field error. A validator whose value for position 110 is a
        // non-empty formula must evaluate true, or the field gets "validationError.failed". Both
        // checks can flag the same field.
        for (CdsTableFieldInfo fieldInfo: tableInfo.getFields()) {
            // check the conditional field is calculated
            if (CxfJavaUtils.isValeurNonVide(fieldInfo.getRequiredCondition())) {
                if (getEvaluator().evaluateAsCondition(objInfo, fieldInfo.getRequiredCondition()) && doGetBeanProperty(objInfo, fieldInfo.getNameAPP()) == null) {
                    // the conditional edit is true AND value is empty
                    addErrorRequiredField(fieldInfo.getNameAPP(), errors);
                }
            }

            // Check the validator
            if (CxfJavaUtils.isValeurNonVide(fieldInfo.getValidator())) {
                String validFormula = CxfValidators.getValue(fieldInfo.getValidator(), 110);
                if (CxfJavaUtils.isValeurNonVide(validFormula)) {
                    if (!getEvaluator().evaluateAsCondition(objInfo, validFormula)) {
                        addErrorField(fieldInfo.getNameAPP(), "validationError.failed", errors);
                    }
                }
            }
        }
    }

    /**
     * Recalculate formulas
     * @param objInfo the obj info
     * @param changedFieldName the changed field name to evaluate. if null: evaluate ALL formulas
     * @return the list of the calculated fields
     * @throws CxfException in case of error
     */
    public Map<String, CxuDynamicValue> recalculateFormulas(DynamicTableInfo objInfo, String changedFieldName) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[recalculateFormulas] "+this.entityName);

        Map<String, Object> evaluatedFields = null;
        // A null field name recalculates the formulas related to children (getChildRelatedFields)
        // together with their dependencies. A given name recalculates only the formulas that
        // depend on it.
        if (changedFieldName == null) {
            // evaluate ALL
            evaluatedFields = evaluateFormulasAndDependencies(objInfo, getChildRelatedFields(objInfo));
        } else {
            // only those who changedFieldName
            evaluatedFields = evaluateFormulaForChangedFields(objInfo, new String[] {changedFieldName});
        }

        // Results are wrapped for the client by type: String, Double, Integer and Date values are
        // returned, while null values and any other type are left out of the map.
        Map<String, CxuDynamicValue> result = new HashMap<String, CxuDynamicValue>();
        for (String calculatedFieldName : evaluatedFields.keySet()) {
            Object calculatedValue = evaluatedFields.get(calculatedFieldName);
            if (calculatedValue != null) {
                if (calculatedValue instanceof String) {
                    result.put(calculatedFieldName, new CxuDynamicValue((String)calculatedValue));
                } else if (calculatedValue instanceof Double) {
                    result.put(calculatedFieldName, new  CxuDynamicValue((Double)calculatedValue));
                } else if (calculatedValue instanceof Integer) {
                    result.put(calculatedFieldName, new CxuDynamicValue((Integer)calculatedValue));
                } else if (calculatedValue instanceof Date) {
                    result.put(calculatedFieldName, new  CxuDynamicValue((Date)calculatedValue));
                }
            }
                
        }

        return result; 
    }

    /**
     * Return the sum
     * @param listProperty the list of the property with childs
     * @param childProperty the children property to addition. 
     * @param condition the condition to sum. sintax "PORPERTY=VALUE"
     * @return the sum
     * @throws CxfException in case of error
     */
    @Override
    public Double doGetChildSum(DynamicTableInfo genericInfo, String listProperty, String childProperty, String condition) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[doGetChildSum] "+this.entityName);
        Double result = 0d;
        try {
            String whereProperty = null;
            String whereValue = null;
            // The condition "status=OPEN" limits the sum to children whose status is "OPEN" in
            // string form. With matching child values 10, 5.5 and a non-number, the result is
            // 15.5, because only Number values count. A condition without "=" fails on the missing
            // value part and is rethrown as a CxfException.
            if (condition != null) {
                String[] conditionParts = condition.split("=");
                whereProperty = conditionParts[0];
                whereValue = conditionParts[1];
            }
            // the listProperty is ignored: the childs are read from genericInfo
            for (DynamicTableInfo chileInfo : genericInfo.getChildsList()) {
                Object childValue = null;
                if (whereProperty != null) {
                    // Both sides are compared as strings, so a stored Integer 2 matches the
                    // condition value "2".
                    Object whereValueList = doGetBeanProperty(chileInfo, whereProperty);
                    if (String.valueOf(whereValue).equals(String.valueOf(whereValueList))) {
                        childValue = doGetBeanProperty(chileInfo, childProperty);
                    }
                } else {
                    childValue = doGetBeanProperty(chileInfo, childProperty);
                }

                if(childValue != null) {
                    if (childValue instanceof Number) {
                        result += ((Number)childValue).doubleValue();
                    }
                }
            }

            return result;
        } catch (Exception ex) {
            logger.error("[doGetChildSum] "+ex.getMessage());
            throw convertToCxfException(ex);
        }
    }

    /**
     * Return the number 
     * @param listProperty the list of the property with childs
     * @param condition the condition to count. sintax "PORPERTY=VALUE"
     * @return the number of matching records
     * @throws CxfException in case of error
     */
    @Override
    public Integer doGetChildCount(DynamicTableInfo genericInfo, String listProperty, String condition) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[doGetChildCount] "+this.entityName);
        Integer result = 0;
        try {
            String whereProperty = null;
            String whereValue = null;
            // A condition without a value part, such as "code=" or "code", counts children whose
            // property is null or renders as an empty string. "qty=3" counts children whose qty
            // renders as "3", and no condition counts every child.
            if (condition != null) {
                String[] conditionParts = condition.split("=");
                whereProperty = conditionParts[0];
                whereValue = conditionParts.length > 1 ? conditionParts[1] : "";
            }
            // the listProperty is ignored: the childs are read from genericInfo
            for (DynamicTableInfo dTableInfo : genericInfo.getChildsList()) {
                if (whereProperty != null) {
                    Object whereValueList = doGetBeanProperty(dTableInfo, whereProperty);
                    String strValueList = whereValueList == null ? "" : String.valueOf(whereValueList);
                    if (whereValue.equals(strValueList)) {
                        result++;
                    }                       
                } else {
                    result++;
                }
            }

            return result;
        } catch (Exception ex) {
            logger.error("[doGetChildCount] "+ex.getMessage());
            throw convertToCxfException(ex);
        }
    }

    /**
     * Trace rows use the same info class as the main rows.
     */
    protected String doGetTraceClassName() {
        return this.getInfoClass().getName();
    }

    /**
     * The trace type name is the entity name plus "_TRACE". This is separate from the descriptor
     * name built in getTraceTableDesc.
     */
    protected String doGetTraceEntityName() {
        return this.entityName+"_TRACE";
    }

    public List<DynamicTableInfo> getTrace(List<CxfCriteriaInfo> filter) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[getTrace] "+this.entityName);
        List<DynamicTableInfo> result = new ArrayList<DynamicTableInfo>();

        try {
            // Builds an explicit select list, " obj.id, obj.parentId, … ", from the trace
            // descriptor. Each row then comes back as an Object[] in descriptor order, newest
            // createdDate first, and convertTraceEntityToInfo maps the positions back to names.
            StringBuilder sbTableFields = new StringBuilder();
            for (XMLTableField tableField : getTraceTableDesc().getFields()) {
                sbTableFields.append(sbTableFields.length() == 0 ? " obj." : ", obj.");
                sbTableFields.append(tableField.getName());
            }
            sbTableFields.append(sbTableFields.length() == 0 ? "" : " ");
            Query query = createQueryFromFilter(doGetTraceEntityName(), filter, "createdDate desc", sbTableFields.toString());

            List<Object[]> queryResult = query.getResultList();
            for (Object[] row : queryResult) {
                result.add(convertTraceEntityToInfo(row));
            }

            return result;
        } catch (Exception ex) {
            logger.error("[getTrace] "+ex.getMessage());
            throw convertToCxfException(ex);
        }
    }

    /**
     * Add object with the original id and update the pk sequence to the max id.
     * @param newObjInfo the NEW object to add to the reference table.
     * @throws CxfException in case of error.
     */
    public void addForced(DynamicTableInfo newObjInfo) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[addForced] "+this.entityName);
        try {
            beginTransaction();

            // doAdd copies the info's id into the entity, and the sequence row is then set to the
            // table's max(id), all in one transaction. Importing id 500 into a table whose highest
            // id was 120 moves the stored value to 500.
            doAdd(newObjInfo);

            // update pk seq to getMax
            CxsPKValueInfo seqInfo = getEM().find(CxsPKValueInfo.class, this.entityName + "_id");
            if (seqInfo == null) {
                seqInfo = new CxsPKValueInfo();
                seqInfo.setName(this.entityName + "_id");
                seqInfo.setValue(getMax(this.entityName));
                getEM().persist(seqInfo);
            } else {
                seqInfo.setValue(getMax(this.entityName));
                getEM().merge(seqInfo);
            }

            commitTransaction();

        } catch (Exception ex) {
            logger.error("[addForced] "+ex.getMessage());
            rollbackTransaction();
            throw convertToCxfException(ex);
        }
    }

    /**
     * Fast evaluate formulas on a info
     * @param objInfo the entity
     * @param formulas : map between the field name and the formula
     * @return  the map between the field name and the formula evluation
     * @throws CxfException in case of error
     */
    @Override
    public Map<String, String> evaluateCustomFormulas(DynamicTableInfo  objInfo, Map<String, String> formulas) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[evaluateCustomFormulas] "+this.entityName);
        Map<String, String> result= new HashMap<String, String>();

        try {
            // Each formula is evaluated on its own against objInfo, and the result is stored under
            // the same key in the returned map. One failing formula aborts the whole call with a
            // CxfException.
            for (String key : formulas.keySet()) {
                String formula = formulas.get(key);
                String formulaEvaluation = getEvaluator().evaluateFormula(objInfo, null, formula);
                result.put(key, formulaEvaluation);
            }
            return result;
        } catch (Exception ex) {
            logger.error("[evaluateCustomFormulas] "+ex.getMessage());
            throw convertToCxfException(ex);
        }
    }

    /**
     * Evaluate the child formulas referencing the parent (${P:parentField.xxx}).
     * The childs of objInfo must already be set.
     * @param objInfo the entity with setted childs.
     * @return true if child formulas reference the parent and were evaluated
     * @throws CxfException in case of error
     */
    public boolean evaluateChildFormulasWithParent(DynamicTableInfo  objInfo) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[evaluateChildFormulasWithParent] "+this.entityName);
        // A child table id of null or 0 means there is no child table, as in other methods.
        if (tableInfo.getChildTableId() == null || tableInfo.getChildTableId() == 0) {
            return false;
        }

        try {
            // analyse all child fields to search for the parent reference
            DynamicTableBusiness childBusiness = getDynamicBusinessObject(tableInfo.getChildTableId());
            // the foreign field name from child business containing the ref to 'this' object onm which the trigger is activated
            String childFieldToParent = childBusiness.getForeignFieldName(this.tableId);

            // Child formulas are searched for "${P:<back-reference field>." after the
            // "${PROPERTY:" spelling is rewritten to "${P:". With back-reference order,
            // "${P:order.discount}" in a child formula marks that child field as depending on the
            // parent.
            String parentFindPattern = "${P:"+ childFieldToParent + ".";
            // get the formula properties with ref to parent
            Map<String, CdsTableFieldInfo> childPropertyMap = new HashMap<String, CdsTableFieldInfo>(); // map between fieldName and FieldFormuna
            for (CdsTableFieldInfo childFieldInfo : childBusiness.tableInfo.getFields()) {
                String formula = childFieldInfo.getFormula();
                if (formula != null) {
                    formula = CxfJavaUtils.replace(formula, "${PROPERTY:" , "${P:");
                    if (formula.contains(parentFindPattern)) {
                        childPropertyMap.put(childFieldInfo.getNameAPP(), childFieldInfo);
                    }
                }
            }
            // evaluation all child objects
            if (!childPropertyMap.isEmpty()) {
                // evaluate the formulas with parent reference
                CxfExpressionsUtils createEvaluator = childBusiness.getEvaluator();

                // For every child in the parent's in-memory list, each parent-dependent field is
                // recomputed and written as a string. The formulas depending on those fields are
                // then re-run, and the same process recurses into grandchildren. Finally the
                // parent's child-related formulas are recalculated, since child values may have
                // changed.
                for (DynamicTableInfo childInfo : objInfo.getChildsList()) {
                    for (String  childFieldName : childPropertyMap.keySet()) {
                        CdsTableFieldInfo childFieldInfo = childPropertyMap.get(childFieldName);
                        String formula = childFieldInfo.getFormula();
                        // replace ${P:parentField.xxx} by the value of the parent property xxx
                        for (int i=formula.indexOf(parentFindPattern); i!=-1; i=formula.indexOf(parentFindPattern)) {
                            String left= formula.substring(0, i);
                            String right= formula.substring(i+parentFindPattern.length());
                            String parentProperty = right.substring( 0 , right.indexOf('}'));
                            right = right.substring(right.indexOf('}')+1);

                            formula = left + getEvaluator().evaluateFormula(objInfo, null, "${P:" + parentProperty + "}") + right;
                        }
                        String newValue = createEvaluator.evaluateFormula(childInfo, null, formula);
                        childBusiness.setValueAsString(childInfo, childFieldName, newValue);
                    }
                    // evaluate all sub formulas
                    childBusiness.evaluateFormulaForChangedFields(childInfo, childPropertyMap.keySet());

                    // do same on sub sub children
                    childBusiness.evaluateChildFormulasWithParent(childInfo);
                }

                // evaluate all formulas of parent dependent
                recalculateFormulas(objInfo, null);

                // true tells callers such as doAfterCreate and doAfterUpdate to let the foreign
                // record's child cascade run, so the recomputed children get saved.
                return true;
            }
            return false;
        } catch (Exception ex) {
            logger.error("[evaluateChildFormulasWithParent] "+ex.getMessage());
            throw convertToCxfException(ex);
        }
    }

    /**
     * Allows to set Date, Integer, Double value in info from a String, using translation rules
     * @param objInfo the info to modify
     * @param property the property
     * @param value the string value to convert in :
     * @throws CxfException in case of error
     */
    public void setValueAsString(DynamicTableInfo objInfo, String property, String value) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[setValueAsString] "+this.entityName);

        // Only plain fields of this table are handled. The string is converted to the field's
        // mapped class by getValueAsType and stored via doSetValue, so "12" for an integer field
        // becomes 12. Unknown names, dotted paths included, are ignored without error.
        XMLTableField fieldDesc = getTableDesc().getField(property);
        if (fieldDesc != null) {
            doSetValue(objInfo, property, DatabaseConfig.getClass(fieldDesc), getValueAsType(value, DatabaseConfig.getClass(fieldDesc)));
        }
    }

    @Override
    protected void doBeforeImportData(DynamicTableInfo newInfo, List<String> importedProperties) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[doBeforeImportData] "+this.entityName);

        // analyse all fields
        // when field is file
        //      if the fileid is null
        //      create new link objetc using formulas
        //      update main object with id of created object

        try {
            for (CdsTableFieldInfo field : this.tableInfo.getFields()) {
                if (CxfSharedUtils.DataType.FILE.equals(field.getDataTypeAPP())) {
                    Object foreignObjValue = doGetFieldValue(newInfo, field.getNameAPP());
                    if (foreignObjValue == null) {
                        Integer foreignTableId = field.getForeignObject();
                        DynamicTableBusiness foreignBusiness = getDynamicBusinessObject(foreignTableId);
                        DynamicTableInfo newForeignInfo = foreignBusiness.doCreateNewObject();
                        boolean recopiedFieldsWithValue = false;
                        // analyse mapping
                        // replace ${P:fieldName.} by ''
                        String findPattern = "${P:"+ field.getNameAPP() + ".";
                        for (CdsTableFieldInfo recopiedField : this.tableInfo.getFields()) {
                            String formula = recopiedField.getFormula();
                            if (formula != null) {
                                formula = CxfJavaUtils.replace(formula, "${PROPERTY:" , "${P:");
                                if (formula.startsWith(findPattern) && formula.endsWith("}")) {
                                    formula = formula.substring(findPattern.length(), formula.length()-1);

                                    XMLTableField fieldDesc = foreignBusiness.getFieldDesc(formula);
                                    if (fieldDesc != null) {
                                        Object recopiedValue = doGetFieldValue(newInfo, recopiedField.getNameAPP());
                                        if (recopiedValue != null) {
                                            recopiedFieldsWithValue = true;
                                            foreignBusiness.setValueAsString(newForeignInfo, formula, recopiedValue.toString());
                                        }
                                    }
                                }
                            }
                        }

                        // import new object.
                        if (recopiedFieldsWithValue) {
                            // alter search of the object
                            DynamicTableInfo existForeign = foreignBusiness.findByDefaultIndex(newForeignInfo);
                            // An existing foreign record found by findByDefaultIndex is reused;
                            // otherwise the assembled one is imported. Either way, this row's file
                            // field gets its id. When no mapped field had a value, nothing is
                            // created and the link stays empty.
                            if (existForeign == null) {
                                foreignBusiness.importData(newForeignInfo, null);
                                existForeign = newForeignInfo;
                            }
                            // update new Info with subobject
                            setValueAsString(newInfo, field.getNameAPP(), existForeign.getId().toString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors here are only logged as warnings, so the main row is still imported, possibly
            // without its link.
            logger.warn("[doBeforeImportData] "+e.getMessage());
        }
    }

    @Override
    protected void doImportPrepareLinkedObjects(CxsImportInfo importInfo, DynamicTableInfo newInfo, String[] values) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[doImportPrepareLinkedObjects] "+this.entityName);

        // analyse field with suffiy .
        // get foreign object , if nont
        // create foreign object
        // imported, else create the object with values
        //return imported object id.
        try {
            Map<String, DynamicTableInfo> foreignInfoMap = new HashMap<String, DynamicTableInfo>(); // key = fieldName
            CxsImportDetailInfo[] importFields = importInfo.getFields().toArray(new CxsImportDetailInfo[importInfo.getFields().size()]);

            // create new objects
            for (int i=0; i<importFields.length; i++) {
                CxsImportDetailInfo importField = importFields[i];
                if (importField.getFieldName().indexOf('.') != -1) {
                    String foreignFieldName = importField.getFieldName().substring(0, importField.getFieldName().indexOf('.'));
                    ICustomFieldInfo foreignFieldDesc = CxfSharedUtils.getField(this.tableInfo, foreignFieldName);

                    if (foreignFieldDesc != null && CxfSharedUtils.DataType.FILE.equals(foreignFieldDesc.getDataTypeAPP())) {
                        Integer foreignTableId = foreignFieldDesc.getForeignObject();
                        DynamicTableBusiness foreignBusiness = getDynamicBusinessObject(foreignTableId);
                        DynamicTableInfo foreignInfo = foreignInfoMap.get(foreignFieldName);
                        if (foreignInfo == null) {
                            foreignInfo = foreignBusiness.doCreateNewObject();
                            foreignInfoMap.put(foreignFieldName, foreignInfo);
                        }
                        String foreignProperty = importField.getFieldName().substring(importField.getFieldName().indexOf('.')+1);

                        // must use "setValueAsString" to  really is able to translate value
                        foreignBusiness.setValueAsString(foreignInfo, foreignProperty, values[i]);
                    }
                }
            }

            // Rows with no dotted file-field columns leave newInfo untouched.
            if (foreignInfoMap.size() == 0) {
                return;
            }

            // for all foreigns
            for (String foreignFieldName : foreignInfoMap.keySet()) {
                // Each assembled foreign record is matched against existing ones through
                // findByDefaultIndex, and a miss imports it as new. The resulting id is then
                // written into the main row's file field.
                DynamicTableInfo foreignInfo = foreignInfoMap.get(foreignFieldName);
                ICustomFieldInfo foreignFieldDesc = CxfSharedUtils.getField(this.tableInfo, foreignFieldName);
                Integer foreignTableId = foreignFieldDesc.getForeignObject();
                DynamicTableBusiness foreignBusiness = getDynamicBusinessObject(foreignTableId);

                // look for an existing object by its default index
                DynamicTableInfo foreignExistsInfo = foreignBusiness.findByDefaultIndex(foreignInfo);
                if (foreignExistsInfo == null) {
                    // not found : create new, and return the new id
                    foreignBusiness.importData(foreignInfo, null);
                    foreignExistsInfo = foreignInfo;
                }
                setValueAsString(newInfo, foreignFieldName, foreignExistsInfo.getId().toString());

            }
        } catch (Exception ex) {
            logger.error("[doImportPrepareLinkedObjects] "+ex.getMessage());
            throw convertToCxfException(ex);
        }
    }

    /**
     * Return the property on the connected user.
     * @param property the user property to load. If property contains '.', the linked object is loaded.
     * @return the property of the user
     * @throws CxfException in case of error
     */
    public Object getConntectedUserProperty(String property) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[getConntectedUserProperty] "+this.entityName);

        // Works only when a table with application name "PERSONNEL" exists and the profile's user
        // id matches a row in it; each missing step returns null. The property may be a dotted
        // path, which that table's doGetBeanProperty resolves.
        if (getProfil().getUserId() == null) {
            return null;
        }

        CdsTableInfo personnelTable = new CdsTableBusiness(getBusinessContext()).getFirst(new CxfCriteriaInfo("nomAPP", "PERSONNEL"));
        if (personnelTable == null) {
            return null;
        }

        DynamicTableBusiness personelBusiness = getDynamicBusinessObject(personnelTable.getId());

        Object utiInfo = personelBusiness.findById(getProfil().getUserId(), true);
        if (utiInfo == null) {
            return null;
        }

        return personelBusiness.doGetBeanProperty(utiInfo, property);
    }

    /**
     * Serialisation reloads the children from the database by back-reference, without details, and
     * replaces the info's in-memory child list. Each child's JSON is nested under "childs", built
     * recursively by the child business; the key is left out when there are no children.
     */
    @Override
    protected JSONObject objInfoToJSON(Object theInfo) throws Exception{
        if (logger.isDebugEnabled()) logger.debug("[objInfoToJSON] "+this.entityName);
        JSONObject jsonOBJ = super.objInfoToJSON(theInfo);
        DynamicTableInfo dynamicInfo = (DynamicTableInfo) theInfo;

        if (tableInfo.getChildTableId()  != null &&  tableInfo.getChildTableId() != 0) {
            DynamicTableBusiness childBusiness = getDynamicBusinessObject(tableInfo.getChildTableId());
            String foreignField = childBusiness.getForeignFieldName(this.tableId);
            dynamicInfo.setChildsList(childBusiness.getList(null, new CxfCriteriaBuilder(foreignField, dynamicInfo.getId()).get(), false));
            if (!dynamicInfo.getChildsList().isEmpty()) {
                JSONArray arrJSON = new JSONArray();
                for (DynamicTableInfo childInfo : dynamicInfo.getChildsList()) {
                    arrJSON.put(childBusiness.objInfoToJSON(childInfo));
                }
                jsonOBJ.put("childs", arrJSON);
            }
        }

        return jsonOBJ;
    }

    /**
     * Reverse of objInfoToJSON: entries under "childs" are parsed by the child business and
     * appended to the info's child list. A JSON object without that key yields no children.
     */
    @Override
    protected DynamicTableInfo jsonToInfo(JSONObject jsonOBJ) throws Exception{
        if (logger.isDebugEnabled()) logger.debug("[jsonToInfo] "+this.entityName);
        DynamicTableInfo dynamicInfo = super.jsonToInfo(jsonOBJ);

        if (tableInfo.getChildTableId()  != null &&  tableInfo.getChildTableId() != 0 && jsonOBJ.has("childs")) {
            DynamicTableBusiness childBusiness = getDynamicBusinessObject(tableInfo.getChildTableId());

            JSONArray arrJSON = jsonOBJ.getJSONArray("childs");
            for (int i=0; i < arrJSON.length(); i++) {
                JSONObject linkedJSON = arrJSON.getJSONObject(i);
                DynamicTableInfo childInfo = childBusiness.jsonToInfo(linkedJSON);
                dynamicInfo.addChild(childInfo);
            }

        }

        return dynamicInfo;
    }

    /**
     * Create one record per foreign object matching the filter, with its LOT childs. see <code>createLOTForClient</code>
     * @param foreignFieldName the foreign field name of the parent property.
     * @param initialValues values to set in the all new records. Can be null
     * @param foreignFilter the additionnal filter on the foreign object. Can be null
     * @return the map between each report message and its number of occurrences
     * @throws CxfException in case of error
     */  
    public Map<String,Integer> createLOT(String foreignFieldName, DynamicTableInfo initialValues, List<CxfCriteriaInfo> foreignFilter) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[createLOT] "+this.entityName);
        CxfCountHashMap rapportList = new CxfCountHashMap();
        try {
            // Builds the records with createLOTForClient and inserts them one by one; a failure is
            // recorded by its message and does not stop the others. With 10 records, 2 of which
            // fail with the same message, the map holds the translated cxsImport.msgImportDone
            // text with 8 and that message with 2.
            List<DynamicTableInfo> createLOTForClient = createLOTForClient(foreignFieldName, initialValues,  foreignFilter);

            // cretae ojects
            for (DynamicTableInfo newInfo : createLOTForClient) {
                try {
                    add(newInfo);
                    rapportList.addKey(getTraduct().getString("cxsImport.msgImportDone", ""));
                } catch (Exception e) {
                    rapportList.addKey(e.getMessage());
                }
            }
            return rapportList;
        } catch (Exception ex) {
            logger.error("[createLOT] "+ex.getMessage());
            throw convertToCxfException(ex);
        }
    }

    /**
     * Prepared the Creation of the lot. see <code>createLOT</code>
     * @param foreignFieldName the foreign field name of the parent property.
     * @param initialValues values to set in the all new records. Can be null
     * @param foreignFilter the additionnal filter on the foreign object. Can be null
     * @return the list of object for client creation.
     * @throws CxfException in case of error
     */  
    public List<DynamicTableInfo> createLOTForClient(String foreignFieldName, DynamicTableInfo initialValues, List<CxfCriteriaInfo> foreignFilter) throws CxfException {
        if (logger.isDebugEnabled()) logger.debug("[createLOTForClient] "+this.entityName);
        // Progress is reported under objectName + ".createLOT" and cleared in the finally block,
        // even when an exception is thrown.
        String progressId =  objectName  + ".createLOT";
        setWorkProgress(progressId, 0);

        List<DynamicTableInfo> result = new ArrayList<DynamicTableInfo>();
        try {
            // prepare some data
            List<String> changedFields = Arrays.asList(new String[] {foreignFieldName});
            // foreignFieldName names a field of this table that links to another table. One new
            // record is produced for each record of that table that passes foreignFilter.
            ICustomFieldInfo field = CxfSharedUtils.getField(tableInfo, foreignFieldName);
            DynamicTableBusiness foreignBusiness = getDynamicBusinessObject(field.getForeignObject());

            DynamicTableBusiness childBusiness = null;
            DynamicTableBusiness childLOTBusiness = null; // child with ref to foreign object
            CdsTableFieldInfo childLOTField = null;
            String childParentFieldName = null;

            // the child LOT field is used only when exactly one child file field is a 'createLOT' field
            if (this.tableInfo.getChildTableId() != null && this.tableInfo.getChildTableId() != 0) {
                childBusiness = getDynamicBusinessObject(this.tableInfo.getChildTableId());
                if (childBusiness != null) {
                    childParentFieldName = childBusiness.getForeignFieldName(this.tableId);

                    // search child field
                    for (CdsTableFieldInfo  childField :childBusiness.tableInfo.getFields()) {
                        // When a second file field with a positive createLOT flag turns up, the
                        // candidate is dropped and the scan ends, so two such fields produce no
                        // LOT children at all.
                        if (childField.getCreateLOT() > 0) {
                            if (CxfSharedUtils.DataType.FILE.equals(childField.getDataTypeAPP())) {
                                if (childLOTField != null) {
                                    childLOTField = null;
                                    break;
                                } else {
                                    childLOTField = childField;
                                }
                            }
                        }
                    }

                    if (childLOTField != null) {
                        childLOTBusiness = getDynamicBusinessObject(childLOTField.getForeignObject());
                    }
                }

            }

            // all all items
            List<DynamicTableInfo> foreignList = foreignBusiness.getList(null, foreignFilter);
            for (DynamicTableInfo foreignInfo : foreignList) {
                // create objectInfo
                DynamicTableInfo newInfo = getInitValues(initialValues, true);
                // Each new record starts from getInitValues(initialValues, true). It then gets the
                // foreign id in foreignFieldName and has the formulas depending on that field
                // evaluated, so derived fields are filled before children are chosen.
                newInfo.set(foreignFieldName, foreignInfo.getId());
                evaluateFormulaForChangedFields(newInfo, changedFields);

                // add child.
                if (childLOTField != null && childLOTBusiness != null) {
                    // The child field's foreign criteria are loaded from JSON again for each
                    // record, because the placeholders below are replaced in place in these
                    // criteria objects.
                    CxfCriteriaBuilder foreignChildLOTFilter = CxfCriteriaBuilder.loadFromJSON(childLOTField.getForeignCriteria());
                    // this criteria has usually a reference to Field of the current
                    // child table : REPLACE IT WITH THE VALUE OF newObj

                    for (CxfCriteriaInfo criteriaInfo : foreignChildLOTFilter.get()) {
                        if (criteriaInfo.isValueAString()) {
                            String strValue = (String) criteriaInfo.getSQLValue();

                            // A string criterion "${P:order.region}" or
                            // "${PROPERTY:order.region}", where order is the child's
                            // back-reference, becomes a criterion on the new record's region
                            // value, keeping its operator. The value is typed as string, integer
                            // or double from the field type, or as text otherwise. A null value
                            // leaves the placeholder in place.
                            if (strValue.startsWith("${") && strValue.endsWith("}")) {
                                strValue = strValue.substring(2, strValue.length()-1);
                                if (strValue.startsWith("PROPERTY:")) {
                                    strValue = strValue.substring("PROPERTY:".length());
                                } else if (strValue.startsWith("P:")) {
                                    strValue = strValue.substring("P:".length());
                                }

                                if (strValue.startsWith(childParentFieldName+".")) {
                                    // there is parent reference
                                    String propertyName = strValue.substring(childParentFieldName.length()+1);
                                    XMLTableField fieldDesc = getFieldDesc(propertyName);
                                    if (fieldDesc != null) {
                                        Object realValue = doGetBeanProperty(newInfo, propertyName);
                                        if (realValue != null) {
                                            // replace operator
                                            if (fieldDesc.getType().equals(CxfCustomTableUtils.getDataTypeAsXML(CxfSharedUtils.DataType.STRING.asInt()))) {
                                                criteriaInfo.initFrom(new CxfCriteriaInfo(criteriaInfo.getFieldName(), criteriaInfo.getOperator(), (String)realValue));
                                            } else if (fieldDesc.getType().equals(CxfCustomTableUtils.getDataTypeAsXML(CxfSharedUtils.DataType.INTEGER.asInt()))) {
                                                criteriaInfo.initFrom(new CxfCriteriaInfo(criteriaInfo.getFieldName(), criteriaInfo.getOperator(), Integer.valueOf(((Number)realValue).intValue())));
                                            } else if (fieldDesc.getType().equals(CxfCustomTableUtils.getDataTypeAsXML(CxfSharedUtils.DataType.DOUBLE.asInt()))) {
                                                criteriaInfo.initFrom(new CxfCriteriaInfo(criteriaInfo.getFieldName(), criteriaInfo.getOperator(), Double.valueOf(((Number)realValue).doubleValue())));
                                            } else {
                                                criteriaInfo.initFrom(new CxfCriteriaInfo(criteriaInfo.getFieldName(), criteriaInfo.getOperator(), realValue.toString()));

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // list of childs
                    List<DynamicTableInfo> foreignChildLOTList = childLOTBusiness.getList(foreignChildLOTFilter);

                    // add to new Info 
                    for (DynamicTableInfo foreignChildLOTInfo : foreignChildLOTList) {
                        // Every matching record of the LOT table yields one child with only the
                        // LOT link set and its dependent formulas evaluated. Children are only
                        // attached to the info here; they are stored when the record is added.
                        DynamicTableInfo newChildInfo = childBusiness.doCreateNewObject();
                        newChildInfo.set(childLOTField.getNameAPP(), foreignChildLOTInfo.getId());
                        childBusiness.evaluateFormulaForChangedFields(newChildInfo, new String[] {childLOTField.getNameAPP()});
                        newInfo.addChild(newChildInfo);
                    }
                }


                result.add(newInfo);
            }
            return result;
        } catch (Exception ex) {
            logger.error("[createLOTForClient] "+ex.getMessage());
            throw convertToCxfException(ex);
        }finally {
            clearWorkProgress(progressId);
        }
    }

    /**
     * Returns, read from value, the first custom field whose visual component is "email"; a table
     * without one gives null. value may be an info or a raw DynamicEntity, since doGetBeanProperty
     * accepts both.
     */
    public String getEmail(Object value) throws CxfException {
        for (ICustomFieldInfo field : tableInfo.getCustomFields()) {
            if ("email".equals(field.getVisualComponent())) {
                return (String) doGetBeanProperty(value, field.getNameAPP());
            }
        }

        return null;
    }

}
