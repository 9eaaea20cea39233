/*
 * Provides data access for user-defined tables whose columns exist only as metadata. A table
 * description loaded by id becomes XMLTable and XMLTableField descriptors, and those descriptors
 * are registered at runtime as EclipseLink dynamic entity types. A second "_TRACE" type is
 * registered when any field is traced. Reads and writes go through DynamicEntity rows, copied
 * field by field into and out of CxuDynamicTableInfo maps. The inherited lifecycle hooks cascade
 * work across related tables: children are saved or removed with their parent, parents with
 * child-based formulas are recomputed, and linked foreign records are auto-created or synchronised
 * from JSON field mappings. These cascades coordinate through string flags in the business
 * context, and business objects are cached there under "dyn" plus the table id.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxuDynamicTableDAO;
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
import com.jalreria.framework.shared.CxfSharedUtils.DataType;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsCustomFieldInfo;
import com.jalreria.framework.shared.info.CxsCustomTableInfo;
import com.jalreria.framework.shared.info.CxsImportDetailInfo;
import com.jalreria.framework.shared.info.CxsImportInfo;
import com.jalreria.framework.shared.info.CxsPKValueInfo;
import com.jalreria.framework.shared.info.CxuDynamicTableInfo;
import com.jalreria.framework.shared.info.CxuDynamicValue;
import com.jalreria.framework.shared.info.interfaces.ICustomFieldInfo;
import com.jalreria.framework.shared.info.interfaces.ICustomTableInfo;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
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
import org.eclipse.persistence.sequencing.TableSequence;
import org.eclipse.persistence.sessions.server.ServerSession;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * the basic class for servers business classes which have dynamic objects.
 */
public class CxuDynamicTableBusiness extends CxfBaseBusiness<CxuDynamicTableInfo> implements CxuDynamicTableDAO {

	/**
	 * Context key whose value "true" makes updateParentIfAny return at once. The child cascades
	 * set it before writing children, so each child write does not recompute the parent again.
	 */
	public static final String DO_NOT_UPDATE_PARENT = "doNotUpdateParent";
	/**
	 * Prefix of a context key completed with a table id, e.g. "doNotUpdateChild7". When its value
	 * is "true", that table's after-create, after-update and after-delete hooks skip their child
	 * cascade.
	 */
	public static final String DO_NOT_UPDATE_CHILD = "doNotUpdateChild";

	protected static Logger logger = Logger.getLogger(CxuDynamicTableBusiness.class);

	/**
	 * Id of the custom table description this instance serves. It is used for the "dyn" object
	 * name and is compared with the foreign-object ids of fields to find links to this table.
	 */
	private final Integer tableId;
	
	/**
	 * Metadata loaded lazily by getTableDesc or getTraceTableDesc. Many methods dereference it
	 * directly and rely on the constructor having called getTableDesc.
	 */
	protected CxsCustomTableInfo tableInfo;
	
	/**
	 * Delegates with mappedTable false, so the dynamic entity type is registered and the id
	 * counters are checked.
	 */
	protected CxuDynamicTableBusiness(CxfBusinessContext context, Integer tableId) throws CxfException {
		this(context, tableId, false);
	}
	
	/**
	 * tableId must be assigned before getTableDesc runs, because the metadata is loaded by that
	 * id. The instance stores itself in the context under objectName, replacing any earlier object
	 * under that key.
	 */
	protected CxuDynamicTableBusiness(CxfBusinessContext context, Integer tableId, boolean mappedTable) throws CxfException {
		super(context, CxuDynamicTableInfo.class);
		
		this.tableId = tableId;
		if (logger.isDebugEnabled()) logger.debug("[CONSTRUCTOR]");
		
		// This first getTableDesc call fills tableInfo and the cached descriptor. Later methods
		// that read tableInfo directly depend on it.
		entityName = getTableDesc().getDbName();
		objectName = "dyn" + tableId;
		if (logger.isDebugEnabled()) logger.debug("[CONSTRUCTOR] " + entityName);
		
		// Mapped tables, served by the CxuMappedTableBusiness subclass, skip dynamic registration
		// and the id-counter seeding.
		if (!mappedTable) {
			registerAsDynamicEntity();
			validatePKValues();
		}
		context.addCachedBusinessObject(objectName, this);
	}
	
	/**
	 * Picks the subclass from the table metadata: isMapped equal to 1 gives the mapped variant,
	 * and null or any other value gives the dynamic one. Unlike getDynamicBusinessObject, it never
	 * looks in the context cache first and always builds a new object.
	 */
	public static CxuDynamicTableBusiness getInstance (CxfBusinessContext businessContext,Integer tableId) throws CxfException {
		Integer isMapped = getTableDesc(businessContext, tableId).getIsMapped();
		if (isMapped!=null && isMapped==1) {
			return new CxuMappedTableBusiness(businessContext, tableId);
		}
		else  {
			return new CxuDynamicTableBusiness(businessContext, tableId);
		}
	}
	
	/**
	 * Registers the dynamic type on the server session shared by every entity manager. The
	 * synchronized lock is held on this instance only. A failing type lookup or cache eviction is
	 * logged as a warning, and the type is still built.
	 */
	protected synchronized void registerAsDynamicEntity() throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[registerAsDynamicEntity] " + entityName);
		ServerSession serverSession = getEM().unwrap(JpaEntityManager.class).getServerSession();
		DynamicHelper helper = new DynamicHelper(serverSession);
		try {
			// Once a type with this name exists on the session, later instances reuse it as is and
			// return here.
			if (helper.getType(entityName)!=null) {
				if (logger.isDebugEnabled()) logger.debug("[registerAsDynamicEntity] " + entityName + " already registered");
				return;
			}
			// Clears the shared second-level cache for all entities before the new type is added.
			getEM().getEntityManagerFactory().getCache().evictAll();
		} catch (Exception e) {
			logger.warn("[registerAsDynamicEntity] error remove type");
		}

		DynamicClassLoader dcl = helper.getDynamicClassLoader();
		// The class is generated by the dynamic class loader under the entity name, and the
		// builder maps it to a table of the same name.
		Class dynamicTableClass = dcl.createDynamicClass(entityName);
		DynamicTypeBuilder dynamicTableBuilder = new DynamicTypeBuilder(dynamicTableClass, null, new String[] {entityName});
		// "id" is the sole primary key. It matches the id field that getTableDesc always places
		// first.
		dynamicTableBuilder.setPrimaryKeyFields(new String[] {"id"});
		
		for (XMLTableField fieldInfo : getTableDesc().getFields()) {
			// Column naming rule: the "id" field maps to column "id", and every other field maps
			// to "F_" plus its db name. For example, field "qty" is stored in column F_qty.
			DirectToFieldMapping addDirectMapping = 
				dynamicTableBuilder.addDirectMapping(fieldInfo.getName(), DatabaseConfig.getClass(fieldInfo), ("id".equals(fieldInfo.getDbName()) ? "" : "F_") + fieldInfo.getDbName());
			// Date and datetime fields get java.sql Date and Timestamp column types, so JDBC binds
			// them as SQL dates rather than generic objects.
			if ("date".equals(fieldInfo.getType())) {
				addDirectMapping.getField().setType(Date.class);
			} else if ("datetime".equals(fieldInfo.getType())) {
				addDirectMapping.getField().setType(Timestamp.class);
			}
		}
		// Reconfigures the login's default sequence, which is session-wide, to use table
		// cxs_pkvalues. Names are in PK_NAME and counters in PK_VALUE, and a preallocation of 1
		// means one counter step per insert.
		TableSequence defaultSequence = (TableSequence)serverSession.getLogin().getDefaultSequence();
        defaultSequence.setName("CXS_PKVALUES");
        defaultSequence.setTableName("cxs_pkvalues");
        defaultSequence.setNameFieldName("PK_NAME");
        defaultSequence.setCounterFieldName("PK_VALUE");
        defaultSequence.setPreallocationSize(1);
        // The sequence row is named entity name plus "_id". This is the same row validatePKValues
        // and addForced create or adjust.
        dynamicTableBuilder.configureSequencing(defaultSequence, entityName + "_id", "id");
        // In EclipseLink's addTypes the two false flags mean no missing tables are created and no
        // foreign-key constraints are generated, so the physical table must already exist.
        helper.addTypes(false, false, new DynamicType[] {dynamicTableBuilder.getType()});
        
		// The trace type is built only when getTableDesc found at least one field with a non-zero
		// trace flag.
		if (getTableDesc().isTrackChanges()) {
			// Unlike the main type, the trace type is removed and rebuilt on every registration,
			// so its columns follow the current trace descriptor.
			helper.removeType(doGetTraceEntityName());
			
			Class dynamicTraceTableClass = dcl.createDynamicClass(doGetTraceEntityName());
			DynamicTypeBuilder dynamicTraceTableBuilder = new DynamicTypeBuilder(dynamicTraceTableClass, null, new String[] {doGetTraceEntityName()});
			dynamicTraceTableBuilder.setPrimaryKeyFields(new String[] {"id"});
			
			// Uses the same "id" versus "F_" column naming as the main table.
			for (XMLTableField fieldInfo : getTraceTableDesc().getFields()) {
				DirectToFieldMapping addDirectMapping = 
					dynamicTraceTableBuilder.addDirectMapping(fieldInfo.getName(), DatabaseConfig.getClass(fieldInfo), ("id".equals(fieldInfo.getDbName()) ? "" : "F_") + fieldInfo.getDbName());
				if ("date".equals(fieldInfo.getType())) {
					addDirectMapping.getField().setType(Date.class);
				} else if ("datetime".equals(fieldInfo.getType())) {
					addDirectMapping.getField().setType(Timestamp.class);
				}
			}
			// A separate TableSequence object on the same counter table, keyed by the trace entity
			// name plus "_id".
			TableSequence defaultTraceSequence = new TableSequence();
			defaultTraceSequence.setName("CXS_PKVALUES");
			defaultTraceSequence.setTableName("cxs_pkvalues");
			defaultTraceSequence.setNameFieldName("PK_NAME");
			defaultTraceSequence.setCounterFieldName("PK_VALUE");
			defaultTraceSequence.setPreallocationSize(1);
			dynamicTraceTableBuilder.configureSequencing(defaultTraceSequence, doGetTraceEntityName() + "_id", "id");
			
	        helper.addTypes(false, false, new DynamicType[] {dynamicTraceTableBuilder.getType()});
		}
	}

	/**
	 * Resolves the business object for another table: null for a null id, this instance for its
	 * own id, else the cached "dyn"+id object, else a new one from getInstance. Ids are compared
	 * by intValue, not by Integer identity.
	 */
	protected CxuDynamicTableBusiness getDynamicBusinessObject(Integer forTableId) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[getDynamicBusinessObject]");
		if (forTableId == null) return null;
		if (forTableId.intValue() == tableId.intValue()) return this;
		String forObjectName = "dyn" + forTableId;
		if (getBusinessContext().existsCachedBusinessObject(forObjectName)) {
			return (CxuDynamicTableBusiness)getBusinessContext().getCachedBusinessObject(forObjectName);
		}
		CxuDynamicTableBusiness newBusinessObject = getInstance(getBusinessContext(), forTableId);
		// The constructor has already cached the new object under the same key, so this put only
		// stores it again.
		getBusinessContext().addCachedBusinessObject(forObjectName, newBusinessObject);
		return newBusinessObject;
	}

	/**
	 * Overrides the doSetValue method in order to support the construction of 
	 * the dynamic objects specially to set the id. 
	 */
	@Override
	protected void doSetValue(Object objInfo, String property, Class propertyType, Object value) {
		if (objInfo == null) return;
		// An id given as Integer or Long is narrowed to int and stored through setId rather than
		// as a map entry, with the property name matched case-insensitively. Every other value, a
		// null id included, goes to the generic typed set.
		if ("id".equalsIgnoreCase(property) && propertyType.equals(Integer.class) && 
			value!=null && (value instanceof Integer || value instanceof Long)) {
			((CxuDynamicTableInfo)objInfo).setId(((Number)value).intValue());
			return;
		}

		((CxuDynamicTableInfo)objInfo).set(property, value, propertyType);
	}

	/**
	 * Returns the highest id in the given entity, or 0 when the table is empty because max returns
	 * null. It also returns 0 when the query fails; the error is only logged. The parameter
	 * shadows the field so it also works for the trace entity.
	 */
	protected Integer getMax (String entityName) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[getMax]");
		int count = 0;
		try {
			Query query = getEM().createQuery("Select max (obj.id)  from " + entityName + " obj");
			Number maxValue = (Number)query.getSingleResult();
			if (maxValue!=null) {
				count = maxValue.intValue();
			}
		} catch (Exception ex) {
			logger.error("[getMax] will return 0. Error = " + ex.getMessage());
		}
		return count;
	}

	
	/**
	 * Ensures the counter rows exist, seeding each missing one with the current max id so
	 * generated ids continue above existing rows. For example, a table whose max id is 57 and has
	 * no row gets a row valued 57. Lookups run outside a transaction, and only the inserts are
	 * wrapped, rolled back on failure.
	 */
	private void validatePKValues () throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[validatePKValues] " + entityName);
		CxsPKValueInfo newSeqInfo = null;
		CxsPKValueInfo newSeqTraceInfo = null;
		
		try {
			CxsPKValueInfo seqInfo = getEM().find(CxsPKValueInfo.class, entityName + "_id");
			if (seqInfo == null) {
				newSeqInfo = new CxsPKValueInfo();
				newSeqInfo.setName(entityName + "_id");
				newSeqInfo.setValue(getMax(entityName));
			}
			
			if (getTableDesc().isTrackChanges()) {
				CxsPKValueInfo seqTraceInfo = getEM().find(CxsPKValueInfo.class, doGetTraceEntityName() + "_id");
				if (seqTraceInfo == null) {
					newSeqTraceInfo = new CxsPKValueInfo();
					newSeqTraceInfo.setName(doGetTraceEntityName() + "_id");
					newSeqTraceInfo.setValue(getMax(doGetTraceEntityName()));
				}
			}
		} catch (Exception ex) {
			logger.error("[validatePKValues] " + ex.getMessage());
			throw convertToCxfException(ex);
		}

		// A transaction is opened only when at least one counter row has to be inserted.
		if (newSeqInfo != null || newSeqTraceInfo != null) {
			try {
				beginTransaction();
				if (newSeqInfo != null) {
					getEM().persist(newSeqInfo);
				}
				if (newSeqTraceInfo != null) {
					getEM().persist(newSeqTraceInfo);
				}
				commitTransaction();
			} catch (Exception ex) {
				logger.error("[validatePKValues] " + ex.getMessage());
				rollbackTransaction();
				throw convertToCxfException(ex);
			}
		}
	}
	
	/**
	 * Lazily builds and caches the trace descriptor. It starts with five fixed columns: id,
	 * parentId, createdBy (length 60), createdById and createdDate. Each traced field then adds a
	 * pair: its value column and an integer companion named by getNameTraceAPP. getTrace and
	 * convertTraceEntityToInfo map query columns to this list by position, so its order is
	 * load-bearing.
	 */
	@Override
	protected XMLTable getTraceTableDesc () throws CxfException {
		if (cacheXMLTableTrace==null) {
			// Reuses metadata already loaded by getTableDesc. It is fetched only when this
			// descriptor is requested first.
			tableInfo = tableInfo == null ? getTableDesc(getBusinessContext(), tableId) : tableInfo;
			if (tableInfo==null) throw new CxfException("DEV ERROR : OBJECT HAS NO TABLE DEFINITION !!!" + objectName);
			cacheXMLTableTrace = new XMLTable();
			cacheXMLTableTrace.setObjName(tableInfo.getNomAPP() + "Trace");
			cacheXMLTableTrace.setDbName(CxfCustomTableUtils.FRAMEWORK.getTableName(tableInfo.getNomAPP()) + "Trace");
			cacheXMLTableTrace.setDefaultOrderBy("id");
			
			List<XMLTableField> xmlFields = new ArrayList<>();
			XMLTableField xmlIdField = new XMLTableField();
			xmlIdField.setName("id");
			xmlIdField.setDbName("id");
			xmlIdField.setPrimaryKey(true);
			xmlIdField.setType(CxfCustomTableUtils.getDataTypeAsXML(DataType.INTEGER.asInt()));
			xmlFields.add(xmlIdField);
			
			XMLTableField xmlParentId = new XMLTableField();
			xmlParentId.setName("parentId");
			xmlParentId.setDbName("PARENT_ID");
			xmlParentId.setType(CxfCustomTableUtils.getDataTypeAsXML(DataType.INTEGER.asInt()));
			xmlFields.add(xmlParentId);
			
			XMLTableField xmlCreatedBy = new XMLTableField();
			xmlCreatedBy.setName("createdBy");
			xmlCreatedBy.setDbName("CREATED_BY");
			xmlCreatedBy.setType(CxfCustomTableUtils.getDataTypeAsXML(DataType.STRING.asInt()));
			xmlCreatedBy.setLength(60);
			xmlFields.add(xmlCreatedBy);
			
			XMLTableField xmlCreatedById = new XMLTableField();
			xmlCreatedById.setName("createdById");
			xmlCreatedById.setDbName("CREATED_BY_ID");
			xmlCreatedById.setType(CxfCustomTableUtils.getDataTypeAsXML(DataType.INTEGER.asInt()));
			xmlFields.add(xmlCreatedById);
			
			XMLTableField xmlCreatedDate = new XMLTableField();
			xmlCreatedDate.setName("createdDate");
			xmlCreatedDate.setDbName("CREATED_DATE");
			xmlCreatedDate.setType(CxfCustomTableUtils.getDataTypeAsXML(DataType.DATETIME.asInt()));
			xmlFields.add(xmlCreatedDate);
			
			for (ICustomFieldInfo field : tableInfo.getCustomFields()) {
				// Only fields whose trace flag is exactly 1 get trace columns.
				if (field.getTraceItAPP()==1) {
					XMLTableField xmlField = new XMLTableField();
					xmlField.setName(field.getNameAPP());
					// Db name equals the application name here; registration adds the "F_" prefix
					// to form the column.
					xmlField.setDbName(field.getNameAPP());
					xmlField.setLength(field.getDataLengthAPP());
					xmlField.setType(CxfCustomTableUtils.getDataTypeAsXML(field.getDataTypeDB()));
					xmlFields.add(xmlField);
					XMLTableField xmlFieldTch = new XMLTableField();
					xmlFieldTch.setName(CxfCustomTableUtils.getNameTraceAPP(field));
					xmlFieldTch.setDbName(CxfCustomTableUtils.getNameTraceAPP(field));
					xmlFieldTch.setType(CxfCustomTableUtils.getDataTypeAsXML(DataType.INTEGER.asInt()));
					xmlFields.add(xmlFieldTch);
				}
			}
			cacheXMLTableTrace.setFields(xmlFields);
		}
		
		return cacheXMLTableTrace;
	}
	
	@Override
	public XMLTable getTableDesc () throws CxfException {
		if (cacheXMLTable==null) {
			tableInfo = tableInfo == null ? getTableDesc(getBusinessContext(), tableId) : tableInfo;
			if (tableInfo==null) throw new CxfException("DEV ERROR : OBJECT HAS NO TABLE DEFINITION !!!" + objectName);
			cacheXMLTable = new XMLTable();
			cacheXMLTable.setObjName(tableInfo.getNomAPP());
			cacheXMLTable.setDbName(CxfCustomTableUtils.FRAMEWORK.getTableName(tableInfo.getNomAPP()));
			
			cacheXMLTable.setDefaultOrderBy(tableInfo.getRechField());
			
			List<XMLTableField> xmlFields = new ArrayList<XMLTableField>();
			List<XMLTableLinkField> xmlLinkFields = new ArrayList<XMLTableLinkField>();
			List<XMLTableIndex> xmlIndexes = new ArrayList<XMLTableIndex>();
			
			XMLTableField xmlIdField = new XMLTableField();
			xmlIdField.setName("id");
			xmlIdField.setDbName("id");
			xmlIdField.setPrimaryKey(true);
			xmlIdField.setType(CxfCustomTableUtils.getDataTypeAsXML(DataType.INTEGER.asInt()));
			xmlFields.add(xmlIdField);
			
			// Becomes the table-level trackChanges flag as soon as any field has a non-zero trace
			// flag.
			boolean trackChanges = false;
			for (ICustomFieldInfo field : tableInfo.getCustomFields()) {
				XMLTableField xmlField = new XMLTableField();
				if (field.getTraceItAPP()!=0) {
					xmlField.setTrackChanges(true);
					trackChanges = true;
				}
				// Compares by intValue, since both sides are Integer objects.
				xmlField.setDoNotDuplicate(field.getDoNotDuplicate().intValue()==ICustomFieldInfo.DO_NOT_DUPLICATE.intValue());
				xmlField.setDefaultValue(field.getDefaultValue());
				xmlField.setName(field.getNameAPP());
				xmlField.setDbName(field.getNameAPP());
				xmlField.setLength(field.getDataLengthAPP());
				xmlField.setRequired(field.getRequired()!=0);
				xmlField.setUppercase(field.getUppercase()==1);
				xmlField.setDecimals(field.getDecimals());
				xmlField.setType(CxfCustomTableUtils.getDataTypeAsXML(field.getDataTypeDB()));
				xmlField.setUpdateLOT(field.getViewInUpdateLOT()!=0);
				
				xmlField.setVisualComponent(field.getVisualComponent());
				// A non-empty formula marks the field as automatically computed and becomes its
				// default formula.
				if (CxfJavaUtils.isValeurNonVide(field.getFormula())) {
					xmlField.setNumAuto(true);
					String formula = field.getFormula();
					// For image, double and integer fields, a bare formula is wrapped for
					// evaluation, so "a+b" becomes "${EVAL:(a+b)}". Formulas already starting with
					// "${EVAL:" and formulas on other types are kept unchanged.
					if (!formula.startsWith("${EVAL:") && (
						DataType.IMAGE.equals(field.getDataTypeAPP()) || 
						DataType.DOUBLE.equals(field.getDataTypeAPP()) || 
						DataType.INTEGER.equals(field.getDataTypeAPP())
						)) {
						formula = "${EVAL:(" + formula + ")}";
					}
					xmlField.setDefaultFormula(formula);
				}
				xmlFields.add(xmlField);
				
				// All unique fields share one index named "default", with their names joined by
				// commas in metadata order. For example, unique fields code and ref produce
				// "code,ref" under the error key validationError.indexUnique.
				if (field.getUnique()!=0) {
					if (xmlIndexes.size()==0) {
						XMLTableIndex fieldIndex = new XMLTableIndex();
						fieldIndex.setName("default");
						fieldIndex.setFields(field.getNameAPP());
						fieldIndex.setErrorKey("validationError.indexUnique");
						xmlIndexes.add(fieldIndex);
					} else {
						XMLTableIndex fieldIndex = xmlIndexes.get(0);
						fieldIndex.setFields(fieldIndex.getFields() + "," + field.getNameAPP());
					}
				}
				
				if (DataType.INTEGER.equals(field.getDataTypeAPP())) {
					// For integer slider fields, the validator value at index 1 becomes the
					// metadata default when it parses as an integer. Values that do not parse are
					// ignored silently.
					if ("slider".equals(field.getVisualComponent())) {
						if (field.getValidator()!=null) {
							String minValue = CxfValidators.getValue(field.getValidator(), 1);
							if (minValue!=null) {
								try {
									Integer.valueOf(minValue);
									field.setDefaultValue(minValue);
								} catch (Exception e) {
								}
							}
						}
					} else {
						// For other integer fields, a validator value at index 3 marks the
						// descriptor as a value map. The raw comma-separated text is stored in the
						// translation map under the field key plus ".values".
						if (field.getValidator()!=null) {
							String strValues = CxfValidators.getValue(field.getValidator(), 3);
							if (strValues!=null) {
								String[] values = strValues.split(",");
								if (values.length >=0) {
									xmlField.setValueMap(true);
									getTraduct().put(CxfCustomTableUtils.getKey(field) + ".values", strValues);
								}
							}
						}
					}
				}
			}
			cacheXMLTable.setTrackChanges(trackChanges);
			cacheXMLTable.setFields(xmlFields);
			cacheXMLTable.setIndexes(xmlIndexes);
			cacheXMLTable.setLinkFields(xmlLinkFields);
		}
		
		return cacheXMLTable;
	}
	
	/**
	 * Static lookup through the "cxsCustomTable" business object, which must already be cached in
	 * the context; the cast assumes that type.
	 */
	private static CxsCustomTableInfo getTableDesc (CxfBusinessContext businessContext, Integer tableId) throws CxfException {
		CxsCustomTableBusiness customTableBusiness = (CxsCustomTableBusiness)businessContext.getCachedBusinessObject("cxsCustomTable");
		return customTableBusiness.findById(tableId, true);
	}
	
	@Override
	public XMLTableField getFieldDesc (String property) throws CxfException {
		// Dotted paths are resolved across links. The part before the first dot names a link field
		// of this table, its foreignObject selects the linked table's business, and the rest is
		// resolved there recursively. So "client.city.name" crosses two links.
		if (property.contains(".")) {
			String foreignkey = property.substring(0, property.indexOf('.'));
			property = property.substring(property.indexOf('.') + 1);
			ICustomFieldInfo field = CxfSharedUtils.getField(tableInfo, foreignkey);
			CxuDynamicTableBusiness tableBusiness = getDynamicBusinessObject(field.getForeignObject());
			return tableBusiness.getFieldDesc(property);
		} else {
			return getTableDesc().getField(property);
		}
	}
	
	@Override
	public XMLTable getTableDescForProperty (String property) throws CxfException {
		// Walks dotted paths the same way as getFieldDesc but returns the descriptor of the table
		// that holds the final segment.
		if (property.contains(".")) {
			String foreignkey = property.substring(0, property.indexOf('.'));
			property = property.substring(property.indexOf('.') + 1);
			ICustomFieldInfo field = CxfSharedUtils.getField(tableInfo, foreignkey);
			CxuDynamicTableBusiness tableBusiness = getDynamicBusinessObject(field.getForeignObject());
			return tableBusiness.getTableDescForProperty(property);
		} else {
			return getTableDesc();
		}
	}
	
	@Override
	protected CxuDynamicTableInfo doCreateNewObject() throws Exception {
		// The new info knows its table but has no id until doAdd writes one back.
		CxuDynamicTableInfo newInfo = new CxuDynamicTableInfo();
		newInfo.setTableDescId(tableId);
		return newInfo;
	}

	@Override
	public Query doCreateQuery(String queryString) {
		// Queries are typed to DynamicEntity, which doGetList and doGetFirst rely on when casting
		// results.
		return getEM().createQuery(queryString, DynamicEntity.class);
	}

	@Override
	protected CxuDynamicTableInfo doFindById(Object objID) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doFindById] " + entityName);

		// Goes through the same criteria path as list queries. The id must be an Integer or the
		// cast fails.
		Query query = createQueryFromFilter(new CxfCriteriaBuilder("id", (Integer)objID).get());
		return doGetFirst(query);
	}

	@Override
	protected CxuDynamicTableInfo doGetFirst(Query query) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doGetFirst] " + entityName);

		try {
			// Limiting to one row keeps getSingleResult from rejecting multiple matches. When
			// nothing matches, NoResultException is turned into a null return.
			query.setMaxResults(1);
			return convertEntityToInfo((DynamicEntity)query.getSingleResult());
		} catch (NoResultException e) {
			logger.debug("[doGetFirst] Return null");
			return null;
		}
	}

	@Override
	public void remove(CxuDynamicTableInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[remove] " + entityName);
		// When the context flag "executeOnTrace" is "true", the info's id refers to a trace row.
		// That trace row is deleted with a bulk JPQL statement in its own transaction, and the
		// base removal with its hooks is not run.
		if ("true".equals(getBusinessContext().get("executeOnTrace"))) {
			try {
				beginTransaction();
				Query objQuery = doCreateQuery("delete from " + doGetTraceEntityName() + " obj where obj.id=" + objInfo.getId());
				objQuery.executeUpdate();
				commitTransaction();
			} catch (Exception ex) {
				logger.error("[remove] " + ex.getMessage());
				rollbackTransaction();
				throw convertToCxfException(ex);
			}
		} else {
			super.remove(objInfo);
		}
	}
	
	@SuppressWarnings("unchecked")
	private CxuDynamicTableInfo convertEntityToInfo(DynamicEntity row) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[convertEntityToInfo] " + entityName);
		CxuDynamicTableInfo result = new CxuDynamicTableInfo();

		Collection<XMLTableField> fields = getTableDesc().getFields();
		
		result.setTableDescId(tableId);
		result.setId((Integer)row.get("id"));
		
		for (XMLTableField field : fields) {
			Object fieldValue = row.get(field.getName());
			if (row.get(field.getName()) instanceof Integer) {
				result.set(field.getName(), (Integer)fieldValue);
			} else if (fieldValue instanceof java.util.Date) {
				result.set(field.getName(), (java.util.Date)fieldValue);
			} else if (fieldValue instanceof Double) {
				result.set(field.getName(), (Double)fieldValue);
			} else if (fieldValue!=null) {
				result.set(field.getName(), String.valueOf(fieldValue));
			} else {
				result.removeValue(field.getName());
			}
		}
		return result;
	}
	
	/**
	 * Maps result column i to the i-th trace descriptor field, so the select list must follow
	 * descriptor order. The id column goes through setId, and the other values use the same type
	 * rules as convertEntityToInfo.
	 */
	private CxuDynamicTableInfo convertTraceEntityToInfo(Object[] row) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[convertTraceEntityToInfo] " + entityName);
		CxuDynamicTableInfo result = new CxuDynamicTableInfo();

		List<XMLTableField> fields = new ArrayList<XMLTableField>(getTraceTableDesc().getFields());
		
		result.setTableDescId(tableId);
		
		for (int i=0;i<row.length; i++) {
			Object value = row[i];
			String fieldName = fields.get(i).getName();
			if ("id".equals(fieldName)) {
				result.setId((Integer)value);
			} else if (value instanceof Integer) {
				result.set(fieldName, (Integer)value);
			} else if (value instanceof java.util.Date) {
				result.set(fieldName, (java.util.Date)value);
			} else if (value instanceof Double) {
				result.set(fieldName, (Double)value);
			} else if (value!=null) {
				result.set(fieldName, String.valueOf(value));
			} else {
				result.removeValue(fieldName);
			}
		}
		return result;
	}

	@Override
	protected boolean doCheckEMContainsObject(Object objInfo) {
		return false;
	}
	
	@Override
	protected void doCanCreate(CxuDynamicTableInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doCanCreate] " + entityName);
		if (getBusinessContext().getApplicationLicenseInfo()!=null &&
			getBusinessContext().getApplicationLicenseInfo().getMaxRecords().containsKey("cxsCustomTable")) {
			Integer maxRecords = (Integer)getBusinessContext().getApplicationLicenseInfo().getMaxRecords().get("cxsCustomTable");
			if (count()>=maxRecords) {
				throw new CxfException(getTraduct().getString("all.maxRecordsReached", getTraduct().getString("cxsCustomTable"), maxRecords+""));
			}
		}
	}
	
	@Override
	protected void doAdd(CxuDynamicTableInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doAdd] " + entityName);

		ServerSession serverSession = getEM().unwrap(JpaEntityManager.class).getServerSession();
		DynamicHelper helper = new DynamicHelper(serverSession);

		DynamicEntity newDynamicEntity = helper.newDynamicEntity(entityName);

		Collection<XMLTableField> fields = getTableDesc().getFields();
		for (XMLTableField field : fields) {
			newDynamicEntity.set(field.getName(), objInfo.get(field.getName()));
		}
		
		getEM().persist(newDynamicEntity);
		getEM().flush();
		
		objInfo.setId((Integer)newDynamicEntity.get("id"));
	}

	@Override
	protected void doTraceAdd(Object traceInfo) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doTraceAdd] " + entityName);
		ServerSession serverSession = getEM().unwrap(JpaEntityManager.class).getServerSession();
		DynamicHelper helper = new DynamicHelper(serverSession);

		DynamicEntity newDynamicEntity = helper.newDynamicEntity(doGetTraceEntityName());

		Collection<XMLTableField> traceFields = getTraceTableDesc().getFields();
		for (XMLTableField field : traceFields) {
			newDynamicEntity.set(field.getName(), ((CxuDynamicTableInfo)traceInfo).get(field.getName()));
		}
		getEM().persist(newDynamicEntity);
	}
	
	@Override
	protected void doUpdate(CxuDynamicTableInfo updateInfo) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doUpdate] " + entityName);
		Collection<XMLTableField> fields = getTableDesc().getFields();

		Query query = createQueryFromFilter(new CxfCriteriaBuilder("id", updateInfo.getId()).get());
		DynamicEntity existingDynamicEntity = (DynamicEntity)query.getSingleResult();

		for (XMLTableField field : fields) {
			existingDynamicEntity.set(field.getName(), updateInfo.get(field.getName()));
		}
		getEM().merge(existingDynamicEntity);
	}
	
	@Override
	protected void doRemove(CxuDynamicTableInfo managedObj) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doRemove] " + entityName);
		Query query = createQueryFromFilter(new CxfCriteriaBuilder("id", managedObj.getId()).get());
		DynamicEntity existingDynamicEntity = (DynamicEntity)query.getSingleResult();
		getEM().remove(existingDynamicEntity);
	}

	@Override
	protected Object doGetFieldValue(Object objInfo, String property) {
		return ((CxuDynamicTableInfo)objInfo).get(property);
	}

	@Override
	protected void doCopyProperty(Object destObj, String property, Object source) {
		CxuDynamicTableInfo dest = (CxuDynamicTableInfo)destObj;
		Object value = ((CxuDynamicTableInfo)source).get(property);
		if (value instanceof java.util.Date) {
			dest.set(property, (java.util.Date)value);
		} else if (value instanceof Double) {
			dest.set(property, (Double)value);
		} else if (value instanceof Integer) {
			dest.set(property, (Integer)value);
		} else if (value!=null) {
			dest.set(property, String.valueOf(value));
		} else {
			dest.removeValue(property);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected List<CxuDynamicTableInfo> doGetList(Query query) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doGetList] " + entityName);
		try {
			List<CxuDynamicTableInfo> result = new ArrayList<CxuDynamicTableInfo>();
			List<DynamicEntity> queryResult = (List<DynamicEntity>)query.getResultList();
			for (DynamicEntity row : queryResult) {
				result.add(convertEntityToInfo(row));
			}
			return result;
		} catch (Exception ex) {
			logger.error("[doGetList] " + ex.getMessage());
			throw convertToCxfException(ex);
		}
	}

	@Override
	public boolean doIsObjectNameRequiredAsPrefix() {
		return false;
	}
	
	@Override
	public Class<?> doGetBeanPropertyClass(CxuDynamicTableInfo objInfo, String property) throws CxfException {
		XMLTableField fieldDesc = getTableDesc().getField(property);
		if (fieldDesc!=null) {
			return DatabaseConfig.getClass(fieldDesc);
		}
		return super.doGetBeanPropertyClass(objInfo, property);
	}

	@Override
	public Object doGetBeanProperty(Object objInfo, String property) throws CxfException {
		if (objInfo == null) return null;
		try {
			if (property.contains(".")) {
				String foreignkey = property.substring(0, property.indexOf('.'));
				property = property.substring(property.indexOf('.') + 1);
				ICustomFieldInfo field = CxfSharedUtils.getField(tableInfo, foreignkey);
				CxuDynamicTableBusiness tableBusiness = getDynamicBusinessObject(field.getForeignObject());
				CxuDynamicTableInfo linkedObj = null;
				// The link value must be an Integer; any other type ends in the "Unknown property"
				// exception.
				Integer linkedObjId = (Integer)((CxuDynamicTableInfo)objInfo).get(foreignkey);
				if (linkedObjId!=null) {
					linkedObj = tableBusiness.getFirst(new CxfCriteriaInfo("id", linkedObjId));
				}
				if (linkedObj==null) {
					if (tableBusiness.getFieldDesc(property).getType().equals(CxfCustomTableUtils.getDataTypeAsXML(DataType.INTEGER.asInt()))) {
						return 0;
					} else if (tableBusiness.getFieldDesc(property).getType().equals(CxfCustomTableUtils.getDataTypeAsXML(DataType.DOUBLE.asInt()))) {
						return 0d;
					} else {
						return null;
					}
				}
				return tableBusiness.doGetBeanProperty(linkedObj, property);
			} else {
				// A plain property can be read from an info or from a raw DynamicEntity row.
				if (objInfo instanceof CxuDynamicTableInfo) {
					return ((CxuDynamicTableInfo)objInfo).get(property);
				} else {
					return ((DynamicEntity)objInfo).get(property);
				}
			}
		} catch (Exception e) {
			throw new CxfException("Unknown property " + property + " for object " + getTraduct().getString(objectName) + " (" + objectName + ")");
		}
	}

	@Override
	public Collection<?> doGetBeanCollectionProperty(Object objInfo, String indexedProperty) throws CxfException {
		if (objInfo == null) return null;
		if (!(objInfo instanceof CxuDynamicTableInfo)) return null;
		return ((CxuDynamicTableInfo)objInfo).getChildsList();
	}

	@Override
	public Object doGetBeanIndexedProperty(Object objInfo, String indexedProperty, int index, String property) throws CxfException {
		if (objInfo == null) return null;
		if (!(objInfo instanceof CxuDynamicTableInfo)) return null;
		Collection<CxuDynamicTableInfo> childsList = ((CxuDynamicTableInfo)objInfo).getChildsList();
		if (childsList == null) return null;
		if (index >= childsList.size()) return null;
		CxuDynamicTableInfo indexedObj = (CxuDynamicTableInfo)childsList.toArray()[index];
		return indexedObj.get(property);
	}
	
	/**
	 * Returns the first field, in metadata order, that links to the given table, or null when none
	 * does. With several links to the same table, the earlier one wins.
	 */
	public String getForeignFieldName(Integer foreignObject) {
		for (ICustomFieldInfo field : tableInfo.getCustomFields()) {
			if (field.getForeignObject()!=null && field.getForeignObject().intValue()==foreignObject.intValue()) {
				return field.getNameAPP();
			}
		}
		return null;
	}
	
	/**
	 * Inverse of getForeignFieldName: returns the table id a named field links to, or null for an
	 * unknown name.
	 */
	public Integer getForeignObject(String foreignFieldName) {
		for (ICustomFieldInfo field : tableInfo.getCustomFields()) {
			if (field.getNameAPP().equals(foreignFieldName)) {
				return field.getForeignObject();
			}
		}
		return null;
	}

	@Override
	protected void doAfterFirst(CxuDynamicTableInfo objInfo, boolean loadDetails) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doAfterFirst] " + entityName);

		if (loadDetails && tableInfo.getChildTableId()!=null && tableInfo.getChildTableId()!=0) { 
			CxuDynamicTableBusiness childBusiness = getDynamicBusinessObject(tableInfo.getChildTableId());
			String foreignField = childBusiness.getForeignFieldName(tableId);
			objInfo.setChildsList(childBusiness.getList(null, new CxfCriteriaBuilder(foreignField, objInfo.getId()).get(), loadDetails));
		}
		
		populateIHasImage(objInfo);
	}
	
	
	
	@Override
	protected void doAfterList(Collection<CxuDynamicTableInfo> listObjs, boolean loadDetails) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doAfterList] " + entityName);

		if (loadDetails && tableInfo.getChildTableId()!=null && tableInfo.getChildTableId()!=0) {
			String strStartRow = getBusinessContext().get(objectName + ".startRow");
			String strEndRow = getBusinessContext().get(objectName + ".endRow");
			int startRow = strStartRow == null ? 0 : Integer.parseInt(strStartRow);
			int endRow = strEndRow == null ? listObjs.size() : Integer.parseInt(strEndRow);
			int currentPos = 0;
			CxuDynamicTableBusiness childBusiness = getDynamicBusinessObject(tableInfo.getChildTableId());
			String foreignField = childBusiness.getForeignFieldName(tableId);
			for (CxuDynamicTableInfo objInfo : listObjs) {
				if (startRow<=currentPos && currentPos<=endRow) {
					objInfo.setChildsList(childBusiness.getList(null, new CxfCriteriaBuilder(foreignField, objInfo.getId()).get(), loadDetails));
				}
				currentPos++;
			}
		}
	}

	@Override
	protected void doAfterCreate(CxuDynamicTableInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doAfterCreate] " + entityName);
		updateParentIfAny(tableInfo.getId(), objInfo);
		if (tableInfo.getChildTableId()!=null && tableInfo.getChildTableId()!=0 && 
			!"true".equals(getBusinessContext().get(DO_NOT_UPDATE_CHILD + tableInfo.getId()))) {
			// Set before the child inserts so each child's own after-create does not recompute
			// this row again. This method does not reset it afterwards.
			getBusinessContext().put(DO_NOT_UPDATE_PARENT, "true");
			CxuDynamicTableBusiness childBusiness = getDynamicBusinessObject(tableInfo.getChildTableId());
			String foreignField = childBusiness.getForeignFieldName(tableId);
			for (CxuDynamicTableInfo childInfo : objInfo.getChildsList()) {
				// Child ids are cleared so every insert gets a new id even when the child came
				// from a duplicate or from the client with an id.
				childInfo.setId(null);
				childInfo.set(foreignField, objInfo.getId());
				childBusiness.add(childInfo);
			}
		}
		
		for (CxsCustomFieldInfo fieldInfo : tableInfo.getFields()) {
			// Applies to link fields (FILE type here) that are not auto-created and whose mapping
			// is neither empty nor "[]".
			if (DataType.FILE.equals(fieldInfo.getDataTypeAPP()) && (fieldInfo.getForeignAuto()==0) && (CxfJavaUtils.isValeurNonVide(fieldInfo.getForeignMapping())) && !("[]".equals(fieldInfo.getForeignMapping()))) {
				CxuDynamicTableBusiness foreignBusiness = getDynamicBusinessObject(fieldInfo.getForeignObject());
				CxuDynamicTableInfo existForeignInfo = foreignBusiness.findById(doGetFieldValue(objInfo, fieldInfo.getNameAPP()), true);
				if (existForeignInfo!=null) {
					Set<String> autoChangedFields = new TreeSet<String>();
					CxfHashMap result = new CxfHashMap();
					try {
						// The mapping is a JSON array of objects with "d", a field of the linked
						// table, and "s", a field of this table. For example,
						// [{"d":"city","s":"town"}] copies this row's town into the linked row's
						// city. Parse errors are swallowed, keeping the pairs read so far.
						JSONArray array = new JSONArray(fieldInfo.getForeignMapping());
						if (array!=null) { 
						    for (int i=0;i<array.length();i++){ 
						    	JSONObject jsonMapping = array.getJSONObject(i);
						    	String destFieldName = jsonMapping.getString("d");
						    	String sourceFieldName = jsonMapping.getString("s");
								result.add(destFieldName, sourceFieldName);
						    } 
						}
					} catch (Exception e) {
					}
					
					for (Map.Entry<String, String> entry : result.entrySet()) {
						Object newFieldValue = doGetFieldValue(objInfo, entry.getValue());
						Object oldFieldValue = foreignBusiness.doGetFieldValue(existForeignInfo, entry.getKey());
						// Only values that differ are written. Dates are formatted with the
						// translator's date-time format, others use toString, and null stays null.
						// Each write re-evaluates the linked row's formulas, and every impacted
						// field joins the changed set.
						if (!Objects.equals(newFieldValue, oldFieldValue)) {
							String fieldValueAsString = null;
							if (newFieldValue!=null) {
								if (newFieldValue instanceof java.util.Date) {
									fieldValueAsString = getTraduct().getDateTime((java.util.Date)newFieldValue);
								} else {
									fieldValueAsString = newFieldValue.toString();
								}
							}
							
							foreignBusiness.setValueAsString(existForeignInfo, entry.getKey(), fieldValueAsString);
							autoChangedFields.add(entry.getKey());
							Map<String, Object> impactedFields = foreignBusiness.evaluateFormulaForChangedFields(existForeignInfo, entry.getKey());
							autoChangedFields.addAll(impactedFields.keySet());
						}
					}
					// The linked row is updated only with the collected field names.
					// DO_NOT_UPDATE_PARENT is removed so the linked table can refresh its own
					// parent. Its child cascade is enabled only when
					// evaluateChildFormulasWithParent changed children. Earlier flag values are
					// restored only when they were non-null, so a flag absent before keeps the
					// value set here.
					if (autoChangedFields.size()>0) {
						if (logger.isDebugEnabled()) logger.debug("[doAfterCreate] !!!!!!!! INVERSE UPDATE FOR " + tableInfo.getNomAPP() + "." + fieldInfo.getNameAPP());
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
						
						if (oldDoNotUpdateParent!=null) {
							getBusinessContext().put(DO_NOT_UPDATE_PARENT, oldDoNotUpdateParent);
						}
						if (oldDoNotUpdateChild!=null) {
							getBusinessContext().put(DO_NOT_UPDATE_CHILD + foreignBusiness.tableId, oldDoNotUpdateChild);
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void doAfterUpdate(CxuDynamicTableInfo objInfo, List<String> changedFields) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doAfterUpdate] " + entityName);
		updateParentIfAny(tableInfo.getId(), objInfo);
		if (tableInfo.getChildTableId()!=null && tableInfo.getChildTableId()!=0 && 
			!"true".equals(getBusinessContext().get(DO_NOT_UPDATE_CHILD + tableInfo.getId()))) {
			// Prevents every child write from recomputing this parent again; it is not reset here.
			getBusinessContext().put(DO_NOT_UPDATE_PARENT, "true");
			CxuDynamicTableBusiness childBusiness = getDynamicBusinessObject(tableInfo.getChildTableId());
			String foreignField = childBusiness.getForeignFieldName(tableId);
			// The stored children are read before any child write, so the removal check compares
			// against the state before this update.
			List<CxuDynamicTableInfo> oldChilds = childBusiness.getList(CxfCriteriaInfo.createEqual(foreignField, objInfo.getId()));
			for (CxuDynamicTableInfo childInfo : objInfo.getChildsList()) {
				// A negative id marks a child created on the client. Every child in the list must
				// carry a non-null id, because it is unboxed here.
				if (childInfo.getId() < 0) {
					childInfo.setId(null);
					childInfo.set(foreignField, objInfo.getId());
					childBusiness.add(childInfo);
				} else {
					childInfo.set(foreignField, objInfo.getId());
					childBusiness.update(childInfo, null);
				}
			}
			
			// Matches by id after the inserts have assigned real ids. For example, stored children
			// 4, 5, 6 and incoming 4, 6, -1 insert the new child, update 4 and 6, and remove 5.
			for (CxuDynamicTableInfo oldChildInfo : oldChilds) {
				boolean isDeleted = true;
				for (CxuDynamicTableInfo childInfo : objInfo.getChildsList()) {
					if (oldChildInfo.getId().intValue() == childInfo.getId().intValue()) {
						isDeleted = false;
					}
				}
				if (isDeleted) {
					childBusiness.remove(oldChildInfo);
				}
			}
		}
		
		// Same inverse update of non-auto linked records as in after-create, driven by the JSON
		// mapping.
		for (CxsCustomFieldInfo fieldInfo : tableInfo.getFields()) {
			if (DataType.FILE.equals(fieldInfo.getDataTypeAPP()) && (fieldInfo.getForeignAuto()==0) && (CxfJavaUtils.isValeurNonVide(fieldInfo.getForeignMapping())) && !("[]".equals(fieldInfo.getForeignMapping()))) {
				CxuDynamicTableBusiness foreignBusiness = getDynamicBusinessObject(fieldInfo.getForeignObject());
				CxuDynamicTableInfo existForeignInfo = foreignBusiness.findById(doGetFieldValue(objInfo, fieldInfo.getNameAPP()), true);
				if (existForeignInfo!=null) {
					Set<String> autoChangedFields = new TreeSet<String>();
					CxfHashMap result = new CxfHashMap();
					try {
						JSONArray array = new JSONArray(fieldInfo.getForeignMapping());
						if (array!=null) { 
						    for (int i=0;i<array.length();i++){ 
						    	JSONObject jsonMapping = array.getJSONObject(i);
						    	String destFieldName = jsonMapping.getString("d");
						    	String sourceFieldName = jsonMapping.getString("s");
								result.add(destFieldName, sourceFieldName);
						    } 
						}
					} catch (Exception e) {
					}
					
					for (Map.Entry<String, String> entry : result.entrySet()) {
						Object newFieldValue = doGetFieldValue(objInfo, entry.getValue());
						Object oldFieldValue = foreignBusiness.doGetFieldValue(existForeignInfo, entry.getKey());
						if (!Objects.equals(newFieldValue, oldFieldValue)) {
							String fieldValueAsString = null;
							if (newFieldValue!=null) {
								if (newFieldValue instanceof java.util.Date) {
									fieldValueAsString = getTraduct().getDateTime((java.util.Date)newFieldValue);
								} else {
									fieldValueAsString = newFieldValue.toString();
								}
							}
							
							foreignBusiness.setValueAsString(existForeignInfo, entry.getKey(), fieldValueAsString);
							autoChangedFields.add(entry.getKey());
							Map<String, Object> impactedFields = foreignBusiness.evaluateFormulaForChangedFields(existForeignInfo, entry.getKey());
							autoChangedFields.addAll(impactedFields.keySet());
						}
					}
					if (autoChangedFields.size()>0) {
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
						
						if (oldDoNotUpdateParent!=null) {
							getBusinessContext().put(DO_NOT_UPDATE_PARENT, oldDoNotUpdateParent);
						}
						if (oldDoNotUpdateChild!=null) {
							getBusinessContext().put(DO_NOT_UPDATE_CHILD + foreignBusiness.tableId, oldDoNotUpdateChild);
						}
					}
				}
			}
		}
	}
	
	@Override
	protected String doGetImageDirectory() {
		if (logger.isDebugEnabled()) logger.debug("[doGetImageDirectory] " + entityName);
		return getDirectories().getDocumentDirectory(CxfSharedUtils.getAction(tableId));
	}
	
	/**
	 * Marks the first image-typed field as the info's image field. Tables without image fields
	 * leave it unset.
	 */
	private void populateIHasImage(CxuDynamicTableInfo objInfo) {
		if (logger.isDebugEnabled()) logger.debug("[populateIHasImage] " + entityName);
		for (CxsCustomFieldInfo field : tableInfo.getFields()) {
			if (DataType.IMAGE.equals(field.getDataTypeAPP())) {
				objInfo.setImageField(field.getNameAPP());
				break;
			}
		}
	}
	
	@Override
	protected void doImageHasChanged(CxuDynamicTableInfo objInfo, boolean updateDb) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doImageHasChanged] " + entityName);
		for (CxsCustomFieldInfo field : tableInfo.getFields()) {
			if (!DataType.IMAGE.equals(field.getDataTypeAPP())) {
				continue;
			}
			objInfo.set(field.getNameAPP(), objInfo.getImage());
			if (updateDb) {
				doUpdate(objInfo);
			}
			break;
		}
	}
	
	@Override
	protected void doBeforeCreate(CxuDynamicTableInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doBeforeCreate] " + entityName);
		populateIHasImage(objInfo);
		
		for (CxsCustomFieldInfo fieldInfo : tableInfo.getFields()) {
			// Only requires a non-null mapping, so "" or "[]" still creates a linked record with
			// init values only.
			if (DataType.FILE.equals(fieldInfo.getDataTypeAPP()) && (fieldInfo.getForeignAuto()==1) && fieldInfo.getForeignMapping()!=null) {
				CxuDynamicTableBusiness foreignBusiness = getDynamicBusinessObject(fieldInfo.getForeignObject());
				CxuDynamicTableInfo newForeignInfo = foreignBusiness.getInitValues(null, false);
				CxfHashMap result = new CxfHashMap();
				try {
					JSONArray array = new JSONArray(fieldInfo.getForeignMapping());
					if (array!=null) { 
					    for (int i=0;i<array.length();i++){ 
					    	JSONObject jsonMapping = array.getJSONObject(i);
					    	String destFieldName = jsonMapping.getString("d");
					    	String sourceFieldName = jsonMapping.getString("s");
							result.add(destFieldName, sourceFieldName);
					    } 
					}
				} catch (Exception e) {
				}
				
				for (Map.Entry<String, String> entry : result.entrySet()) {
					Object fieldValue = doGetFieldValue(objInfo, entry.getValue());
					String fieldValueAsString = null;
					if (fieldValue!=null) {
						if (fieldValue instanceof java.util.Date) {
							fieldValueAsString = getTraduct().getDateTime((java.util.Date)fieldValue);
						} else {
							fieldValueAsString = fieldValue.toString();
						}
					}
					foreignBusiness.setValueAsString(newForeignInfo, entry.getKey(), fieldValueAsString);
					foreignBusiness.evaluateFormulaForChangedFields(newForeignInfo, entry.getKey());
				}
				String oldDoNotUpdateParent = getBusinessContext().get(DO_NOT_UPDATE_PARENT);
				// Cleared so the linked record's own parent update can run during its add. It is
				// put back afterwards only if it had a value.
				getBusinessContext().remove(DO_NOT_UPDATE_PARENT);
				foreignBusiness.add(newForeignInfo);
				if (logger.isDebugEnabled()) logger.debug("[doBeforeCreate] !!!!!!!! AUTO CREATE FOR " + tableInfo.getNomAPP() + "." + fieldInfo.getNameAPP());

				if (oldDoNotUpdateParent!=null) {
					getBusinessContext().put(DO_NOT_UPDATE_PARENT, oldDoNotUpdateParent);
				}
				doSetValue(objInfo, fieldInfo.getNameAPP(), Integer.class, newForeignInfo.getId());
			}
		}
	}

	@Override
	protected void doBeforeUpdate(CxuDynamicTableInfo objInfo, List<String> changedFields) throws CxfException { 
		if (logger.isDebugEnabled()) logger.debug("[doBeforeUpdate] " + entityName);
		populateIHasImage(objInfo);
		
		for (CxsCustomFieldInfo fieldInfo : tableInfo.getFields()) {
			if (DataType.FILE.equals(fieldInfo.getDataTypeAPP()) && (fieldInfo.getForeignAuto()==1) && fieldInfo.getForeignMapping()!=null) {
				CxuDynamicTableBusiness foreignBusiness = getDynamicBusinessObject(fieldInfo.getForeignObject());
				CxuDynamicTableInfo existForeignInfo = foreignBusiness.findById(doGetFieldValue(objInfo, fieldInfo.getNameAPP()), true);
				if (existForeignInfo!=null) {
					Set<String> autoChangedFields = new TreeSet<String>();
					CxfHashMap result = new CxfHashMap();
					try {
						JSONArray array = new JSONArray(fieldInfo.getForeignMapping());
						if (array!=null) { 
						    for (int i=0;i<array.length();i++){ 
						    	JSONObject jsonMapping = array.getJSONObject(i);
						    	String destFieldName = jsonMapping.getString("d");
						    	String sourceFieldName = jsonMapping.getString("s");
								result.add(destFieldName, sourceFieldName);
						    } 
						}
					} catch (Exception e) {
					}
					
					// Every mapped destination counts as changed, unlike the after hooks, which
					// keep only differing values.
					autoChangedFields.addAll(result.keySet());
					for (Map.Entry<String, String> entry : result.entrySet()) {
						Object fieldValue = doGetFieldValue(objInfo, entry.getValue());
						String fieldValueAsString = null;
						if (fieldValue!=null) {
							if (fieldValue instanceof java.util.Date) {
								fieldValueAsString = getTraduct().getDateTime((java.util.Date)fieldValue);
							} else {
								fieldValueAsString = fieldValue.toString();
							}
						}
						foreignBusiness.setValueAsString(existForeignInfo, entry.getKey(), fieldValueAsString);
						Map<String, Object> impactedFields = foreignBusiness.evaluateFormulaForChangedFields(existForeignInfo, entry.getKey());
						autoChangedFields.addAll(impactedFields.keySet());
					}
					String oldDoNotUpdateParent = getBusinessContext().get(DO_NOT_UPDATE_PARENT);
					getBusinessContext().remove(DO_NOT_UPDATE_PARENT);
					if (logger.isDebugEnabled()) logger.debug("[doBeforeUpdate] !!!!!!!! AUTO UPDATE FOR " + tableInfo.getNomAPP() + "." + fieldInfo.getNameAPP());
					foreignBusiness.evaluateChildFormulasWithParent(existForeignInfo);
					foreignBusiness.update(existForeignInfo, new ArrayList<String>(autoChangedFields));
					
					if (oldDoNotUpdateParent!=null) {
						getBusinessContext().put(DO_NOT_UPDATE_PARENT, oldDoNotUpdateParent);
					}
				}
			}
		}
	}

	@Override
	protected void doBeforeDelete(CxuDynamicTableInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doBeforeDelete] " + entityName);
		populateIHasImage(objInfo);
		
		for (ICustomFieldInfo field : tableInfo.getCustomFields()) {
			if (DataType.FILE.equals(field.getDataTypeAPP()) && (field.getForeignAuto()==1)) {
				CxuDynamicTableBusiness foreignBusiness = getDynamicBusinessObject(field.getForeignObject());
				CxuDynamicTableInfo existForeignInfo = foreignBusiness.findById(doGetFieldValue(objInfo, field.getNameAPP()), true);
				if (existForeignInfo!=null) {
					String oldDoNotUpdateParent = getBusinessContext().get(DO_NOT_UPDATE_PARENT);
					getBusinessContext().remove(DO_NOT_UPDATE_PARENT);
					if (logger.isDebugEnabled()) logger.debug("[doBeforeDelete] !!!!!!!! AUTO REMOVE FOR " + tableInfo.getNomAPP() + "." + field.getNameAPP());
					foreignBusiness.remove(existForeignInfo);
					if (oldDoNotUpdateParent!=null) {
						getBusinessContext().put(DO_NOT_UPDATE_PARENT, oldDoNotUpdateParent);
					}
				}
			}
		}
	}
	
	@Override
	protected void doCopyTransientProperties(CxuDynamicTableInfo srcObjInfo, CxuDynamicTableInfo destObjInfo) {
		if (logger.isDebugEnabled()) logger.debug("[doCopyTransientProperties] " + entityName);
		super.doCopyTransientProperties(srcObjInfo, destObjInfo);
		destObjInfo.setChildsList(srcObjInfo.getChildsList());
	}
	
	@Override
	protected void doAfterDelete(CxuDynamicTableInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doAfterDelete] " + entityName);
		
		// Pushes the pending deletion to the database before the parent recompute and the child
		// query run.
		getEM().flush();
		
		// Child removals run with DO_NOT_UPDATE_PARENT set to "true", so removing children does
		// not recompute the row being deleted.
		updateParentIfAny(tableInfo.getId(), objInfo);
		if (tableInfo.getChildTableId()!=null && tableInfo.getChildTableId()!=0 && 
			!"true".equals(getBusinessContext().get(DO_NOT_UPDATE_CHILD + tableInfo.getId()))) {
			getBusinessContext().put(DO_NOT_UPDATE_PARENT, "true");
			CxuDynamicTableBusiness childBusiness = getDynamicBusinessObject(tableInfo.getChildTableId());
			String foreignField = childBusiness.getForeignFieldName(tableId);
			List<CxuDynamicTableInfo> childs = childBusiness.getList(CxfCriteriaInfo.createEqual(foreignField, objInfo.getId()));
			if (childs!=null) {
				for (CxuDynamicTableInfo childInfo : childs) {
					childBusiness.remove(childInfo);
				}
			}
		}
	}
	
	/**
	 * Skipped when DO_NOT_UPDATE_PARENT is "true". It finds the parent table and collects parent
	 * fields whose formula contains "${CHILD_", then reads the parent id from the first link field
	 * pointing to the parent. It re-evaluates those formulas and their dependencies and updates
	 * the parent with the evaluated names, all in one transaction. Failures roll back and are
	 * rethrown.
	 */
	private void updateParentIfAny(Integer tableId, CxuDynamicTableInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[updateParentIfAny] " + entityName);
		// The tableId parameter shadows the field; callers pass the id from the loaded metadata.
		if ("true".equals(getBusinessContext().get(DO_NOT_UPDATE_PARENT))) return;
		Integer parentTableDescId = null;
		try  {
			beginTransaction();
			
			CxsCustomTableBusiness customTableBusiness = (CxsCustomTableBusiness)getCachedBusinessObject("cxsCustomTable");
			ICustomTableInfo parentTableInfo = customTableBusiness.getParentTableFor(tableId);
			
			if (parentTableInfo!=null) { 
				// parent fields whose formula depends on the children
				List<String> parentFields = new ArrayList<String>();
				for (ICustomFieldInfo parentField : parentTableInfo.getCustomFields()) {
					if (parentField.getFormula()!=null && parentField.getFormula().indexOf("${CHILD_")!=-1) {
						parentFields.add(parentField.getNameAPP());
					}
				}
				
				if (!parentFields.isEmpty()) {
					Integer parentId = null;
					for (ICustomFieldInfo field : tableInfo.getCustomFields()) {
						if (DataType.FILE.equals(field.getDataTypeAPP()) && field.getForeignObject()!=null && field.getForeignObject().intValue()==parentTableInfo.getId().intValue()) {
							parentId = (Integer)objInfo.get(field.getNameAPP());
							break;
						}
					}
					if (parentId!=null) {
						CxuDynamicTableBusiness parentTableBusiness = getDynamicBusinessObject(parentTableInfo.getId());
						CxuDynamicTableInfo parentInfo = parentTableBusiness.findById(parentId, true);
						Map<String, Object> evaluatedFields = parentTableBusiness.evaluateFormulasAndDependencies(parentInfo, parentFields);
						parentFields.clear();
						parentFields.addAll(evaluatedFields.keySet());
						parentTableDescId = parentTableInfo.getId(); 
						// While the parent is updated, its child cascade is disabled so it does
						// not write back into the children. For example, parent table 7 gets
						// "doNotUpdateChild7" set to "true".
						getBusinessContext().put(DO_NOT_UPDATE_CHILD + parentTableDescId, "true");
						parentTableBusiness.update(parentInfo, parentFields);
					}
				}
			}
			commitTransaction();
		} catch (Exception ex) {
			logger.error("[updateParentIfAny] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		} finally {
			// Removed even when the update fails, but only if this call set it.
			if (parentTableDescId!=null) {
				getBusinessContext().remove(DO_NOT_UPDATE_CHILD + parentTableDescId);
			}
		}
	}
	
	@Override
	protected void doInitValues (CxuDynamicTableInfo newObj) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doInitValues] " + entityName);
		
		for (ICustomFieldInfo field : tableInfo.getCustomFields()) {
			if (DataType.FILE.equals(field.getDataTypeAPP()) && newObj.get(field.getNameAPP())!=null && ((Integer)newObj.get(field.getNameAPP()))==0) {
				doSetValue(newObj, field.getNameAPP(), Integer.class, null);
			}
		}
		
		evaluateFormulaForEmptyValues(newObj);
	}

	@Override
	protected void doDuplicateValues(CxuDynamicTableInfo fromObj, CxuDynamicTableInfo newObj) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doDuplicateValues] " + entityName);
		if (tableInfo.getChildTableId()!=null && tableInfo.getChildTableId()!=0 && !fromObj.getChildsList().isEmpty()) {
			CxuDynamicTableBusiness childBusiness = getInstance(getBusinessContext(), tableInfo.getChildTableId());
			for (CxuDynamicTableInfo fromChildInfo : fromObj.getChildsList()) {
				CxuDynamicTableInfo newChildInfo = childBusiness.getInitValues(fromChildInfo, true); 
				newObj.addChild(newChildInfo);
			}
		}
	}

	@Override
	protected void doValidate (Object theInfo, boolean create, Map<String, String> errors) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doValidate] " + entityName);
		CxuDynamicTableInfo objInfo = (CxuDynamicTableInfo)theInfo;

		for (ICustomFieldInfo field : tableInfo.getCustomFields()) {
			// requiredCondition
			if (CxfJavaUtils.isValeurNonVide(field.getRequiredCondition()) && getEvaluator().evaluateAsCondition(objInfo, field.getRequiredCondition())) {
				if (doGetBeanProperty(objInfo, field.getNameAPP())==null) {
					addErrorRequiredField(field.getNameAPP(), errors);
				}
			}
			// validator
			if (CxfJavaUtils.isValeurNonVide(field.getValidator())) {
				String validFormula = CxfValidators.getValue(field.getValidator(), 110);
				if (CxfJavaUtils.isValeurNonVide(validFormula)) {
					if (!getEvaluator().evaluateAsCondition(objInfo, validFormula)) {
						addErrorField(field.getNameAPP(), "validationError.failed", errors);
					}
				}
			}
		}
	}
	
	/**
	 * recalculate all dependencies if changedFieldName == null
	 * else recalcule only the dependencies of the changedFieldName 
	 */
	public Map<String, CxuDynamicValue> recalculateFormulas(CxuDynamicTableInfo objInfo, String changedFieldName) throws CxfException {
		// Evaluated values are wrapped as CxuDynamicValue for String, Double, Integer and Date.
		// Null values and other types are left out of the returned map.
		if (logger.isDebugEnabled()) logger.debug("[recalculateFormulas] " + entityName);
		Map<String, Object> evaluatedFields = null;
		if (changedFieldName==null) {
			evaluatedFields = evaluateFormulasAndDependencies(objInfo, getChildRelatedFields(objInfo));
		} else {
			evaluatedFields = evaluateFormulaForChangedFields(objInfo, changedFieldName);
		}
        Map<String, CxuDynamicValue> result = new HashMap<String, CxuDynamicValue>();
        
        for (String calculatedFieldName : evaluatedFields.keySet()) {
	        Object calculatedValue = evaluatedFields.get(calculatedFieldName);
	        
	        if (calculatedValue!=null) {
		        if (calculatedValue instanceof String) {
		            result.put(calculatedFieldName, new CxuDynamicValue((String)calculatedValue));
		        } else if (calculatedValue instanceof Double) {
		            result.put(calculatedFieldName, new CxuDynamicValue((Double)calculatedValue));
		        } else if (calculatedValue instanceof Integer) {
		            result.put(calculatedFieldName, new CxuDynamicValue((Integer)calculatedValue));
		        } else if (calculatedValue instanceof java.util.Date) {
		            result.put(calculatedFieldName, new CxuDynamicValue((java.util.Date)calculatedValue));
		        }
	        }
        }
        
        return result;
	}
	
	@Override
	public Double doGetChildSum (CxuDynamicTableInfo genericInfo, String listProperty, String childProperty, String condition) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doGetChildSum] " + entityName);
		Double result = 0d;
		try {

			String whereProperty = null;
			String whereValue = null;
			if (condition!=null) {
				String[] conditionParts = condition.split("=");
				whereProperty = conditionParts[0];
				whereValue = conditionParts[1];
			}
			
			for (CxuDynamicTableInfo chileInfo : genericInfo.getChildsList()) {
				Object childValue = null;
				if (whereProperty!=null) {
					Object whereValueList = doGetBeanProperty(chileInfo, whereProperty);
					// String.valueOf turns a null child value into "null", so it matches only the
					// literal text "null".
					if (String.valueOf(whereValue).equals(String.valueOf(whereValueList))) {
						childValue = doGetBeanProperty(chileInfo, childProperty);
					}
				} else {
					childValue = doGetBeanProperty(chileInfo, childProperty);
				}
				
				if (childValue!=null && childValue instanceof Number) {
					result+=((Number)childValue).doubleValue();
				}
			}
		} catch (Exception ex) {
			logger.error("[doGetChildSum] " + ex.getMessage());
			throw convertToCxfException(ex);
		}
		return result;
	}
	
	@Override
	public Integer doGetChildCount (CxuDynamicTableInfo genericInfo, String listProperty, String condition) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doGetChildCount] " + entityName);
		Integer result = 0;
		try {
			String whereProperty = null;
			String whereValue = null;
			if (condition!=null) { 
				String[] conditionParts = condition.split("=");
				whereProperty = conditionParts[0];
				whereValue = conditionParts.length > 1 ? conditionParts[1] : "";
			}
			
			for (CxuDynamicTableInfo dTableInfo : genericInfo.getChildsList()) {
				if (whereProperty!=null) {
					Object whereValueList = doGetBeanProperty(dTableInfo, whereProperty);
					String strValueList = whereValueList==null ? "" : String.valueOf(whereValueList);
					if (whereValue.equals(strValueList)) {
						result+=1;
					}
				} else {
					result+=1;
				}

			}
		} catch (Exception ex) {
			logger.error("[doGetChildCount] " + ex.getMessage());
			throw convertToCxfException(ex);
		}
		return result;
	}
	
	@Override
	protected String doGetTraceClassName() {
		return getInfoClass().getName();
	}
	
	@Override
	protected String doGetTraceEntityName() {
		return entityName + "_TRACE";
	}
	
	@SuppressWarnings("unchecked")
	public List<CxuDynamicTableInfo> getTrace(List<CxfCriteriaInfo> filter) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[getTrace] " + entityName);
		List<CxuDynamicTableInfo> result = new ArrayList<CxuDynamicTableInfo>();
		try {
			StringBuilder sbTableFields = new StringBuilder();
			for (XMLTableField tableField : getTraceTableDesc().getFields()) {
				sbTableFields.append(sbTableFields.length()==0 ? " obj." : ", obj.").append(tableField.getName());
			}
			sbTableFields.append(sbTableFields.length()==0 ? "" : " ");

			Query query = createQueryFromFilter(doGetTraceEntityName(), filter, "createdDate desc", sbTableFields.toString());
			List<Object[]> queryResult = (List<Object[]>)query.getResultList();
			for (Object[] row : queryResult) {
				result.add(convertTraceEntityToInfo(row));
			}
		} catch (Exception ex) {
			logger.error("[getTrace] " + ex.getMessage());
			throw convertToCxfException(ex);
		}
		return result;
	}
	
	/**
	 * Inserts through the raw doAdd inside its own transaction. It then sets the counter row to
	 * the current max id, creating the row if missing, so later generated ids start above it. For
	 * example, forcing id 500 while the counter holds 120 moves the counter to 500.
	 */
	public void addForced(CxuDynamicTableInfo newObjInfo) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[addForced] " + entityName);
		try {
			beginTransaction();
			doAdd(newObjInfo);
			CxsPKValueInfo seqInfo = getEM().find(CxsPKValueInfo.class, entityName + "_id");
			if (seqInfo == null) {
				seqInfo = new CxsPKValueInfo();
				seqInfo.setName(entityName + "_id");
				seqInfo.setValue(getMax(entityName));
				getEM().persist(seqInfo);
			} else {
				seqInfo.setValue(getMax(entityName));
				getEM().merge(seqInfo);
			}
			commitTransaction();			
		} catch (Exception ex) {
			logger.error("[addForced] " + ex.getMessage());
			rollbackTransaction();
			throw convertToCxfException(ex);
		}
	}
	
	/**
	 * Returns false when no child table is configured. Otherwise it finds child fields whose
	 * formula references this row through the child's link field, e.g. "${P:order.rate}", with
	 * "${PROPERTY:" treated as "${P:". For each child it substitutes those parent values and
	 * evaluates the formula, then updates dependent child fields and recurses into grandchildren.
	 * Finally it recomputes this row's child-related formulas and returns true; it returns false
	 * when no child formula references the parent.
	 */
	public boolean evaluateChildFormulasWithParent(CxuDynamicTableInfo objInfo) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[evaluateChildFormulasWithParent] " + entityName);
		if (tableInfo.getChildTableId()==null || tableInfo.getChildTableId()==0) {
			return false;
		}
		
		try {
			CxuDynamicTableBusiness childBusiness = getDynamicBusinessObject(tableInfo.getChildTableId());
			String childFieldToParent = childBusiness.getForeignFieldName(tableId);
			String parentFindPattern = "${P:" + childFieldToParent + ".";
			
			Map<String, ICustomFieldInfo> childPropertyMap = new HashMap<String, ICustomFieldInfo>();
			
			for (ICustomFieldInfo childField : childBusiness.tableInfo.getCustomFields()) {
				String formula = childField.getFormula();
				if (formula!=null) {
					formula = CxfJavaUtils.replace(formula, "${PROPERTY:", "${P:");
					if (formula.contains(parentFindPattern)) {
						childPropertyMap.put(childField.getNameAPP(), childField);
					}
				}
			}

			if (!childPropertyMap.isEmpty()) {
				CxfExpressionsUtils createEvaluator = childBusiness.getEvaluator();
				
				for (CxuDynamicTableInfo childInfo : objInfo.getChildsList()) {
					for (String childFieldName : childPropertyMap.keySet()) {
						ICustomFieldInfo childFieldInfo = childPropertyMap.get(childFieldName);
						
						String formula = CxfJavaUtils.replace(childFieldInfo.getFormula(), "${PROPERTY:", "${P:");
						
						// Each parent reference is replaced in the text by its value evaluated on
						// this row, so "${P:order.rate}*qty" becomes the rate's text followed by
						// "*qty". The loop ends when no reference remains.
						int index = formula.indexOf(parentFindPattern);
						while (index!=-1) {
							String left = formula.substring(0, index);
							String right = formula.substring(index + parentFindPattern.length());
							// A reference without a closing brace makes substring fail, and the
							// error is rethrown as a CxfException.
							String parentProperty = right.substring(0, right.indexOf('}'));
							right = right.substring(right.indexOf('}') + 1);
							
							// Parent references use this table's evaluator, while the rewritten
							// formula is evaluated against the child with the child table's
							// evaluator.
							formula = left + getEvaluator().evaluateFormula(objInfo, null, "${P:" + parentProperty + "}") + right;
							index = formula.indexOf(parentFindPattern);
						}
						
						String newValue = createEvaluator.evaluateFormula(childInfo, null, formula);
						childBusiness.setValueAsString(childInfo, childFieldName, newValue);
					}
					childBusiness.evaluateFormulaForChangedFields(childInfo, childPropertyMap.keySet());

					childBusiness.evaluateChildFormulasWithParent(childInfo);
				}
				
				recalculateFormulas(objInfo, null);
				
				return true;
			}
		} catch (Exception ex) {
			logger.error("[evaluateChildFormulasWithParent] " + ex.getMessage());
			throw convertToCxfException(ex);
		}
		return false;
	}
	
	/**
	 * Converts the text to the field's declared Java class and stores it through doSetValue. Only
	 * direct fields of this table are accepted; unknown or dotted names are ignored silently.
	 */
	public void setValueAsString(CxuDynamicTableInfo objInfo, String property, String value) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[setValueAsString] " + entityName);
		XMLTableField fieldDesc = getTableDesc().getField(property);
		if (fieldDesc!=null) {
			this.doSetValue(objInfo, property, DatabaseConfig.getClass(fieldDesc), getValueAsType(value, DatabaseConfig.getClass(fieldDesc)));
		}
	}
	
	@Override
	protected void doBeforeImportData(CxuDynamicTableInfo newInfo, List<String> importedProperties) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doBeforeImportData] " + entityName);
		try {
			for (ICustomFieldInfo field : tableInfo.getCustomFields()) {
				if (DataType.FILE.equals(field.getDataTypeAPP())) {
					Object foreignObjValue = doGetFieldValue(newInfo, field.getNameAPP());
					if (foreignObjValue==null) {
						CxuDynamicTableBusiness foreignBusiness = getDynamicBusinessObject(field.getForeignObject());
						CxuDynamicTableInfo newForeignInfo = foreignBusiness.doCreateNewObject();
						
						boolean recopiedFieldsWithValue = false;
						String findPattern = "${P:" + field.getNameAPP() + ".";
						
						for (ICustomFieldInfo recopiedField : tableInfo.getCustomFields()) {
							String formula = recopiedField.getFormula();
							if (formula==null) continue;
							formula = CxfJavaUtils.replace(formula, "${PROPERTY:", "${P:");
							
							// The formula must consist of this single reference: anything before
							// it or after its closing brace skips the field.
							if (!formula.startsWith(findPattern)) continue;
							if (!formula.endsWith("}")) continue;
							formula = formula.substring(findPattern.length(), formula.length() - 1);
							
							if (foreignBusiness.getFieldDesc(formula)==null) continue;
							
							Object recopiedValue = doGetFieldValue(newInfo, recopiedField.getNameAPP());
							if (recopiedValue==null) continue;
							recopiedFieldsWithValue = true;
							foreignBusiness.setValueAsString(newForeignInfo, formula, recopiedValue.toString());
						}

						if (recopiedFieldsWithValue) {
							CxuDynamicTableInfo existForeign = foreignBusiness.findByDefaultIndex(newForeignInfo);
							if (existForeign==null) {
								foreignBusiness.importData(newForeignInfo, null);
								existForeign = newForeignInfo;
							}
							this.setValueAsString(newInfo, field.getNameAPP(), existForeign.getId().toString());
						}
					}
				}
			}
		} catch (Exception e) {
			logger.warn("[doBeforeImportData] " + e.getMessage()); 
		}
	}

	@Override
	protected void doImportPrepareLinkedObjects(CxsImportInfo importInfo, CxuDynamicTableInfo newInfo, String[] values)
			throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[doImportPrepareLinkedObjects] " + entityName);
		try {
			Map<String, CxuDynamicTableInfo> foreignInfoMap = new HashMap<String, CxuDynamicTableInfo>();
			CxsImportDetailInfo[] importFields = importInfo.getFields().toArray(new CxsImportDetailInfo[importInfo.getFields().size()]);
			for (int i=0; i<importFields.length; i++) {
				CxsImportDetailInfo importField = importFields[i];
				if (importField.getFieldName().indexOf('.')==-1) continue; 
				String foreignFieldName = importField.getFieldName().substring(0, importField.getFieldName().indexOf('.'));
				ICustomFieldInfo foreignFieldDesc = CxfSharedUtils.getField(tableInfo, foreignFieldName);
				// Prefixes that are not link fields of this table are skipped.
				if (foreignFieldDesc==null || !DataType.FILE.equals(foreignFieldDesc.getDataTypeAPP())) continue;
				Integer foreignTableId = foreignFieldDesc.getForeignObject(); 
				CxuDynamicTableBusiness foreignBusiness = getDynamicBusinessObject(foreignTableId);
				
				CxuDynamicTableInfo foreignInfo = foreignInfoMap.get(foreignFieldName);
				if (foreignInfo==null) {
					foreignInfo = foreignBusiness.doCreateNewObject();
					foreignInfoMap.put(foreignFieldName, foreignInfo);
				}
			
				String foreignProperty = importField.getFieldName().substring(importField.getFieldName().indexOf('.') + 1);
				foreignBusiness.setValueAsString(foreignInfo, foreignProperty, values[i]);
			}
			
			// Nothing to link when no dotted link columns were present.
			if (foreignInfoMap.size()==0) return;
			
			for (String foreignFieldName : foreignInfoMap.keySet()) {
				CxuDynamicTableInfo foreignInfo = foreignInfoMap.get(foreignFieldName);
				ICustomFieldInfo foreignFieldDesc = CxfSharedUtils.getField(tableInfo, foreignFieldName);
				Integer foreignTableId = foreignFieldDesc.getForeignObject(); 
				CxuDynamicTableBusiness foreignBusiness = getDynamicBusinessObject(foreignTableId);
				CxuDynamicTableInfo foreignExistsInfo = foreignBusiness.findByDefaultIndex(foreignInfo);
				
				if (foreignExistsInfo==null) {
					foreignBusiness.importData(foreignInfo, null);
					foreignExistsInfo = foreignInfo;
				}
				this.setValueAsString(newInfo, foreignFieldName, foreignExistsInfo.getId().toString());
			}
		} catch (Exception ex) {
			logger.error("[doImportPrepareLinkedObjects] " + ex.getMessage());
			throw convertToCxfException(ex);
		}
	}
	
	@Override
	protected JSONObject objInfoToJSON(Object objInfo) throws Exception {
		if (logger.isDebugEnabled()) logger.debug("[objInfoToJSON] " + entityName);
		JSONObject jsonOBJ = super.objInfoToJSON(objInfo);
		CxuDynamicTableInfo dynamicInfo = (CxuDynamicTableInfo)objInfo;
		if (tableInfo.getChildTableId()!=null && tableInfo.getChildTableId()!=0 && !dynamicInfo.getChildsList().isEmpty()) {
			CxuDynamicTableBusiness childBusiness = getInstance(getBusinessContext(), tableInfo.getChildTableId());
			JSONArray arrJSON = new JSONArray();
			for (CxuDynamicTableInfo childInfo : dynamicInfo.getChildsList()) {
				arrJSON.put(childBusiness.objInfoToJSON(childInfo));
			}
			jsonOBJ.put("childs", arrJSON);
		} 
		return jsonOBJ;
	}

	@Override
	protected CxuDynamicTableInfo jsonToInfo(JSONObject jsonOBJ) throws Exception {
		if (logger.isDebugEnabled()) logger.debug("[jsonToInfo] " + entityName);
		CxuDynamicTableInfo dynamicInfo = super.jsonToInfo(jsonOBJ);
		if (tableInfo.getChildTableId()!=null && tableInfo.getChildTableId()!=0 && jsonOBJ.has("childs")) {
			CxuDynamicTableBusiness childBusiness = getInstance(getBusinessContext(), tableInfo.getChildTableId());
			JSONArray arrJSON = jsonOBJ.getJSONArray("childs");
            for (int i=0; i<arrJSON.length(); i++){
		    	JSONObject linkedJSON = arrJSON.getJSONObject(i);
				CxuDynamicTableInfo childInfo = childBusiness.jsonToInfo(linkedJSON);
				dynamicInfo.addChild(childInfo);
            }
		} 
		return dynamicInfo;
	}
	
	/**
	 * Builds the batch with createLOTForClient and adds each row. A failing row does not stop the
	 * rest; its exception message is recorded as the outcome instead of the translated "import
	 * done" text.
	 */
	public Map<String, Integer> createLOT(String foreignFieldName, CxuDynamicTableInfo initialValues, List<CxfCriteriaInfo> foreignFilter)
			throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[createLOT] " + entityName);
		CxfCountHashMap rapportList = new CxfCountHashMap();
		try {
			List<CxuDynamicTableInfo> createLOTForClient = createLOTForClient(foreignFieldName, initialValues, foreignFilter);
			for (CxuDynamicTableInfo newInfo : createLOTForClient) {
				try {
					add(newInfo);
					rapportList.addKey(getTraduct().getString("cxsImport.msgImportDone", ""));
				} catch (Exception e) {
					rapportList.addKey(e.getMessage());
				}
			}
			return rapportList;
		} catch (Exception ex) {
			logger.error("[createLOT] " + ex.getMessage());
			throw convertToCxfException(ex);
		}	
	}
	
	/**
	 * Builds unsaved rows, one per record of the linked table that matches foreignFilter. Each
	 * starts from the initial values, gets the link set and has the link's dependent formulas
	 * evaluated. When the child table has exactly one link field flagged createLOT, each row also
	 * gets one child per record matched by that field's stored criteria. Progress starts at 0 and
	 * is cleared in finally.
	 */
	public List<CxuDynamicTableInfo> createLOTForClient(String foreignFieldName, CxuDynamicTableInfo initialValues, List<CxfCriteriaInfo> foreignFilter) throws CxfException {
		if (logger.isDebugEnabled()) logger.debug("[createLOTForClient] " + entityName);
		String progressId = objectName + ".createLOT";
		setWorkProgress(progressId, 0);
		List<CxuDynamicTableInfo> result = new ArrayList<CxuDynamicTableInfo>();
		try {
			List<String> changedFields = Arrays.asList(new String[] {foreignFieldName});

			ICustomFieldInfo field = CxfSharedUtils.getField(tableInfo, foreignFieldName);
			CxuDynamicTableBusiness foreignBusiness = getDynamicBusinessObject(field.getForeignObject());
			
			CxuDynamicTableBusiness childBusiness = null; 
			CxuDynamicTableBusiness childLOTBusiness = null; 
			CxsCustomFieldInfo childLOTField = null;
			String childParentFieldName = null;
			if (tableInfo.getChildTableId()!=null && tableInfo.getChildTableId()!=0) {
				childBusiness = getDynamicBusinessObject(tableInfo.getChildTableId());
				if (childBusiness!=null) {
					childParentFieldName = childBusiness.getForeignFieldName(tableId);
					for (CxsCustomFieldInfo childField : childBusiness.tableInfo.getFields()) {
						// Exactly one flagged link field is required. A second flagged field
						// resets the choice and ends the scan, so two or more disable child
						// generation.
						if (childField.getCreateLOT()>0 && DataType.FILE.equals(childField.getDataTypeAPP())) {
							if (childLOTField!=null) {
								childLOTField = null;
								break;
							}
							childLOTField = childField;
						}
					}
					if (childLOTField!=null) {
						childLOTBusiness = getDynamicBusinessObject(childLOTField.getForeignObject());
					}
				}
			}
			
			List<CxuDynamicTableInfo> foreignList = foreignBusiness.getList(null, foreignFilter);
			for (CxuDynamicTableInfo foreignInfo : foreignList) {
				CxuDynamicTableInfo newInfo = getInitValues(initialValues, true);
				newInfo.set(foreignFieldName, foreignInfo.getId());
				evaluateFormulaForChangedFields(newInfo, changedFields);
				if (childLOTField!=null && childLOTBusiness!=null) {
					// Criteria are reloaded from JSON for every new row, because the loop below
					// overwrites them with row-specific values.
					CxfCriteriaBuilder foreignChildLOTFilter = CxfCriteriaBuilder.loadFromJSON(childLOTField.getForeignCriteria());
					for (CxfCriteriaInfo criteriaInfo : foreignChildLOTFilter.get()) {
						if (criteriaInfo.isValueAString()) {
							String strValue = (String)criteriaInfo.getSQLValue();
							// A string criterion "${P:link.x}" or "${PROPERTY:link.x}", where link
							// is the child's field pointing to this table, is replaced by this
							// row's value of x. The value is typed by x's descriptor: string,
							// integer, double, or otherwise its text. Unknown properties and null
							// values leave the criterion unchanged.
							if (strValue.startsWith("${") && strValue.endsWith("}")) {
								strValue = strValue.substring(2, strValue.length() - 1);
								if (strValue.startsWith("PROPERTY:")) {
									strValue = strValue.substring("PROPERTY:".length());
								} else if (strValue.startsWith("P:")) {
									strValue = strValue.substring("P:".length());
								}
								if (strValue.startsWith(childParentFieldName + ".")) {
									String propertyName = strValue.substring(childParentFieldName.length() + 1);
									XMLTableField fieldDesc = getFieldDesc(propertyName);
									if (fieldDesc!=null) {
										Object realValue = doGetBeanProperty(newInfo, propertyName);
										if (realValue!=null) {
											if (fieldDesc.getType().equals(CxfCustomTableUtils.getDataTypeAsXML(DataType.STRING.asInt()))) {
												criteriaInfo.initFrom(new CxfCriteriaInfo(criteriaInfo.getFieldName(), criteriaInfo.getOperator(), (String)realValue));
											} else if (fieldDesc.getType().equals(CxfCustomTableUtils.getDataTypeAsXML(DataType.INTEGER.asInt()))) {
												criteriaInfo.initFrom(new CxfCriteriaInfo(criteriaInfo.getFieldName(), criteriaInfo.getOperator(), Integer.valueOf(((Number)realValue).intValue())));
											} else if (fieldDesc.getType().equals(CxfCustomTableUtils.getDataTypeAsXML(DataType.DOUBLE.asInt()))) {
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
					
					List<CxuDynamicTableInfo> foreignChildLOTList = childLOTBusiness.getList(foreignChildLOTFilter);
					for (CxuDynamicTableInfo foreignChildLOTInfo : foreignChildLOTList) {
						// Child rows are not saved here; only the link and its dependent formulas
						// are set.
						CxuDynamicTableInfo newChildInfo = childBusiness.doCreateNewObject();
						newChildInfo.set(childLOTField.getNameAPP(), foreignChildLOTInfo.getId());
						childBusiness.evaluateFormulaForChangedFields(newChildInfo, childLOTField.getNameAPP());
						newInfo.addChild(newChildInfo);
					}
				}
				result.add(newInfo);
			}
		} catch (Exception ex) {
			logger.error("[createLOTForClient] " + ex.getMessage());
			throw convertToCxfException(ex);
		} finally {
			clearWorkProgress(progressId);
		}	
		return result;
	}

	@Override
	public String getEmail(Object objInfo) throws CxfException {
		for (ICustomFieldInfo field : tableInfo.getCustomFields()) {
			if ("email".equals(field.getVisualComponent())) {
				return (String)doGetBeanProperty(objInfo, field.getNameAPP());
			}
		}
		return null;
	}

}
