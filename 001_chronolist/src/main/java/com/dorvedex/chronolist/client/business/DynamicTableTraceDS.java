/*
 * Serves a GWT RPC data source over the trace records of one dynamic table, whose layout comes
 * from the CdsTableInfo given to the constructor. The constructor derives every attribute name
 * from the table's nomAPP plus an underscore and then builds the field list, so createAllFields,
 * the copy methods and the title and search helpers all share that prefix. Only fields with
 * traceItAPP equal to 1 appear, each followed by a boolean companion whose name ends in TCH. The
 * copy methods map between prefixed Record attributes and unprefixed DynamicTableInfo keys. Fetch
 * and remove requests carry the table id and an executeOnTrace flag.
 */
package com.dorvedex.chronolist.client.business;

import com.jalreria.framework.client.forms.CXDataSourceDateField;
import com.jalreria.framework.client.forms.CXDataSourceDateTimeField;
import com.jalreria.framework.client.forms.CXDataSourceDoubleField;
import com.jalreria.framework.client.forms.CXDataSourceEmailField;
import com.jalreria.framework.client.forms.CXDataSourceHttpField;
import com.jalreria.framework.client.forms.CXDataSourceIntegerField;
import com.jalreria.framework.client.forms.CXDataSourceTextField;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.fields.DataSourceBooleanField;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.data.fields.DataSourceTextField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.dorvedex.chronolist.shared.info.CdsTableFieldInfo;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;
import com.dorvedex.chronolist.shared.info.DynamicTableInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data source over the trace records of a dynamic table
 */
public class DynamicTableTraceDS extends CxfGenericGwtRpcDataSource<DynamicTableInfo, DynamicTableServiceAsync> {

	/**
	 * The table's nomAPP followed by an underscore, for example "order_" for nomAPP "order". Every
	 * Record attribute of this data source starts with it.
	 */
	private String DYN_FIELDS_PREFIX;

	private String DYN_ID;

	/**
	 * Record names of the system columns. Stripping the prefix gives the DynamicTableInfo key, so
	 * "order_parentId" maps to "parentId".
	 */
	public String DYN_PARENT_ID;

	public String DYN_CREATED_BY;

	public String DYN_CREATED_BY_ID;

	public String DYN_CREATED_DATE;

	

	/**
	 * The constructor replaces this default with its argument, and all getters read the
	 * replacement.
	 */
	private CdsTableInfo tableDescInfo = new CdsTableInfo();

	/**
	 * The data source id embeds the table id, so each table gets its own id.
	 */
	protected DynamicTableTraceDS(CdsTableInfo tableDescInfo) {
		super("DynamicTableTraceDS_" + tableDescInfo.getId());
		this.tableDescInfo = tableDescInfo;

		// These names must be set before createAllFields runs, because field construction reads
		// them.
		DYN_FIELDS_PREFIX = tableDescInfo.getNomAPP() + "_";
		DYN_ID = DYN_FIELDS_PREFIX + "id";

		DYN_PARENT_ID = DYN_FIELDS_PREFIX + "parentId";

		DYN_CREATED_BY = DYN_FIELDS_PREFIX + "createdBy";
		DYN_CREATED_BY_ID = DYN_FIELDS_PREFIX + "createdById";
		DYN_CREATED_DATE = DYN_FIELDS_PREFIX + "createdDate";

		createAllFields();

		this.prefix = tableDescInfo.getNomAPP();
	}

	public Integer getTableDescId() {
		return tableDescInfo.getId();
	}

	public String getFieldPrefix() {
		return DYN_FIELDS_PREFIX;
	}

	/**
	 * Strips the prefix from a Record attribute and qualifies the rest with the table's nomDB. For
	 * example, nomDB "orders" and "order_amount" give "orders.amount". fieldName must be at least
	 * as long as the prefix, or substring throws.
	 */
	public String getCxFieldTitleKey(String fieldName) {
		return tableDescInfo.getNomDB() + "." + fieldName.substring(DYN_FIELDS_PREFIX.length());
	}

	@Override
	public void getInitValues(Record initFrom, boolean duplicate, Map<String, String> params, IMapCallback ivCallback) {
		// A null source record is replaced by an empty ListGridRecord, so the parent always
		// receives a record.
		if (initFrom == null) {
			initFrom = getNewRecordInstance();
		}
		super.getInitValues(initFrom, duplicate, params, ivCallback);
	}

	@Override
	protected void executeFetch(String requestId, DSRequest request, DSResponse response) {
		// The table id and the executeOnTrace flag go to the server as params. Params already on
		// the request are merged afterwards, so a key the caller supplies with the same name
		// overrides these defaults.
		Map<String, String> params = new HashMap<String, String>();
		params.put("tableId", tableDescInfo.getId() + "");
		params.put("executeOnTrace", Boolean.TRUE.toString());
		if (request.getAttribute("params") != null) {
			params.putAll(request.getAttributeAsMap("params"));
		}

		// The merged map replaces the request's params attribute before the generic fetch runs.
		request.setAttribute("params", params);
		super.executeFetch(requestId, request, response);
	}

	@Override
	protected void executeRemove(String requestId, DSRequest request, DSResponse response) {
		// Uses the same params as executeFetch, so removal addresses this table's trace records.
		Map<String, String> params = new HashMap<String, String>();
		params.put("tableId", tableDescInfo.getId() + "");
		params.put("executeOnTrace", Boolean.TRUE.toString());
		if (request.getAttribute("params") != null) {
			params.putAll(request.getAttributeAsMap("params"));
		}

		request.setAttribute("params", params);
		super.executeRemove(requestId, request, response);
	}

	public void createAllFields() {

		List<DataSourceField> result = new ArrayList<DataSourceField>();

		// The id field comes first and is a hidden primary key.
		DataSourceIntegerField idField = new DataSourceIntegerField(DYN_ID);
		idField.setPrimaryKey(true);
		idField.setHidden(true);
		result.add(idField);

		// Fields keep the order of getFields, and a field is skipped unless traceItAPP is 1.
		for (final CdsTableFieldInfo fieldInfo : getTableDescInfo().getFields()) {
			if (fieldInfo.getTraceItAPP()==1) {
				DataSourceField dsField = null;
				String attrName = DYN_FIELDS_PREFIX + fieldInfo.getNameAPP();
				// The field class depends on the data type and, for STRING and INTEGER, on the
				// visual component, which must be non-null for those types because equals is
				// called on it. An INTEGER with "checkbox" becomes a boolean field, so the Record
				// holds true or false while the info holds 1 or 0.
				if (CxfSharedUtils.DataType.STRING.equals(fieldInfo.getDataTypeAPP())) {
					if (fieldInfo.getVisualComponent().equals("email")) {
						dsField = new CXDataSourceEmailField(attrName);
					} else if (fieldInfo.getVisualComponent().equals("http")) {
						dsField = new CXDataSourceHttpField(attrName);
					} else {
						dsField = new CXDataSourceTextField(attrName);
					}
				} else if (CxfSharedUtils.DataType.INTEGER.equals(fieldInfo.getDataTypeAPP())) {
					if (fieldInfo.getVisualComponent().equals("checkbox")) {
						dsField = new DataSourceBooleanField(attrName);
					} else if (fieldInfo.getVisualComponent().equals("integer")) {
						dsField = new CXDataSourceIntegerField(attrName);
					} else {
						dsField = new DataSourceIntegerField(attrName);
					}
				} else if (CxfSharedUtils.DataType.DOUBLE.equals(fieldInfo.getDataTypeAPP())) {
					dsField = new CXDataSourceDoubleField(attrName);
				} else if (CxfSharedUtils.DataType.DATETIME.equals(fieldInfo.getDataTypeAPP())) {
					dsField = new CXDataSourceDateTimeField(attrName);
				} else if (CxfSharedUtils.DataType.DATE.equals(fieldInfo.getDataTypeAPP())) {
					dsField = new CXDataSourceDateField(attrName);
				} else if (CxfSharedUtils.DataType.FILE.equals(fieldInfo.getDataTypeAPP())) {
					// File fields are held as integers in the Record.
					dsField = new DataSourceIntegerField(attrName);
				} else {
					// Any other data type falls back to a plain text field.
					dsField = new DataSourceTextField(attrName);
				}

				// A field is hidden only when it is shown neither in entry nor in search.
				if (fieldInfo.getViewInSaisie() == 0 && fieldInfo.getViewInSearch() == 0) {
					dsField.setHidden(true);
				}

				result.add(dsField);

				// boolean companion field holding the trace flag of the field
				result.add(new DataSourceBooleanField(attrName + "TCH"));

			}
		}

		// The system columns follow the traced fields. Of these, parentId and createdById cannot
		// be filtered or edited.
		CXDataSourceTextField createdByField = new CXDataSourceTextField(DYN_CREATED_BY);

		result.add(createdByField);
		CXDataSourceDateTimeField createdDateField = new CXDataSourceDateTimeField(DYN_CREATED_DATE);

		result.add(createdDateField);

		DataSourceIntegerField parentIdField = new DataSourceIntegerField(DYN_PARENT_ID);

		parentIdField.setCanFilter(false);
		parentIdField.setCanEdit(false);

		result.add(parentIdField);

		DataSourceIntegerField createdByIdField = new DataSourceIntegerField(DYN_CREATED_BY_ID);
		createdByIdField.setCanFilter(false);
		createdByIdField.setCanEdit(false);

		result.add(createdByIdField);

		// The complete list built above is installed in one call.
		setTableFields(result);
	}

	@Override
	public void copyTableMini(Record from, DynamicTableInfo to) {
		// Only the id is copied. An absent id leaves the target unchanged.
		if (from == null || to == null) {
			return;
		}
		// Checking the string form first avoids reading an absent attribute as an int.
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

		if (from.getAttributeAsString(DYN_PARENT_ID) != null) {
			to.set(DYN_PARENT_ID.substring(DYN_FIELDS_PREFIX.length()), from.getAttributeAsInt(DYN_PARENT_ID));
		}

		// createdBy is copied unconditionally, so a missing attribute writes null into the info.
		// The other system columns are written only when present.
		to.set(DYN_CREATED_BY.substring(DYN_FIELDS_PREFIX.length()), from.getAttributeAsString(DYN_CREATED_BY));
		if (from.getAttributeAsString(DYN_CREATED_BY_ID) != null) {
			to.set(DYN_CREATED_BY_ID.substring(DYN_FIELDS_PREFIX.length()), from.getAttributeAsInt(DYN_CREATED_BY_ID));
		}

		if (from.getAttributeAsString(DYN_CREATED_DATE) != null) {
			to.set(DYN_CREATED_DATE.substring(DYN_FIELDS_PREFIX.length()), validateDateTime(from.getAttributeAsDate(DYN_CREATED_DATE)));
		}

		// For each traced field, the prefixed attribute is read and stored under the bare nameAPP.
		// STRING values are copied even when null, and the other types only when present.
		for (final CdsTableFieldInfo fieldInfo : getTableDescInfo().getFields()) {
			if (fieldInfo.getTraceItAPP() == 1) {
				String attrName = DYN_FIELDS_PREFIX + fieldInfo.getNameAPP();

				if (CxfSharedUtils.DataType.STRING.equals(fieldInfo.getDataTypeAPP())) {
					to.set(fieldInfo.getNameAPP(), from.getAttributeAsString(attrName));
				} else if (CxfSharedUtils.DataType.INTEGER.equals(fieldInfo.getDataTypeAPP())) {
					if (from.getAttributeAsString(attrName) != null) {
						// A checkbox boolean becomes 1 or 0. Other integers are parsed with
						// Integer.valueOf, so "42" gives 42 and non-numeric text throws
						// NumberFormatException.
						if (fieldInfo.getVisualComponent().equals("checkbox")) {
							to.set(fieldInfo.getNameAPP(), from.getAttributeAsBoolean(attrName) ? 1 : 0);
						} else {
							to.set(fieldInfo.getNameAPP(), Integer.valueOf(from.getAttribute(attrName)));
						}
					}
				} else if (CxfSharedUtils.DataType.DOUBLE.equals(fieldInfo.getDataTypeAPP())) {
					if (from.getAttributeAsString(attrName) != null) {
						to.set(fieldInfo.getNameAPP(), from.getAttributeAsDouble(attrName));
					}
				} else if (CxfSharedUtils.DataType.DATETIME.equals(fieldInfo.getDataTypeAPP())) {
					if (from.getAttributeAsString(attrName) != null) {
						to.set(fieldInfo.getNameAPP(), validateDateTime(from.getAttributeAsDate(attrName)));
					}
				} else if (CxfSharedUtils.DataType.DATE.equals(fieldInfo.getDataTypeAPP())) {
					if (from.getAttributeAsString(attrName) != null) {
						to.set(fieldInfo.getNameAPP(), validateDate(from.getAttributeAsDate(attrName)));
					}
				} else if (CxfSharedUtils.DataType.FILE.equals(fieldInfo.getDataTypeAPP())) {
					if (from.getAttributeAsString(attrName) != null) {
						to.set(fieldInfo.getNameAPP(), from.getAttributeAsInt(attrName));
					}
				}
				// When present, the TCH companion is written back as 1 for true and 0 for false,
				// under the name that CxfSharedUtils.getNameTraceAPP gives for the field.
				if (from.getAttributeAsString(attrName + "TCH") != null) {
					to.set(CxfSharedUtils.getNameTraceAPP(fieldInfo), from.getAttributeAsBoolean(attrName + "TCH") ? 1 : 0);
				}
			}
		}

	}

	@Override
	public void copyTableMini(DynamicTableInfo from, Record to) {
		if (from == null || to == null) {
			return;
		}
		// Only the id is copied, with no presence check.
		to.setAttribute(DYN_ID, from.getId());
	}

	@Override
	public void copyTableOnly(DynamicTableInfo from, Record to) {
		if (from == null || to == null) {
			return;
		}
		to.setAttribute(DYN_ID, from.getId());

		// The system columns are read from unprefixed info keys and written under prefixed
		// attributes, null values included.
		to.setAttribute(DYN_PARENT_ID, from.get(DYN_PARENT_ID.substring(DYN_FIELDS_PREFIX.length())));

		to.setAttribute(DYN_CREATED_BY, from.get(DYN_CREATED_BY.substring(DYN_FIELDS_PREFIX.length())));
		to.setAttribute(DYN_CREATED_BY_ID, from.get(DYN_CREATED_BY_ID.substring(DYN_FIELDS_PREFIX.length())));
		to.setAttribute(DYN_CREATED_DATE, from.get(DYN_CREATED_DATE.substring(DYN_FIELDS_PREFIX.length())));

		for (final CdsTableFieldInfo fieldInfo : getTableDescInfo().getFields()) {
			if (fieldInfo.getTraceItAPP().intValue()==1) {
				String attrName = DYN_FIELDS_PREFIX + fieldInfo.getNameAPP();
				Object value = from.get(fieldInfo.getNameAPP());
				// A checkbox becomes true only when the info holds the Integer 1, and null or any
				// other integer gives false. A value that is not an Integer would fail the cast.
				// Other values are copied without conversion.
				if ("checkbox".equals(fieldInfo.getVisualComponent())) {
					to.setAttribute(attrName, value != null && (Integer) value == 1);
				} else {
					to.setAttribute(attrName, value);
				}
				
				Object value2 = from.get(CxfSharedUtils.getNameTraceAPP(fieldInfo));
				// The companion is true only when the trace value is the Integer 1, so 0 or null
				// gives false.
				to.setAttribute(attrName + "TCH", value2 != null && (Integer) value2 == 1);
			}
		}
	}

	@Override
	public DynamicTableInfo getNewDataObjectInstance() {
		// New info objects carry the id of this data source's table.
		return new DynamicTableInfo(getTableDescInfo().getId());
	}

	@Override
	public DynamicTableServiceAsync getServiceAsync() {
		// GWT.create returns a new RPC proxy on each call, bound to the ".dynamicTable" path of
		// DynamicTableService.
		return GWT.create(DynamicTableService.class);
	}

	@Override
	public String getCxObjectName() {
		// The object name is the translation of the table's nomAPP.
		return CxfTraductClient.getString(getTableDescInfo().getNomAPP());
	}

	@Override
	public String getCxPKAttribute() {
		// The prefixed id is the primary key, matching the field that createAllFields marks as
		// primary.
		return DYN_ID;
	}

	public String getCxTitleAttribute() {

		// The prefix plus titleField, so "order_" and "name" give "order_name".
		return DYN_FIELDS_PREFIX + tableDescInfo.getTitleField();
	}

	public String getCxRechAttribute() {
		StringBuilder sb = new StringBuilder();

		// Splits rechField on commas and prefixes each part, so "name,code" gives
		// "order_name,order_code". Parts are not trimmed: "name, code" yields "order_ code".
		for (String rechField : tableDescInfo.getRechField().split(",")) {

			if (sb.length() > 0) {
				sb.append(",");
			}

			sb.append(DYN_FIELDS_PREFIX).append(rechField);
		}
		return sb.toString();
	}

	@Override
	public ListGridRecord getNewRecordInstance() {
		// A ListGridRecord suits grid widgets, and getInitValues uses it when its input is null.
		return new ListGridRecord();
	}

	public CdsTableInfo getTableDescInfo() {
		return tableDescInfo;
	}

	public String getParentIdAttribute() {
		// Returns the prefixed Record name, such as "order_parentId", not the info key.
		return DYN_PARENT_ID;
	}

	
}
