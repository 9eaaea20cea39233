/*
 * Serves the rows of one user-defined table to SmartGWT widgets, with one shared instance per
 * table id. Its field list, attribute names and copy rules all come from a table description,
 * which a non-clone instance fetches asynchronously when it is built. Attribute names are the
 * table's action prefix plus "_" plus the field's bare name. Records and DynamicTableInfo objects
 * are converted in both directions, and child rows go through the child table's own instance. Most
 * server calls add a "tableId" parameter, and formula recalculation sends the current values to
 * the service and writes the returned values back.
 */
package com.dorvedex.chronolist.client.business;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxfDSUtils;
import com.jalreria.framework.client.business.CxfValidatorsDS;
import com.jalreria.framework.client.calendrier.CalendarUserInfo;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXDataSourceDateField;
import com.jalreria.framework.client.forms.CXDataSourceDateTimeField;
import com.jalreria.framework.client.forms.CXDataSourceDoubleField;
import com.jalreria.framework.client.forms.CXDataSourceEmailField;
import com.jalreria.framework.client.forms.CXDataSourceHttpField;
import com.jalreria.framework.client.forms.CXDataSourcePasswordField;
import com.jalreria.framework.client.forms.CXDataSourceTextField;
import com.jalreria.framework.client.forms.CXDateItem;
import com.jalreria.framework.client.forms.CXSearchComboBoxItem;
import com.jalreria.framework.client.forms.CXValuesManager;
import com.jalreria.framework.client.gwtrpc.CxfAsyncCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSCallback;
import com.jalreria.framework.client.gwtrpc.CxfDSRequest;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.gwtrpc.IGenericCallback;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.gwtrpc.IMapStringStringCallback;
import com.jalreria.framework.client.gwtrpc.IRecordArrayCallback;
import com.jalreria.framework.client.gwtrpc.IStringCallback;
import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.CxfHashMap;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.jalreria.framework.shared.CxfSharedUtils.DataType;
import com.jalreria.framework.shared.info.CxsImportInfo;
import com.jalreria.framework.shared.info.CxuDynamicValue;
import com.jalreria.framework.shared.info.CxuImportResultInfo;
import com.jalreria.framework.shared.info.interfaces.ICustomFieldInfo;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.fields.DataSourceBooleanField;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.data.fields.DataSourceTextField;
import com.smartgwt.client.types.FieldType;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.smartgwt.client.widgets.form.validator.RegExpValidator;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.dorvedex.chronolist.shared.info.CdsTableFieldInfo;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;
import com.dorvedex.chronolist.shared.info.DynamicTableInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DynamicTableDS extends
		CxfGenericGwtRpcDataSource<DynamicTableInfo, DynamicTableServiceAsync> {

	/**
	 * Lazily filled by getInstance with one shared instance per table id. traceInstances only
	 * gains an entry once a description with tracing enabled has been fetched.
	 */
	private static Map<Integer, DynamicTableDS> instances = new HashMap<Integer, DynamicTableDS>();
	private static Map<Integer, DynamicTableTraceDS> traceInstances = new HashMap<Integer, DynamicTableTraceDS>();
	/**
	 * Set from the table's action name: with action "PER", DYN_FIELDS_PREFIX is "PER_", DYN_ID is
	 * "PER_id" and DYN_CHILD_LIST is "PER_child_list". They stay null on a shared instance until
	 * its description fetch returns.
	 */
	private String DYN_FIELDS_PREFIX;
	private String DYN_ID;
	private String DYN_CHILD_LIST;
	/**
	 * Cached by getImportDS: either this instance or a clone that also carries the fields of
	 * linked foreign tables.
	 */
	private DynamicTableDS importDS;

	/**
	 * Filled in place by copyValues when the description arrives, or by initFrom for a clone, so
	 * the reference never changes.
	 */
	private final CdsTableInfo tableDescInfo = new CdsTableInfo();

	/**
	 * A new instance starts its description fetch in the constructor, so the instance returned
	 * here may not have fields or prefixes yet.
	 */
	public synchronized static DynamicTableDS getInstance(Integer tableId) {
		if (!instances.containsKey(tableId)) {
			instances.put(tableId, new DynamicTableDS(tableId, false));
		}
		return instances.get(tableId);
	}

	/**
	 * Returns null for a table whose description has not arrived yet or has tracing disabled.
	 */
	public synchronized static DynamicTableTraceDS getTraceInstance(
			Integer tableId) {
		return traceInstances.get(tableId);
	}

	/**
	 * Destroys the trace data source before the main one and drops both from their caches, so a
	 * later getInstance builds a fresh instance.
	 */
	public static void removeDS(Integer tableId) {
		if (traceInstances.containsKey(tableId)) {
			DynamicTableTraceDS traceInstance = traceInstances.get(tableId);
			traceInstances.remove(tableId);
			traceInstance.destroy();
		}
		if (instances.containsKey(tableId)) {
			DynamicTableDS instance = instances.get(tableId);
			instances.remove(tableId);
			instance.destroy();
		}
	}

	/**
	 * The fresh instance made by getInstance fetches the description again, which picks up changes
	 * to the table definition.
	 */
	public static void resetDS(Integer tableId) {
		removeDS(tableId);
		getInstance(tableId);
	}

	/**
	 * A clone gets a generated positive id appended to its data source ID, so it does not clash
	 * with the shared instance's "DynamicTableDS_<id>".
	 */
	protected DynamicTableDS(Integer tableId, boolean cloneIt) {
		super("DynamicTableDS_" + tableId
				+ (cloneIt ? "_" + CxfClientUtils.generatePositiveId() : ""));
		if (!cloneIt) {
			final CdsTableDS cdsTableDS = CdsTableDS.getInstance();
			// Fetches the description by id with detail, which brings the field list that
			// createAllFields and the copy methods walk.
			cdsTableDS.fetchData(CdsTableDS.getInstance().getFindByIdCriteria(
					tableId), new CxfDSCallback() {
				@Override
				protected void doOnReturnData(Record[] result) {
					// Only the first returned record is copied into the description.
					cdsTableDS.copyValues(result[0], getTableDescInfo());
					DYN_FIELDS_PREFIX = CxfSharedUtils
							.getAction(tableDescInfo) + "_";
					DYN_ID = DYN_FIELDS_PREFIX + "id";
					DYN_CHILD_LIST = DYN_FIELDS_PREFIX + "child_list";
					// Fields are built only after the prefixes above are set, because
					// createAllFields names every attribute from DYN_FIELDS_PREFIX and DYN_ID.
					setTableFields(createAllFields());
					// The inherited prefix holds the action without the underscore, as
					// getFieldForProperty and getFilterDS expect.
					prefix = CxfSharedUtils.getAction(tableDescInfo);
					if (CxfSharedUtils.isTraceItInAPP(tableDescInfo)) {
						traceInstances.put(tableId,
								new DynamicTableTraceDS(tableDescInfo));
					}
					// Registers the table's translated title under its action name, so title
					// lookups by object name resolve.
					CxfTraductClient.addMessage(getCxObjectName(),
							getCxObjectTitle());
					CxfTraductClient.addMessage(
							CxfSharedUtils.getAction(tableDescInfo),
							getCxObjectTitle());
				}
			}, new CxfDSRequest().addGetDetail());
		} else {
			// A clone does not fetch anything; getImportDS supplies its fields and description
			// after construction.
			DYN_FIELDS_PREFIX = CxfSharedUtils.getAction(tableId) + "_";
			prefix = CxfSharedUtils.getAction(tableId);
			DYN_ID = DYN_FIELDS_PREFIX + "id";
			DYN_CHILD_LIST = DYN_FIELDS_PREFIX + "child_list";
			tableDescInfo.setId(tableId);
		}
	}

	public Integer getTableDescId() {
		return tableDescInfo.getId();
	}

	public String getFieldPrefix() {
		return DYN_FIELDS_PREFIX;
	}

	public String getFieldChildList() {
		return DYN_CHILD_LIST;
	}

	/**
	 * Turns a prefixed attribute key into "tableName.field". With "PER_surname" and this table's
	 * own prefix "PER", the result is the table's nomAPP + ".surname". A foreign prefix is
	 * resolved through its data source factory, and the key comes back unchanged when no dynamic
	 * table data source is found for it.
	 */
	public String getCxFieldTitleKey(String key) {
		// key = ex PER_surname
		// from key get the prefix
		String prefix = CxfSharedUtils.getPrefixForField(key);
		if (prefix == null) {
			return null;
		}
		if (prefix.indexOf("$") != -1) {
			prefix = prefix.substring(key.lastIndexOf("$") + 1);
		}
		String tableName = tableDescInfo.getNomAPP();
		if (!prefix.equalsIgnoreCase(getPrefix())) {
			String foreignObjectName = CxfSharedUtils
					.getObjectNameForPrefix(prefix);
			if (foreignObjectName == null) {
				return key;
			}
			IDSFactory dsFactory = CxfDSUtils.getDSFactory(foreignObjectName);
			if (dsFactory == null) {
				return key;
			}
			CxfGwtRpcDataSource foreignDS = dsFactory.getDS();
			if (foreignDS instanceof DynamicTableDS) {
				tableName = ((DynamicTableDS) foreignDS).getTableDescInfo()
						.getNomAPP();
			} else if (foreignDS instanceof DynamicTableDSClient) {
				tableName = ((DynamicTableDSClient) foreignDS)
						.getTableDescInfo().getNomAPP();
			} else {
				return key;
			}
		}
		// Drops only the text up to the first underscore, so "PER_first_name" keeps "first_name".
		return tableName + "."
				+ key.substring(key.indexOf('_') + 1);
	}

	@Override
	public void getInitValues(Record initFrom, boolean duplicate,
			Map<String, String> params, IMapCallback ivCallback) {
		// A null source is replaced by an empty record, so the superclass always has a record to
		// start from.
		if (initFrom == null) {
			initFrom = getNewRecordInstance();
		}
		super.getInitValues(initFrom, duplicate, params, ivCallback);
	}

	@Override
	protected void executeFetch(String requestId, DSRequest request,
			DSResponse response) {
		// Each fetch carries the table id for the generic service. The caller's params are added
		// afterwards, so a "tableId" the caller passes replaces this one.
		Map<String, String> params = new HashMap<String, String>();
		params.put("tableId", tableDescInfo.getId() + "");
		if (request.getAttribute("params") != null) {
			params.putAll(request.getAttributeAsMap("params"));
		}
		request.setAttribute("params", params);
		super.executeFetch(requestId, request, response);
	}

	/**
	 * Builds a hidden integer primary key first, then one field per description field in
	 * description order, named prefix plus field name.
	 */
	public List<DataSourceField> createAllFields() {
		List<DataSourceField> result = new ArrayList<DataSourceField>();
		DataSourceIntegerField idField = new DataSourceIntegerField(DYN_ID);
		idField.setPrimaryKey(true);
		idField.setHidden(true);
		result.add(idField);
		for (CdsTableFieldInfo fieldInfo : getTableDescInfo().getFields()) {
			String attrName = DYN_FIELDS_PREFIX + fieldInfo.getNameAPP();
			DataSourceField field;
			if (DataType.STRING.equals(fieldInfo.getDataTypeAPP())) {
				// The visual component chooses the string field type; any other component gives a
				// text field that is uppercased when the flag equals UPPERCASE_TRUE.
				if (fieldInfo.getVisualComponent().equals("email")) {
					field = new CXDataSourceEmailField(attrName);
				} else if (fieldInfo.getVisualComponent().equals("http")) {
					field = new CXDataSourceHttpField(attrName);
				} else if (fieldInfo.getVisualComponent().equals("password")) {
					field = new CXDataSourcePasswordField(attrName);
				} else {
					field = new CXDataSourceTextField(attrName,
							fieldInfo.getUppercase() == CdsTableFieldInfo.UPPERCASE_TRUE);
				}

				// The validator JSON is parsed into records. An entry with id 3 and a value turns
				// a list such as "A, B" into the value map {A=A, B=B} with trimmed entries. An
				// entry with id 100 becomes a regular expression wrapped in ^ and $, so the whole
				// value must match.
				if (fieldInfo.getValidator() != null) {
					CxfValidatorsDS cxfValidatorsDS = new CxfValidatorsDS();
					cxfValidatorsDS.setJSONValidators(fieldInfo.getValidator());
					for (Record rec : cxfValidatorsDS.getCacheData()) {
						if (rec.getAttributeAsInt("id").intValue() == 3
								&& rec.getAttribute("value") != null) {
							String[] values = rec.getAttribute("value").split(
									",");
							if (values.length > 0) {
								LinkedHashMap<String, String> mapValues = new LinkedHashMap<String, String>();
								for (int index = 0; index < values.length; index++) {
									mapValues.put(values[index].trim(),
											values[index].trim());
								}
								field.setValueMap(mapValues);
							}
						} else if (rec.getAttributeAsInt("id").intValue() == 100
								&& rec.getAttribute("value") != null) {
							// reg exp validator
							RegExpValidator validator = new RegExpValidator();
							validator
									.setExpression("^"
											+ rec.getAttribute("value") + "$");
							field.setValidators(validator);
						}
					}
				}

			} else if (DataType.INTEGER.equals(fieldInfo.getDataTypeAPP())) {
				// A checkbox integer is shown as a boolean field; the copy methods convert it to 1
				// or 0 and back.
				if (fieldInfo.getVisualComponent().equals("checkbox")) {
					field = new DataSourceBooleanField(attrName);
				} else {
					field = new DataSourceIntegerField(attrName);
					if (fieldInfo.getValidator() != null) {
						// Other integer fields take a value map from the validator when it yields
						// one.
						LinkedHashMap<String, String> mapValues = CxfValidatorsDS
								.getValuesAsMap(fieldInfo.getValidator());
						if (mapValues != null) {
							field.setValueMap(mapValues);
						}
					}
				}
			} else if (DataType.DOUBLE.equals(fieldInfo.getDataTypeAPP())) {
				field = new CXDataSourceDoubleField(attrName);
				// The displayed number is padded to the description's decimal count.
				field.setDecimalPad(fieldInfo.getDecimals());
			} else if (DataType.DATETIME.equals(fieldInfo.getDataTypeAPP())) {
				field = new CXDataSourceDateTimeField(attrName);
			} else if (DataType.DATE.equals(fieldInfo.getDataTypeAPP())) {
				field = new CXDataSourceDateField(attrName);
			} else if (DataType.FILE.equals(fieldInfo.getDataTypeAPP())) {
				// A FILE field holds an integer that points into its foreign table; getFilterDS
				// and getImportDS look that table up through getForeignObject.
				field = new DataSourceIntegerField(attrName);
			} else if (DataType.IMAGE.equals(fieldInfo.getDataTypeAPP())) {
				field = new DataSourceTextField(attrName);
			} else {
				field = new DataSourceTextField(attrName);
			}
			// A field shown neither in entry nor in search is hidden. Only visible fields can be
			// required, and a field with a formula is never marked required.
			if (fieldInfo.getViewInSaisie().intValue() == 0
					&& fieldInfo.getViewInSearch().intValue() == 0) {
				field.setHidden(true);
			} else {
				if (fieldInfo.getRequired().intValue() == 1
						&& fieldInfo.getFormula() == null) {
					field.setRequired(true);
				}
			}
			result.add(field);
		}

		return result;
	}

	/*
	 * copy the id from the given Record to the given DynamicTableInfo object
	 */

	@Override
	public void copyTableMini(Record from, DynamicTableInfo to) {
		// Copies only the id; a record without an id leaves the target's id as it was.
		if (from == null || to == null) {
			return;
		}
		if (from.getAttributeAsString(DYN_ID) != null) {
			to.setId(from.getAttributeAsInt(DYN_ID));
		}
	}

	@Override
	public void copyTableOnly(Record from, DynamicTableInfo to) {
		if (from == null || to == null) {
			return;
		}
		if (from.getAttributeAsString(DYN_ID) != null) {
			to.setId(from.getAttributeAsInt(DYN_ID));
		}
		// Record attributes are prefixed, but the info object is keyed by the bare field name.
		// String and unrecognised types are copied even when null. Other types are skipped when
		// null, so the target keeps its earlier value.
		for (CdsTableFieldInfo fieldInfo : getTableDescInfo().getFields()) {
			String attrName = DYN_FIELDS_PREFIX + fieldInfo.getNameAPP();
			if (DataType.STRING.equals(fieldInfo.getDataTypeAPP())) {
				to.set(fieldInfo.getNameAPP(), from.getAttributeAsString(attrName));
			} else if (DataType.INTEGER.equals(fieldInfo.getDataTypeAPP())) {
				if (from.getAttributeAsString(attrName) != null) {
					if (fieldInfo.getVisualComponent().equals("checkbox")) {
						to.set(fieldInfo.getNameAPP(),
								from.getAttributeAsBoolean(attrName) ? 1 : 0);
					} else {
						// A non-checkbox integer is parsed from the attribute text, so a
						// non-numeric value throws NumberFormatException.
						to.set(fieldInfo.getNameAPP(),
								Integer.valueOf(from.getAttribute(attrName)));
					}
				}
			} else if (DataType.DOUBLE.equals(fieldInfo.getDataTypeAPP())) {
				if (from.getAttributeAsString(attrName) != null) {
					to.set(fieldInfo.getNameAPP(),
							from.getAttributeAsDouble(attrName));
				}
			} else if (DataType.DATETIME.equals(fieldInfo.getDataTypeAPP())) {
				if (from.getAttributeAsString(attrName) != null) {
					// Dates pass through the inherited validateDateTime or validateDate before
					// they are stored.
					to.set(fieldInfo.getNameAPP(),
							validateDateTime(from.getAttributeAsDate(attrName)));
				}
			} else if (DataType.DATE.equals(fieldInfo.getDataTypeAPP())) {
				if (from.getAttributeAsString(attrName) != null) {
					to.set(fieldInfo.getNameAPP(),
							validateDate(from.getAttributeAsDate(attrName)));
				}
			} else if (DataType.FILE.equals(fieldInfo.getDataTypeAPP())) {
				if (from.getAttributeAsString(attrName) != null) {
					to.set(fieldInfo.getNameAPP(),
							from.getAttributeAsInt(attrName));
				}
			} else {
				to.set(fieldInfo.getNameAPP(), from.getAttributeAsString(attrName));
			}
		}
	}

	@Override
	public void copyTableDetail(Record from, DynamicTableInfo to) {
		if (from == null || to == null) {
			return;
		}
		// Parent fields are copied first. Child rows are added only when the record carries a
		// child list.
		copyTableOnly(from, to);
		if (from.getAttribute(DYN_CHILD_LIST) == null) {
			return;
		}
		Record[] arrLignes = from.getAttributeAsRecordArray(DYN_CHILD_LIST);
		for (int i = 0; i < arrLignes.length; i++) {
			DynamicTableInfo ligne = new DynamicTableInfo();
			// Each child row is tagged with the child table id and converted by the child table's
			// shared instance, which must already have its description to know its own prefix.
			ligne.setTableDescId(tableDescInfo.getChildTableId());
            DynamicTableDS.getInstance(tableDescInfo.getChildTableId())
                    .copyValues(arrLignes[i], ligne);
			to.addChild(ligne);
		}
	}

	@Override
	public void copyTableMini(DynamicTableInfo from, Record to) {
		if (from == null || to == null) {
			return;
		}
		to.setAttribute(DYN_ID,
				from.getId());
	}

	/**
	 * Every described field is written, including null values. A checkbox value is read as an
	 * Integer: 1 gives true, and null or any other number gives false.
	 */
	@Override
	public void copyTableOnly(DynamicTableInfo from, Record to) {
		if (from == null || to == null) {
			return;
		}
		to.setAttribute(DYN_ID,
				from.getId());
		for (CdsTableFieldInfo fieldInfo : getTableDescInfo().getFields()) {
			String attrName = DYN_FIELDS_PREFIX + fieldInfo.getNameAPP();
			Object value = from.get(fieldInfo.getNameAPP());
			if ("checkbox".equals(fieldInfo.getVisualComponent())) {
				to.setAttribute(attrName,
						(value != null ? ((Integer) value).intValue() == 1
								: false));
			} else {
				to.setAttribute(attrName, value);
			}

		}
	}

	@Override
	public void copyTableDetail(DynamicTableInfo from, Record to) {
		if (from == null || to == null) {
			return;
		}
		copyTableOnly(from, to);

		// With no children, the record gets no child list attribute at all rather than an empty
		// array.
		if (from.getChildsList() == null || from.getChildsList().size() <= 0) {
			return;
		}
		// Each child row goes into a new ListGridRecord, converted by the child table's shared
		// instance.
		Record[] arrLignes = new Record[from.getChildsList().size()];
		int i = 0;
		for (DynamicTableInfo ligne : from.getChildsList()) {
			arrLignes[i] = new ListGridRecord();
			DynamicTableDS.getInstance(tableDescInfo.getChildTableId())
					.copyValues(ligne, arrLignes[i]);
			i++;
		}
		to.setAttribute(DYN_CHILD_LIST, arrLignes);
	}

	@Override
	public DynamicTableInfo getNewDataObjectInstance() {
		// New objects carry this table's id, so the service can tell which table they belong to.
		return new DynamicTableInfo(getTableDescInfo().getId());
	}

	@Override
	public DynamicTableServiceAsync getServiceAsync() {
		// A new service proxy is created on each call.
		return (DynamicTableServiceAsync) GWT
				.create(DynamicTableService.class);
	}

	@Override
	public String getCxObjectName() {
		return CxfSharedUtils.getAction(this.getTableDescInfo());
	}

	@Override
	public String getCxObjectTitle() {
		return CxfTraductClient.getString(getTableDescInfo().getNomAPP());
	}

	@Override
	public String getCxPKAttribute() {
		return this.DYN_ID;
	}

	public String getCxTitleAttribute() {
		return this.DYN_FIELDS_PREFIX
				+ this.tableDescInfo.getTitleField();
	}

	/**
	 * Joins the description's comma-separated search fields with the prefix: "name,city" gives
	 * "PER_name,PER_city".
	 */
	public String getCxRechAttribute() {
		StringBuilder sb = new StringBuilder();
		String[] rechFields = this.tableDescInfo.getRechField()
				.split(",");
		for (String rechField : rechFields) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(this.DYN_FIELDS_PREFIX + rechField);
		}
		return sb.toString();
	}

	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}

	public CdsTableInfo getTableDescInfo() {
		return tableDescInfo;
	}

	/**
	 * Strips the prefix from the triggering field, so "PER_total" is sent as "total", along with
	 * the current form values as an info object. Each returned value is written back under its
	 * prefixed name, cast by its declared type; other types are not written. The callback gets the
	 * bare names of the returned fields.
	 */
	public void recalculateFormulas(ValuesManager vm, String fieldName,
			final Map<String, Object> oldValues,
			final IGenericCallback<Set<String>> changedFieldsCallback) {
		String property = fieldName;
		if (property != null && property.startsWith(DYN_FIELDS_PREFIX)) {
			property = property.substring(DYN_FIELDS_PREFIX.length());
		}
		Record record = new Record(vm.getValues());
		DynamicTableInfo objectFromRecord = getObjectFromRecord(record);
		getServiceAsync().recalculateFormulas(objectFromRecord, property,
				new CxfAsyncCallback<Map<String, CxuDynamicValue>>(false) {
					@Override
					protected void doOnSuccess(
							Map<String, CxuDynamicValue> result) {
						// Records the triggering field's value and each returned field's value
						// after the update in the caller's map.
						oldValues.put(fieldName, vm.getValue(fieldName));
						for (String property : result.keySet()) {
							CxuDynamicValue dynamicValue = result.get(property);
							String attrName = DYN_FIELDS_PREFIX + property;
							if (DataType.STRING.equals(dynamicValue.getType())) {
								vm.setValue(attrName,
										(String) dynamicValue.getValue());
							} else if (DataType.INTEGER.equals(dynamicValue
									.getType())) {
								vm.setValue(attrName,
										((Integer) dynamicValue.getValue()).intValue());
							} else if (DataType.DOUBLE.equals(dynamicValue
									.getType())) {
								vm.setValue(attrName,
										((Double) dynamicValue.getValue()).doubleValue());
							} else if (DataType.DATE.equals(dynamicValue
									.getType())) {
								vm.setValue(attrName,
										(Date) dynamicValue.getValue());
							}
							oldValues.put(attrName, vm.getValue(attrName));
						}
						if (changedFieldsCallback != null) {
							changedFieldsCallback.execute(result.keySet());
						}
					}
				});
	}

	/**
	 * Same exchange as the form version, but writes the returned values into the given record and
	 * runs the callback once every value is set.
	 */
	public void recalculateFormulas(final Record record, String fieldName,
			final IVoidCallback callback) {
		String property = fieldName;
		if (property != null && property.startsWith(DYN_FIELDS_PREFIX)) {
			property = property.substring(DYN_FIELDS_PREFIX.length());
		}
		DynamicTableInfo objectFromRecord = getObjectFromRecord(record);
		getServiceAsync().recalculateFormulas(objectFromRecord, property,
				new CxfAsyncCallback<Map<String, CxuDynamicValue>>(false) {
					@Override
					protected void doOnSuccess(
							Map<String, CxuDynamicValue> result) {
						for (String property : result.keySet()) {
							CxuDynamicValue dynamicValue = result.get(property);
							String fieldName = DYN_FIELDS_PREFIX + property;
							if (DataType.STRING.equals(dynamicValue.getType())) {
								record.setAttribute(fieldName,
										(String) dynamicValue.getValue());
							} else if (DataType.INTEGER.equals(dynamicValue
									.getType())) {
								record.setAttribute(fieldName,
										(Integer) dynamicValue.getValue());
							} else if (DataType.DOUBLE.equals(dynamicValue
									.getType())) {
								record.setAttribute(fieldName,
										(Double) dynamicValue.getValue());
							} else if (DataType.DATE.equals(dynamicValue
									.getType())) {
								record.setAttribute(fieldName,
										(Date) dynamicValue.getValue());
							}
						}
						if (callback != null) {
							callback.execute();
						}
					}
				});
	}

	/**
	 * Sends the form's values and the caller's formulas, and hands the service's result map
	 * unchanged to the callback, which must not be null.
	 */
	public void evaluateCustomFormulas(CXValuesManager vm,
			Map<String, String> formulas, final IMapStringStringCallback iMapCallback) {
		Record record = new Record(vm.getValues());
		DynamicTableInfo objectFromRecord = getObjectFromRecord(record);
		getServiceAsync().evaluateCustomFormulas(objectFromRecord, formulas,
				new CxfAsyncCallback<Map<String, String>>() {
					@Override
					protected void doOnSuccess(Map<String, String> result) {
						iMapCallback.execute(result);
					}
				});
	}

	/**
	 * The service returns the parent with its children recomputed. The result is copied into a
	 * fresh record, including the child list, and the parent fields are pushed back into the form.
	 * The callback receives only the child records, and a null result ends the call without it.
	 */
	public void recalculateChildFormulasWithParent(final CXValuesManager theVm,
			final IRecordArrayCallback callback) {
		Record record = new Record(theVm.getValues());
		DynamicTableInfo objectFromRecord = getObjectFromRecord(record);
		getServiceAsync().evaluateChildFormulasWithParent(objectFromRecord,
				new CxfAsyncCallback<DynamicTableInfo>() {
					@Override
					protected void doOnSuccess(DynamicTableInfo result) {
						if (result == null) {
							return;
						}
						Record resultRecord = new Record();

						copyTableDetail(result, resultRecord);
						copyTableOnly(resultRecord, theVm);
						if (callback != null) {
							callback.execute(resultRecord
									.getAttributeAsRecordArray(DYN_CHILD_LIST));
						}
					}
				});
	}

	@Override
	public void addToPanier(Map<String, String> params, Criteria criteria,
			IVoidCallback callback) {
		// The table id is put first and the caller's params are added after it, matching the other
		// server calls below.
		super.addToPanier(new CxfHashMap().add("tableId",
				tableDescInfo.getId() + "").addAll(params), criteria,
				callback);
	}

	@Override
	public void importFile(String tempFileName, CxsImportInfo importInfo,
			Map<String, Object> initialValues,
			AsyncCallback<CxuImportResultInfo> callback) {
		// The caller's initialValues are passed on; the table id goes with the info object that
		// getNewDataObjectInstance makes from them.
		Map<String, Object> initValues = new HashMap<String, Object>();
		if (initialValues != null) {
			initValues.putAll(initialValues);
		}
		super.importFile(tempFileName, importInfo, initValues, callback);
	}

	@Override
	public void importJSON(String tempFileName, Map<String, String> params,
			AsyncCallback<CxuImportResultInfo> callback) {
		super.importJSON(tempFileName, new CxfHashMap().add("tableId",
				tableDescInfo.getId() + "").addAll(params), callback);
	}

	@Override
	public void exportList(String format, List<String> exportFields,
			List<CxfCriteriaInfo> filter, String sortBy,
			Map<String, String> params, IStringCallback callback) {
		super.exportList(format, exportFields, filter, sortBy,
				new CxfHashMap().add("tableId",
						tableDescInfo.getId() + "").addAll(params),
				callback);
	}

	@Override
	public void exportToFile(Integer exportId, List<CxfCriteriaInfo> filter,
			String sortBy, Map<String, String> params, IStringCallback callback) {
		super.exportToFile(exportId, filter, sortBy, new CxfHashMap().add(
				"tableId", tableDescInfo.getId() + "").addAll(params),
				callback);
	}

	@Override
	public void exportToJSON(List<CxfCriteriaInfo> filter, String sortBy,
			Map<String, String> params, IStringCallback callback) {
		super.exportToJSON(filter, sortBy, new CxfHashMap().add("tableId",
				tableDescInfo.getId() + "").addAll(params), callback);
	}

	@Override
	public void removeLOT(Map<String, String> params, Record[] records) {
		super.removeLOT(new CxfHashMap().add("tableId",
				tableDescInfo.getId() + "").addAll(params), records);
	}

	/**
	 * Built once. A table without FILE fields imports through this instance. Otherwise a clone
	 * gets this table's fields plus, for each FILE field, the foreign table's fields added under
	 * "f" + field id + "$", so field id 12 gives "f12$".
	 */
	public CxfGwtRpcDataSource getImportDS() {
		if (importDS == null) {
			boolean hasLinkedFile = false;
			for (CdsTableFieldInfo fieldInfo : getTableDescInfo().getFields()) {
				if (DataType.FILE.equals(fieldInfo.getDataTypeAPP())) {
					hasLinkedFile = true;
					break;
				}
			}
			if (!hasLinkedFile) {
				importDS = this;
			} else {
				// The clone constructor fetches nothing, so its fields and description are copied
				// here from this instance.
				importDS = new DynamicTableDS(getTableDescId(), true);
				importDS.setTableFields(createAllFields());
				importDS.getTableDescInfo().initFrom(getTableDescInfo());
				for (CdsTableFieldInfo fieldInfo : getTableDescInfo()
						.getFields()) {
					if (DataType.FILE.equals(fieldInfo.getDataTypeAPP())) {
						Integer foreignTableId = fieldInfo.getForeignObject();

						DynamicTableDS foreignDS = DynamicTableDS
								.getInstance(foreignTableId);
						importDS.addCXFields(foreignDS.createAllFields(), 2,
								"f" + fieldInfo.getId() + "$",
								fieldInfo.getNameAPP());
					}
				}
			}
		}
		return importDS;

	}

	/**
	 * Built once from the current fields, so it only reflects them after the description has
	 * arrived. Each field is cloned from its JavaScript object and then adjusted for filtering.
	 * Dates get a 100-wide date item, and text or integer fields with a value map get a combo box.
	 * Hidden integers are rebuilt with only a name and title.
	 */
	public DataSource getFilterDS() {
		if (filterDS == null) {
			filterDS = new DataSource("FILTER" + getID());
			DataSourceField[] fields = getFields();
			for (DataSourceField dsField : fields) {
				DataSourceField newDSField = new DataSourceField(JSOHelper.cloneObject(dsField.getJsObj()));
				if (dsField.getType() == FieldType.DATE) {
					newDSField = new CXDataSourceDateField(dsField.getName());
					newDSField.setTitle(dsField.getTitle());
					CXDateItem editorType = new CXDateItem();
					editorType.setWidth(100);
					newDSField.setEditorProperties(editorType);
				} else if (dsField.getType() == FieldType.TEXT) {
					// check if field has valuemap
					if (dsField.getValueMap() != null
							&& dsField.getValueMap().size() > 0) {
						// use combobox
						CXComboBoxItem editorType = new CXComboBoxItem();
						editorType.setWidth(150);
						newDSField.setEditorProperties(editorType);
					}
				} else if (dsField.getType() == FieldType.INTEGER) {
					if (dsField.getHidden()) {
						newDSField = new DataSourceIntegerField(
								dsField.getName(), dsField.getTitle());
					} else if (dsField.getValueMap() != null
							&& dsField.getValueMap().size() > 0) {
						// use combobox
						CXComboBoxItem editorType = new CXComboBoxItem();
						editorType.setWidth(150);
						newDSField.setEditorProperties(editorType);
					} else {
						// Finds the description entry for this integer field. A FILE field becomes
						// a search combo over its foreign table that allows only an equality test.
						for (CdsTableFieldInfo fieldInfo : getTableDescInfo()
								.getFields()) {
							String attrName = DYN_FIELDS_PREFIX
									+ fieldInfo.getNameAPP();
							if (!attrName.equals(dsField.getName())) {
								continue;
							}
							if (DataType.FILE.equals(fieldInfo.getDataTypeAPP())) {
								Integer foreignTableId = fieldInfo.getForeignObject();

								DynamicTableDS foreignDS = DynamicTableDS
										.getInstance(foreignTableId);
								newDSField = new DataSourceIntegerField(
										dsField.getName(), dsField.getTitle());
								CXSearchComboBoxItem editorType = new CXSearchComboBoxItem(
										this, foreignDS, false);
								editorType.setWidth(200);
								editorType.setAddUnknownValues(true);
								newDSField.setEditorProperties(editorType);
								newDSField
										.setValidOperators(OperatorId.EQUALS);
							}
							// Stops at the matching entry whether or not it was a FILE field.
							break;
						}
					}
				}
				// Each filter title shows the field's title with its bare name: "PER_name" with
				// prefix "PER" gives "Name (name)". Names without the prefix are shown whole.
				StringBuilder sbTitle = new StringBuilder();
				sbTitle.append(this.getCxFieldTitle(dsField.getName()));
				sbTitle.append(" (");
				if (dsField.getName().startsWith(prefix)) {
					sbTitle.append(dsField.getName().substring(
							prefix.length() + 1));
				} else {
					sbTitle.append(dsField.getName());
				}
				sbTitle.append(")");
				newDSField.setTitle(sbTitle.toString());
				filterDS.addField(newDSField);
			}
		}
		return filterDS;
	}

	/**
	 * "name" resolves to this table's "PER_name". "client.name" looks up the field "client" in the
	 * description, then returns the field "name" prefixed by the client table's own prefix from
	 * that table's data source. A field without a foreign object gives null.
	 */
	protected DataSourceField getFieldForProperty(String property) {
		// check if property has the pattern
		// xxx.xxx
		if (property.indexOf('.') == -1) {
			return getField(getPrefix() + "_" + property);
		} else {
			// it's child property
			// property is prefix of field and property
			// prefix should be a field
			String foreignField = property.substring(0, property.indexOf('.'));
			ICustomFieldInfo fieldInfo = CxfSharedUtils.getField(this.getTableDescInfo(), foreignField);
			if (fieldInfo != null && fieldInfo.getForeignObject() != null) {
				DynamicTableDS foreignDS = DynamicTableDS.getInstance(fieldInfo.getForeignObject());
				if (foreignDS != null) {
					String fieldName = foreignDS.getPrefix()
							+ "_"
							+ property
									.substring(property.indexOf('.') + 1);
					return foreignDS.getField(fieldName);
				}else{
					return null;
				}
			}else{
				return null;
			}
		}
	}

	protected void doProcessResponseAfterFetch(DSRequest request,
			DSResponse response, Record[] responseData) {
		// get params
		// users : contain info about users to be displayed in calendar
		// stored as userid=color,userid=color
		// cvMapUserId : fieldname that represent userid
		// cvMapStatut : fieldname that represent status
		// calendarStyle is a record attribute which allows to change the
		// rendering of record in calendar (for instance calendarClosed)
		try {
			// Calendar styling only runs when the fetch carried params with all three of users,
			// cvMapStatut and cvMapUserId.
			if (request.getAttribute("params") == null) {
				return;
			}
			Map<String, String> params = request.getAttributeAsMap("params");
			if (params.containsKey("users") && params.containsKey("cvMapStatut") && params.containsKey("cvMapUserId")) {
					Map<String, CalendarUserInfo> usersMap = new LinkedHashMap<String, CalendarUserInfo>();
					String users = params.get("users");
					if (users != null) {
						// "5=red,7=blue" maps user 5 and user 7 to CalendarUserInfo objects built
						// from the text after "=".
						String[] arrUsers = users.split(",");
						for (String user : arrUsers) {
							String[] arrUserInfo = user.split("=");
							CalendarUserInfo newInfo = new CalendarUserInfo(
									arrUserInfo[1]);
							usersMap.put(arrUserInfo[0], newInfo);
						}
					}
					String statutField = params.get("cvMapStatut");
					String userIdField = params.get("cvMapUserId");
					// A record with a non-zero status gets "calendarClosed". Otherwise a user
					// found in the map with a colour gets "calendar" + colour, and everyone else
					// gets no style.
					for (Record taskRecord : responseData) {
						if (taskRecord.getAttribute(statutField) != null
								&& taskRecord.getAttributeAsInt(statutField)
										.intValue() != 0) {
							taskRecord.setAttribute("calendarStyle",
									"calendarClosed");
						} else {
							String taskUserId = taskRecord
									.getAttribute(userIdField);
							if (taskUserId != null
									&& usersMap.containsKey(taskUserId)) {
								CalendarUserInfo userInfo = usersMap
										.get(taskUserId);
								if (userInfo.color != null) {
									taskRecord.setAttribute(
											"calendarStyle",
											"calendar"
													+ userInfo.color);
								}
							}
						}
					}
				}
		} catch (Exception e) {
			// Any exception, such as a users entry without "=", stops the styling silently, and
			// records already styled keep their style.
			return;
		}
	}
}
