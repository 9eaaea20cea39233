/*
 * Provides a client-side data source for user-defined dynamic tables: one instance per table id
 * holds fields built from the table description, and each field name is the object name plus an
 * underscore. Records and CxuDynamicTableInfo objects are copied both ways, with checkbox integers
 * becoming booleans and child rows nested under a child-list attribute. Fetches, imports, exports
 * and batch calls to the RPC service all carry the table id in their params. Formula recalculation
 * sends the current values to the service and writes the returned values back into a form or
 * record. Static maps cache instances and optional trace data sources, and the Factory and
 * removeDS/resetDS calls discard them.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXDataSourceDateField;
import com.jalreria.framework.client.forms.CXDateItem;
import com.jalreria.framework.client.forms.CXSearchComboBoxItem;
import com.jalreria.framework.client.forms.CXValuesManager;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.gwtrpc.IGenericCallback;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.gwtrpc.IRecordArrayCallback;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfHashMap;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.info.CxsImportInfo;
import com.jalreria.framework.shared.info.CxuDynamicTableInfo;
import com.jalreria.framework.shared.info.CxuDynamicValue;
import com.jalreria.framework.shared.info.CxuImportResultInfo;
import com.jalreria.framework.shared.info.CxuTableDescInfo;
import com.jalreria.framework.shared.info.CxuTableFieldDescInfo;
import com.jalreria.framework.shared.info.interfaces.ICustomFieldInfo;
import com.google.gwt.core.client.GWT;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.types.FieldType;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CxuDynamicTableDS extends CxfGenericGwtRpcDataSource<CxuDynamicTableInfo, CxuDynamicTableServiceAsync> {

	/**
	 * Cache of one data source per table id, filled lazily by getInstance and emptied by removeDS
	 * or Factory.resetDS.
	 */
	private static Map<Integer, CxuDynamicTableDS> instanceMap = new HashMap<Integer, CxuDynamicTableDS>();
	/**
	 * Filled only by the constructor, and only for tables whose description enables tracing.
	 */
	private static Map<Integer, CxuDynamicTableTraceDS> traceInstanceMap = new HashMap<Integer, CxuDynamicTableTraceDS>();

	/**
	 * Set once in the constructor from the object name; every dynamic field name and the id and
	 * child-list names start with it.
	 */
	private String DYN_FIELDS_PREFIX;
	private String DYN_ID;
	private String DYN_CHILD_LIST;
	private final Integer tableId;
	private CxuDynamicTableDS importDS;

	/**
	 * Creates on the first request for a table id and returns the cached instance afterwards, so
	 * callers share one data source per table.
	 */
	public static CxuDynamicTableDS getInstance(Integer tableId) {
		if (!instanceMap.containsKey(tableId)) {
			instanceMap.put(tableId, new CxuDynamicTableDS(CxfSharedUtils.getAction(tableId) + "DS", tableId));
		}
		return instanceMap.get(tableId);
	}

	/**
	 * Returns null when the table has no tracing or its data source has not been built yet.
	 */
	public synchronized static CxuDynamicTableTraceDS getTraceInstance(Integer tableId) {
		return traceInstanceMap.get(tableId);
	}

	/**
	 * Drops the trace instance first, then the main one; each entry leaves its map before destroy
	 * is called, so nothing can fetch an instance while it is being destroyed.
	 */
	public static void removeDS(Integer tableId) {
		if (traceInstanceMap.containsKey(tableId)) {
			CxuDynamicTableTraceDS traceInstance = traceInstanceMap.get(tableId);
			traceInstanceMap.remove(tableId);
			traceInstance.destroy();
		}
		if (instanceMap.containsKey(tableId)) {
			CxuDynamicTableDS ds = instanceMap.get(tableId);
			instanceMap.remove(tableId);
			ds.destroy();
		}
	}

	/**
	 * Removing first makes getInstance build a new instance instead of returning the cached one.
	 */
	public static void resetDS(Integer tableId) {
		removeDS(tableId);
		getInstance(tableId);
	}

	/**
	 * Expects a JSON array of objects with string keys "d" and "s"; for example
	 * [{"d":"a","s":"b"}] yields a map from a to b. Null input returns null at once.
	 */
	public static Map<String, String> getForeignMapping(String foreignMapping) {
		if (foreignMapping == null)
			return null;
		CxfHashMap result = new CxfHashMap();
		// A malformed string, a missing key or a non-string value throws inside the loop; the
		// catch swallows it and keeps any pairs read before the failure.
		try {
			JSONValue jsonValue = JSONParser.parseLenient(foreignMapping);
			JSONArray array = jsonValue.isArray();
			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					JSONObject jsonMapping = array.get(i).isObject();
					String destFieldName = jsonMapping.get("d").isString().stringValue();
					String sourceFieldName = jsonMapping.get("s").isString().stringValue();
					result.add(destFieldName, sourceFieldName);
				}
			}
		} catch (Exception e) {
			// Just do nothing. Wrong JSON mapping
		}
		// An empty result is reported as null, the same as null input.
		if (result.size() == 0) return null;
		return result;
	}

	/**
	 * Order matters: tableId must be set before getCxObjectName is called, and the three names
	 * must be set before generateAllFields uses them; for an object name X they are X_, X_id and
	 * X_child_list.
	 */
	protected CxuDynamicTableDS(String id, Integer tableId) {
		super(id);
		this.tableId = tableId;
		DYN_FIELDS_PREFIX = getCxObjectName() + "_";
		DYN_ID = DYN_FIELDS_PREFIX + "id";
		DYN_CHILD_LIST = DYN_FIELDS_PREFIX + "child_list";
		setTableFields(generateAllFields());

		// Each construction for a tracing table puts a new trace instance in the map, replacing
		// any earlier one for the same id.
		if (CxfSharedUtils.isTraceItInAPP(getTableDesc())) {
			traceInstanceMap.put(tableId, new CxuDynamicTableTraceDS(getTableDesc(), tableId));
		}
	}

	public Integer getTableDescId() {
		return tableId;
	}

	public String getFieldPrefix() {
		return DYN_FIELDS_PREFIX;
	}

	public String getFieldChildList() {
		return DYN_CHILD_LIST;
	}

	@Override
	public String getCxFieldTitleKey(String fieldName) {
		// On recherche le préfixe du champ (fxxx devient m_tier par exemple)
		String prefix = CxfSharedUtils.getPrefixForField(fieldName);
		// Fields without a known prefix have no title key.
		if (prefix == null)
			return null;
		// Si le préfixe contient le caractère $, on ne garde que la partie après le $
		if (prefix.indexOf("$") != -1)
			prefix = prefix.substring(fieldName.lastIndexOf("$") + 1);
		// Result is the table name plus the field name after its first underscore; for a field
		// abc_name in table Client this gives Client.name.
		String tableName = getTableDesc().getTableName();
		// Si le préfixe n'est pas celui de cette table, on prend le nom de la table
		// étrangère
		if (!prefix.equalsIgnoreCase(getPrefix())) {
			String foreignObjectName = CxfSharedUtils.getObjectNameForPrefix(prefix);
			if (foreignObjectName == null)
				return fieldName;
			IDSFactory dsFactory = CxfDSUtils.getDSFactory(foreignObjectName);
			if (dsFactory == null)
				return fieldName;
			CxfGwtRpcDataSource foreignDS = dsFactory.getDS();
			if (foreignDS instanceof CxuDynamicTableDS)
				tableName = ((CxuDynamicTableDS) foreignDS).getTableDesc().getTableName();
			else if (foreignDS instanceof CxuDynamicTableDSClient)
				tableName = ((CxuDynamicTableDSClient) foreignDS).getTableDesc().getTableName();
			else
				return fieldName;
		}
		return tableName + "." + fieldName.substring(fieldName.indexOf('_') + 1);
	}

	@Override
	public void getInitValues(Record initFrom, boolean duplicate, Map<String, String> params, IMapCallback ivCallback) {
		// Without a source record, a fresh empty ListGridRecord is passed on, so the superclass
		// always receives a record.
		if (initFrom == null)
			initFrom = this.getNewRecordInstance();
		super.getInitValues(initFrom, duplicate, params, ivCallback);
	}

	@Override
	protected void executeFetch(String transactionId, DSRequest request, DSResponse response) {
		// Adds the table id to the request params so the shared service knows which table to read;
		// for table 12 it sends "12".
		Map<String,String> params = new HashMap<>();
		params.put("tableId", tableId + "");
		if (request.getAttribute("params")!=null){
			// Caller params are merged after the id, so a caller-supplied "tableId" replaces it.
			params.putAll(request.getAttributeAsMap("params"));
		}
		request.setAttribute("params",params);
		super.executeFetch(transactionId, request, response);
	}

	/**
	 * Builds the field list in table-column order with the hidden integer primary key first; when
	 * there is no table description only the key field is returned.
	 */
	public List<DataSourceField> generateAllFields() {
		String objName = CxfSharedUtils.getAction(tableId);
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap(objName);

		DataSourceIntegerField idField = new DataSourceIntegerField(DYN_ID);
		idField.setPrimaryKey(true);
		idField.setHidden(true);
		generatedFieldsMap.put(DYN_ID, idField);

		List<DataSourceField> fields = new ArrayList<DataSourceField>();
		fields.add(idField);

		// On collecte les fields dans l'ordre des colonnes de la table
		if (getTableDesc() != null) {
			for (CxuTableFieldDescInfo fieldDescInfo : getTableDesc().getFields()) {
				// Generated fields are looked up by their prefixed name, so each column name must
				// match a key produced by generateAllFieldsMap.
				String fieldId = DYN_FIELDS_PREFIX + fieldDescInfo.getName();
				fields.add(generatedFieldsMap.get(fieldId));
			}
			return fields;
		} else
			return fields;
	}

	@Override
	public void copyTableMini(Record from, CxuDynamicTableInfo to) {
		if (from == null || to == null)
			return;
		// The id is read only when present, so new records keep the info object's own id.
		if (from.getAttributeAsString(DYN_ID) != null)
			to.setId(from.getAttributeAsInt(DYN_ID));
	}

	@Override
	public void copyTableOnly(Record from, CxuDynamicTableInfo to) {
		if (from == null || to == null)
			return;

		if (from.getAttributeAsString(DYN_ID) != null)
			to.setId(from.getAttributeAsInt(DYN_ID));
		// Record attributes carry the prefix while the info object uses bare column names, so each
		// column is read as X_name and written as name.
		for (CxuTableFieldDescInfo fieldInfo : getTableDesc().getFields()) {
			String attrName = DYN_FIELDS_PREFIX + fieldInfo.getName();
			if (CxfSharedUtils.DataType.STRING.equals(fieldInfo.getType())) {
				to.set(fieldInfo.getName(), from.getAttributeAsString(attrName));
			} else if (CxfSharedUtils.DataType.INTEGER.equals(fieldInfo.getType())) {
				if (from.getAttributeAsString(attrName) != null) {
					// Checkbox integers arrive as booleans and are stored as 1 or 0; if the
					// attribute is not a boolean, it is parsed as an integer string instead.
					if (fieldInfo.getVisualComponent().equals("checkbox")) {
						try {
							to.set(fieldInfo.getName(), (from.getAttributeAsBoolean(attrName) ? 1 : 0));
						} catch (Exception e) {
							to.set(fieldInfo.getName(), Integer.valueOf(from.getAttribute(attrName)));
						}
					} else
						to.set(fieldInfo.getName(), Integer.valueOf(from.getAttribute(attrName)));
				}
			} else if (CxfSharedUtils.DataType.DOUBLE.equals(fieldInfo.getType())) {
				if (from.getAttributeAsString(attrName) != null)
					to.set(fieldInfo.getName(), from.getAttributeAsDouble(attrName));
			} else if (CxfSharedUtils.DataType.DATETIME.equals(fieldInfo.getType())) {
				if (from.getAttributeAsString(attrName) != null)
					to.set(fieldInfo.getName(), validateDateTime(from.getAttributeAsDate(attrName)));
			} else if (CxfSharedUtils.DataType.DATE.equals(fieldInfo.getType())) {
				if (from.getAttributeAsString(attrName) != null) {
					to.set(fieldInfo.getName(), validateDate(from.getAttributeAsDate(attrName)));
				}
			} else if (CxfSharedUtils.DataType.FILE.equals(fieldInfo.getType())) {
				if (from.getAttributeAsString(attrName) != null) {
					// File columns hold the integer id of the linked row.
					to.set(fieldInfo.getName(), from.getAttributeAsInt(attrName));
				}
			} else if (CxfSharedUtils.DataType.IMAGE.equals(fieldInfo.getType())) {
				to.set(fieldInfo.getName(), from.getAttributeAsString(attrName));
			} else
				to.set(fieldInfo.getName(), from.getAttributeAsString(attrName));
		}
	}

	@Override
	public void copyTableDetail(Record from, CxuDynamicTableInfo to) {
		if (from == null || to == null)
			return;

		copyTableOnly(from, to);
		// Child rows are copied with the child table's data source, so their field names use the
		// child's prefix, not this one.
		if (from.getAttribute(DYN_CHILD_LIST) != null) {
			CxuDynamicTableDS childDS = getInstance(getTableDesc().getChildTableId());
			Record[] arrLignes = from.getAttributeAsRecordArray(DYN_CHILD_LIST);
			for (int i = 0; i < arrLignes.length; i++) {
				CxuDynamicTableInfo ligne = new CxuDynamicTableInfo();
				// Each child info is tagged with the child table id before its values are copied.
				ligne.setTableDescId(childDS.getTableDescId());
				childDS.copyValues(arrLignes[i], ligne);
				to.addChild(ligne);
			}
		}
	}

	@Override
	public void copyTableMini(CxuDynamicTableInfo from, Record to) {
		if (from == null || to == null)
			return;
		// Copies the id even when it is null.
		to.setAttribute(DYN_ID, from.getId());
	}

	@Override
	public void copyTableOnly(CxuDynamicTableInfo from, Record to) {
		if (from == null || to == null)
			return;

		to.setAttribute(DYN_ID, from.getId());
		for (CxuTableFieldDescInfo fieldInfo : getTableDesc().getFields()) {
			String attrName = DYN_FIELDS_PREFIX + fieldInfo.getName();
			Object value = from.get(fieldInfo.getName());
			// Checkbox values must be Integer (or null) here because of the cast; they become
			// booleans for the form widgets.
			if ("checkbox".equals(fieldInfo.getVisualComponent())) {
				to.setAttribute(attrName, toBoolean((Integer)value));
			} else 
				to.setAttribute(attrName, value);
		}
	}

	@Override
	public void copyTableDetail(CxuDynamicTableInfo from, Record to) {
		if (from == null || to == null)
			return;
		copyTableOnly(from, to);
		// The child-list attribute is set only when there are children, so an empty or null list
		// leaves it absent on the record.
		if ((from.getChildsList() != null) && (from.getChildsList().size() > 0)) {
			Record[] arrLignes = new Record[from.getChildsList().size()];
			int i = 0;
			for (CxuDynamicTableInfo ligne : from.getChildsList()) {
				arrLignes[i] = new ListGridRecord();
				// The child data source is looked up again for each row; getInstance returns the
				// same cached instance each time.
				getInstance(getTableDesc().getChildTableId()).copyValues(ligne, arrLignes[i]);
				i++;
			}
			to.setAttribute(DYN_CHILD_LIST, arrLignes);
		}
	}

	@Override
	public CxuDynamicTableInfo getNewDataObjectInstance() {
		// New objects carry this table id so the service can tell which table they belong to.
		return new CxuDynamicTableInfo(tableId);
	}

	@Override
	public CxuDynamicTableServiceAsync getServiceAsync() {
		return GWT.create(CxuDynamicTableService.class);
	}

	@Override
	public String getCxObjectName() {
		return CxfSharedUtils.getAction(tableId);
	}

	@Override
	public String getCxObjectTitle() {
		return CxfTraductClient.getString(getTableDesc().getTableName());
	}

	@Override
	public String getCxPKAttribute() {
		return DYN_ID;
	}

	@Override
	public String getCxTitleAttribute() {
		// The table description stores the bare title column name, so the prefix is added here.
		return DYN_FIELDS_PREFIX + getTableDesc().getTitleField();
	}

	@Override
	public String getCxRechAttribute() {
		// Turns the comma-separated search columns into prefixed names; "a,b" with prefix X_ gives
		// "X_a,X_b".
		StringBuilder sb = new StringBuilder();
		for (String rechField : getTableDesc().getRechField().split(",")) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(DYN_FIELDS_PREFIX).append(rechField);
		}
		return sb.toString();
	}

	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}

	/**
	 * Sends the form's current values to the service with the changed column, then writes every
	 * recomputed value back into the form.
	 */
	public void recalculateFormulas(final ValuesManager vm, String fieldName, final Map<String, Object> oldValues,
			final IGenericCallback<Set<String>> changedFieldsCallback) {
		String property = fieldName;
		// The service works with bare column names, so the prefix is stripped; a name without the
		// prefix or a null name passes unchanged.
		if (property != null && property.startsWith(DYN_FIELDS_PREFIX))
			property = property.substring(DYN_FIELDS_PREFIX.length());
		Record record = new Record(vm.getValues());
		CxuDynamicTableInfo objectFromRecord = getObjectFromRecord(record);

		getServiceAsync().recalculateFormulas(objectFromRecord, property, new CxfAsyncCallback<Map<String, CxuDynamicValue>>(false) {

			@Override
			protected void doOnSuccess(Map<String, CxuDynamicValue> result) {
				// Records the triggering field's current value, then each recomputed field's new
				// value, in oldValues.
				oldValues.put(fieldName, vm.getValue(fieldName));
				for (String property : result.keySet()) {
					CxuDynamicValue dynamicValue = result.get(property);
					String attrName = DYN_FIELDS_PREFIX + property;
					// Only string, integer, double and date results are written to the form;
					// values of other types are skipped but still recorded in oldValues from the
					// form's unchanged value.
					if (CxfSharedUtils.DataType.STRING.equals(dynamicValue.getType())) {
						vm.setValue(attrName, (String) dynamicValue.getValue());
					} else if (CxfSharedUtils.DataType.INTEGER.equals(dynamicValue.getType())) {
						vm.setValue(attrName, ((Integer) dynamicValue.getValue()).intValue());
					} else if (CxfSharedUtils.DataType.DOUBLE.equals(dynamicValue.getType())) {
						vm.setValue(attrName, ((Double) dynamicValue.getValue()).doubleValue());
					} else if (CxfSharedUtils.DataType.DATE.equals(dynamicValue.getType())) {
						vm.setValue(attrName, (Date) dynamicValue.getValue());
					}
					oldValues.put(attrName, vm.getValue(attrName));
				}
				// The callback receives bare column names as the service returned them, not
				// prefixed field names.
				if (changedFieldsCallback != null)
					changedFieldsCallback.execute(result.keySet());
			}
		});
	}

	/**
	 * Same round trip as the form variant, but updates a plain record in place and passes the raw
	 * result map to the callback.
	 */
	public void recalculateFormulas(final Record record, String fieldName, final IGenericCallback<Map<String, CxuDynamicValue>> callback) {
		String property = fieldName;
		if (property != null && property.startsWith(DYN_FIELDS_PREFIX))
			property = property.substring(DYN_FIELDS_PREFIX.length());
		CxuDynamicTableInfo objectFromRecord = getObjectFromRecord(record);

		getServiceAsync().recalculateFormulas(objectFromRecord, property, new CxfAsyncCallback<Map<String, CxuDynamicValue>>(false) {

			@Override
			protected void doOnSuccess(Map<String, CxuDynamicValue> result) {
				for (String property : result.keySet()) {
					CxuDynamicValue dynamicValue = result.get(property);
					String fieldName = DYN_FIELDS_PREFIX + property;
					if (CxfSharedUtils.DataType.STRING.equals(dynamicValue.getType())) {
						record.setAttribute(fieldName, (String) dynamicValue.getValue());
					} else if (CxfSharedUtils.DataType.INTEGER.equals(dynamicValue.getType())) {
						record.setAttribute(fieldName, (Integer) dynamicValue.getValue());
					} else if (CxfSharedUtils.DataType.DOUBLE.equals(dynamicValue.getType())) {
						record.setAttribute(fieldName, (Double) dynamicValue.getValue());
					} else if (CxfSharedUtils.DataType.DATE.equals(dynamicValue.getType())) {
						record.setAttribute(fieldName, (Date) dynamicValue.getValue());
					}
				}
				if (callback != null)
					callback.execute(result);
			}
		});

	}

	/**
	 * Asks the service to recompute child-row formulas with the parent's values, then copies the
	 * returned parent values into the values manager.
	 */
	public void recalculateChildFormulasWithParent(final CXValuesManager theVm, final IRecordArrayCallback callback) {
		Record record = new Record(theVm.getValues());
		CxuDynamicTableInfo objectFromRecord = getObjectFromRecord(record);

		getServiceAsync().evaluateChildFormulasWithParent(objectFromRecord, new CxfAsyncCallback<CxuDynamicTableInfo>() {
			@Override
			protected void doOnSuccess(CxuDynamicTableInfo result) {
				// A null result leaves the form untouched and the callback is not called.
				if (result == null)
					return;
				Record resultRecord = new Record();
				// Converting the result to a record first puts the recomputed child rows under the
				// child-list attribute, which is then passed to the callback.
				copyTableDetail(result, resultRecord);
				copyTableOnly(resultRecord, theVm);
				if (callback != null)
					callback.execute(resultRecord.getAttributeAsRecordArray(DYN_CHILD_LIST));
			}
		});
	}

	@Override
	public void addToPanier(Map<String, String> params, Criteria criteria, IVoidCallback callback) {
		// Like the other server-bound calls below, the table id is put in the params first and the
		// caller's params are added after it.
		super.addToPanier(new CxfHashMap().add("tableId", tableId+"").addAll(params), criteria, callback);
	}

	@Override
	public void importFile(String tempFileName, CxsImportInfo importInfo, Map<String, Object> initialValues,
			AsyncCallback<CxuImportResultInfo> callback) {
		// Copying into a new map means a null argument reaches the superclass as an empty map, and
		// the caller's map is not passed on.
		Map<String, Object> initValues = new HashMap<String, Object>();
		if (initialValues != null)
			initValues.putAll(initialValues);
		super.importFile(tempFileName, importInfo, initValues, callback);
	}

	@Override
	public void importJSON(String tempFileName, Map<String, String> params, AsyncCallback<CxuImportResultInfo> callback) {
		super.importJSON(tempFileName, new CxfHashMap().add("tableId", tableId+"").addAll(params), callback);

	}

	@Override
	public void exportList(String format, List<String> exportFields, List<CxfCriteriaInfo> filter, String sortBy,
			Map<String, String> params, IStringCallback callback) {
		super.exportList(format, exportFields, filter, sortBy, new CxfHashMap().add("tableId", tableId+"").addAll(params), callback);
	}

	@Override
	public void exportToFile(Integer exportId, List<CxfCriteriaInfo> filter, String sortBy, Map<String, String> params,
			IStringCallback callback) {
		super.exportToFile(exportId, filter, sortBy, new CxfHashMap().add("tableId", tableId+"").addAll(params), callback);

	}

	@Override
	public void exportToJSON(List<CxfCriteriaInfo> filter, String sortBy, Map<String,String> params, IStringCallback callback) {
		super.exportToJSON(filter, sortBy, new CxfHashMap().add("tableId", tableId+"").addAll(params), callback);

	}

	@Override
	public void removeLOT(Map<String, String> params, Record[] records) {
		super.removeLOT(new CxfHashMap().add("tableId", tableId+"").addAll(params), records);

	}

	/**
	 * Built once and cached; tables without file columns import through this data source itself.
	 */
	@Override
	public CxfGwtRpcDataSource getImportDS() {
		if (importDS == null){
			boolean hasLinkedFile = false;
			for (CxuTableFieldDescInfo fieldInfo : getTableDesc().getFields()) {
				if (CxfSharedUtils.DataType.FILE.equals(fieldInfo.getType())) {
					hasLinkedFile = true;
					break;
				} 
			}
			if (!hasLinkedFile) importDS = this;
			else {
				// Tables with file columns get a separate data source whose id ends in "DSImport";
				// building it also reruns the constructor's trace registration for the same table
				// id.
				importDS = new CxuDynamicTableDS(CxfSharedUtils.getAction(tableId)+"DSImport",getTableDescId());
				  
				for (CxuTableFieldDescInfo fieldInfo : getTableDesc().getFields()) {
					if (CxfSharedUtils.DataType.FILE.equals(fieldInfo.getType())) {
						Integer foreignTableId = fieldInfo.getForeignObject();
						CxuDynamicTableDS foreignDS = getInstance(foreignTableId);
						// Adds the linked table's fields under a generated prefix of the form
						// f<positive id>$, tied to the file column's name, so the linked row's
						// values can be imported with the main row.
						importDS.addCXFields(foreignDS.generateAllFields(), 2, "f"+CxfClientUtils.generatePositiveId()+"$", fieldInfo.getName());
					} 
				}
			}
		}
		return importDS;
	}
	
	@Override
	public DataSource getFilterDS() {
		if (getTableDesc() == null)
			return null;
		// Built on the first call and cached in filterDS; each field starts as a copy of this data
		// source's field so later edits do not touch the original.
		if (filterDS == null) {
			filterDS = new DataSource("FILTER" + getID());
			for (DataSourceField dsField : this.getFields()) {
				DataSourceField newDSField = new DataSourceField(JSOHelper.cloneObject(dsField.getJsObj()));
				// Date fields get the framework date field and a 100-wide date item in place of
				// the copy.
				if (dsField.getType() == FieldType.DATE) {
					newDSField = new CXDataSourceDateField(dsField.getName());
					newDSField.setTitle(dsField.getTitle());
					CXDateItem editorType = new CXDateItem();
					editorType.setWidth(100);
					newDSField.setEditorProperties(editorType);
				} else if (dsField.getType() == FieldType.TEXT) {
					if (dsField.getValueMap() != null && dsField.getValueMap().size() > 0) {
						CXComboBoxItem editorType = new CXComboBoxItem();
						editorType.setWidth(150);
						newDSField.setEditorProperties(editorType);
					}
				} else if (dsField.getType() == FieldType.INTEGER) {
					// Hidden integers such as the primary key become plain integer fields,
					// dropping the copied properties.
					if (dsField.getHidden()){
						newDSField = new DataSourceIntegerField(dsField.getName(), dsField.getTitle());
					} else if (dsField.getValueMap() != null && dsField.getValueMap().size() > 0) { //Value map
						CXComboBoxItem editorType = new CXComboBoxItem();
						editorType.setWidth(150);
						newDSField.setEditorProperties(editorType);
					} else {//Champ file linké
						for (CxuTableFieldDescInfo fieldInfo : this.getTableDesc().getFields()) {
							String attrName = DYN_FIELDS_PREFIX + fieldInfo.getName();
							if (attrName.equals(dsField.getName())) {
								if (CxfSharedUtils.DataType.FILE.equals(fieldInfo.getType())) {
									Integer foreignTableId = fieldInfo.getForeignObject();
									CxuDynamicTableDS foreignDS = getInstance(foreignTableId);
									newDSField = new DataSourceIntegerField(dsField.getName(), dsField.getTitle());
									CXSearchComboBoxItem editorType = new CXSearchComboBoxItem(this, foreignDS, false);
									editorType.setWidth(200);
									editorType.setAddUnknownValues(true);
									newDSField.setEditorProperties(editorType);
									newDSField.setValidOperators(OperatorId.EQUALS);
								} 
								break;
							}
						}
					}
				} 
				// Titles read as "Label (suffix)": when the field name starts with prefix, the
				// part after prefix and one separator character is shown, otherwise the full name.
				StringBuilder sbTitle = new StringBuilder();
				sbTitle.append(getCxFieldTitle(dsField.getName()));
				sbTitle.append(" (");
				if (dsField.getName().startsWith(prefix))
					sbTitle.append(dsField.getName().substring(prefix.length() + 1));
				else
					sbTitle.append(dsField.getName());
				sbTitle.append(")");
				newDSField.setTitle(sbTitle.toString());
				filterDS.addField(newDSField);
			}
		}
		return filterDS;
	}

	/**
	 * Finds columns in other tables that point to this table, keyed by "objectName.column" with a
	 * translated "Table.Column" label.
	 */
	public Map<String,String> getAllForeignFieldDesc(){
		Integer childTableId = getTableDesc().getChildTableId();
		Map<String,String> result = new HashMap<>();
		for (String foreignObjName : getAllTableDescNames()) {
			CxuTableDescInfo tableDescInfo = getDbTableDesc(foreignObjName);
			// This table's own child table is skipped, so its link back to the parent is not
			// listed.
			if (childTableId != null && childTableId.equals(tableDescInfo.getId())) continue;
			for (CxuTableFieldDescInfo fieldDescInfo : tableDescInfo.getFields()) {
				if (fieldDescInfo.getForeignObject() != null && fieldDescInfo.getForeignObject().equals(tableId)){
					result.put(foreignObjName+"."+fieldDescInfo.getName(), CxfTraductClient.getString(tableDescInfo.getTableName())+"."+CxfTraductClient.getString(tableDescInfo.getTableName()+"."+ fieldDescInfo.getName()));
				}
			}
		}
		return result;
	}

	@Override
	protected DataSourceField getFieldForProperty(String property) {
		// A bare property maps to this table's field; a dotted one such as link.name follows the
		// link column's foreign table and returns that table's name field.
		if (property.indexOf('.') == -1) {
			return getField(getPrefix() + "_" + property);
		} else {
			String foreignField = property.substring(0, property.indexOf('.'));
			ICustomFieldInfo fieldInfo = CxfSharedUtils.getField(getTableDesc(), foreignField);
			// Returns null when the part before the first dot is not a known column or does not
			// point to another table.
			if (fieldInfo == null || fieldInfo.getForeignObject() == null)
				return null;
			CxuDynamicTableDS foreignDS = getInstance(fieldInfo.getForeignObject());
			if (foreignDS == null)
				return null;
			String fieldName = foreignDS.getPrefix() + "_" + property.substring(property.indexOf('.') + 1);
			return foreignDS.getField(fieldName);
		}
	}

	/**
	 * Hands out the shared cached instance for a table id, creating it on demand, and can discard
	 * it so the next request rebuilds it.
	 */
	public static class Factory implements IDSFactory {

		private final Integer tableId;

		public Factory(Integer tableId) {
			this.tableId = tableId;
		}

		@Override
		public void resetDS() {
			// Does nothing when no instance is cached; unlike removeDS it leaves any trace
			// instance in its map.
			CxuDynamicTableDS ds = instanceMap.get(tableId);
			if (ds == null)
				return;
			ds.destroy();
			instanceMap.remove(tableId);
		}

		@Override
		public CxfGwtRpcDataSource getDS() {
			return getInstance(tableId);
		}

	}

}
