/*
 * Builds a SmartGWT data source for the trace records of one dynamically described table. It
 * creates fields only for columns marked as traced, and each traced column also gets a boolean
 * companion whose name ends in "TCH". Every attribute name is prefixed with the table name and an
 * underscore. The copy methods remove that prefix when writing to a CxuDynamicTableInfo and add it
 * back when filling a Record. Fetch and remove requests get the table id and an executeOnTrace
 * flag merged into their params before the generic RPC data source sends them.
 */
package com.jalreria.framework.client.business;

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
import com.jalreria.framework.shared.info.CxuDynamicTableInfo;
import com.jalreria.framework.shared.info.CxuTableDescInfo;
import com.jalreria.framework.shared.info.CxuTableFieldDescInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.fields.DataSourceBooleanField;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.data.fields.DataSourceTextField;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Datasource for the traces of the custom tables
 * This datasource is used to display the data from the tables
 * created dynamically by the Framework.
 */
public class CxuDynamicTableTraceDS extends CxfGenericGwtRpcDataSource<CxuDynamicTableInfo, CxuDynamicTableServiceAsync> {
    /**
     * Prefix for every attribute of this data source: the table name plus "_". For example, a
     * table named "orders" gives "orders_", so DYN_ID becomes "orders_id".
     */
    private String DYN_FIELDS_PREFIX;
    /**
     * Prefixed names of the fixed columns. The copy methods get back the bare key, such as
     * "parentId", by cutting DYN_FIELDS_PREFIX.length() characters from the front.
     */
    private String DYN_ID;
    public String DYN_PARENT_ID;
    public String DYN_CREATED_BY;
    public String DYN_CREATED_DATE;

    /* The information of this table */
    private CxuTableDescInfo tableDescInfo = null;
    /**
     * Sent as "tableId" in every fetch and remove, used in the data source id, and passed to each
     * new CxuDynamicTableInfo.
     */
    private Integer tableId = null;

    /**
     * Construct a new instance.
     * @param tableDescInfo the description of the dynamic table
     * @param tableId the id of the dynamic table descriptor
     */
    protected CxuDynamicTableTraceDS(CxuTableDescInfo tableDescInfo, Integer tableId) {
        // The id includes the table id, so each table gets a distinct data source; tableId 7 gives
        // "DynamicTableTraceDS_7".
        super("DynamicTableTraceDS_" + tableId);

        this.tableDescInfo = tableDescInfo;
        this.tableId = tableId;

        // These names must be set before createAllFields runs, because field creation reads every
        // one of them.
        this.DYN_FIELDS_PREFIX = tableDescInfo.getTableName() + "_";
        this.DYN_ID = DYN_FIELDS_PREFIX + "id";
        this.DYN_PARENT_ID = DYN_FIELDS_PREFIX + "parentId";
        this.DYN_CREATED_BY = DYN_FIELDS_PREFIX + "createdBy";
        this.DYN_CREATED_DATE = DYN_FIELDS_PREFIX + "createdDate";

        // Needs tableDescInfo and the prefixed names assigned above.
        createAllFields();

        // The inherited prefix gets the bare table name, without the trailing underscore that
        // attribute names use.
        this.prefix = tableDescInfo.getTableName();
    }

    /**
     * Retrieve the id of the dynamic table descriptor
     * @return tableId
     */
    public Integer getTableDescId() {
        return tableId;
    }

    public String getFieldPrefix() {
        return DYN_FIELDS_PREFIX;
    }

    @Override
    public String getCxFieldTitleKey(String fieldName) {
        // Turns a prefixed attribute into a translation key of the form "table.field";
        // "orders_amount" becomes "orders.amount". The name must start with the prefix, or the
        // substring yields the wrong text or throws.
        return tableDescInfo.getTableName()+"."+fieldName.substring(DYN_FIELDS_PREFIX.length());
    }

    @Override
    public void getInitValues(Record initFrom, boolean duplicate, Map<String, String> params, IMapCallback ivCallback) {
        // Without a source record, a blank ListGridRecord is used, so the superclass always
        // receives a non-null record.
        if (initFrom == null) {
            initFrom = this.getNewRecordInstance();
        }
        super.getInitValues(initFrom, duplicate, params, ivCallback);
    }

    @Override
    protected void executeFetch(String requestId, DSRequest request, DSResponse response) {
        // The fixed entries go in first, so a caller's params with the same keys overwrite them
        // through putAll. The merged map then replaces the request's params attribute.
        Map<String, String> params = new HashMap();
        params.put("tableId", "" + tableId);
        params.put("executeOnTrace", Boolean.TRUE.toString());
        if (request.getAttribute("params") != null) {
            params.putAll(request.getAttributeAsMap("params"));
        }
        request.setAttribute("params", params);
        super.executeFetch(requestId, request, response);
    }

    @Override
    protected void executeRemove(String requestId, DSRequest request, DSResponse response) {
        // Params are merged the same way as in executeFetch, so removals also target this table's
        // trace data.
        Map<String, String> params = new HashMap();
        params.put("tableId", "" + tableId);
        params.put("executeOnTrace", Boolean.TRUE.toString());
        if (request.getAttribute("params") != null) {
            params.putAll(request.getAttributeAsMap("params"));
        }
        request.setAttribute("params", params);
        super.executeRemove(requestId, request, response);
    }
    
    /**
     * Creates the fields of the traced columns, each followed by its "TCH" trace flag.
     */
    public void createAllFields() {
        // Field order: the hidden primary key, then each traced column followed by its TCH flag,
        // then createdBy, createdDate and parentId.
        List<DataSourceField> result = new ArrayList<DataSourceField>();

        DataSourceIntegerField idField = new DataSourceIntegerField(DYN_ID);
        idField.setPrimaryKey(true);
        idField.setHidden(true);
        result.add(idField);
        
        for (CxuTableFieldDescInfo fieldInfo : getTableDescInfo().getFields()) {

            // Only columns with traceIt equal to 1 appear; all other columns of the table are left
            // out of this data source.
            if (fieldInfo.getTraceIt() == 1) {
                String attrName = DYN_FIELDS_PREFIX + fieldInfo.getName();

                DataSourceField field;
                // The data type picks the field class, and for STRING and INTEGER the visual
                // component refines it. For those two types the visual component must be non-null,
                // since equals is called on it.
                if (CxfSharedUtils.DataType.STRING.equals(fieldInfo.getType())) {
                    if (fieldInfo.getVisualComponent().equals("email")) {
                        field = new CXDataSourceEmailField(attrName);
                    } else if (fieldInfo.getVisualComponent().equals("http")) {
                        field = new CXDataSourceHttpField(attrName);
                    } else {
                        field = new CXDataSourceTextField(attrName);
                    }
                } else if (CxfSharedUtils.DataType.INTEGER.equals(fieldInfo.getType())) {
                    // Checkbox integers are shown as booleans; copyTableOnly converts between
                    // true/false and 1/0 in both directions.
                    if (fieldInfo.getVisualComponent().equals("checkbox")) { //checkbox component
                        field = new DataSourceBooleanField(attrName);
                    } else if (fieldInfo.getVisualComponent().equals("integer")) { //integer component
                        field = new CXDataSourceIntegerField(attrName);
                    } else {
                        field = new DataSourceIntegerField(attrName);
                    }
                } else if (CxfSharedUtils.DataType.DOUBLE.equals(fieldInfo.getType())) {
                    field = new CXDataSourceDoubleField(attrName);
                } else if (CxfSharedUtils.DataType.DATETIME.equals(fieldInfo.getType())) {
                    field = new CXDataSourceDateTimeField(attrName);
                } else if (CxfSharedUtils.DataType.DATE.equals(fieldInfo.getType())) {
                    field = new CXDataSourceDateField(attrName);
                } else if (CxfSharedUtils.DataType.FILE.equals(fieldInfo.getType())) { // we display the id of the file
                    field = new DataSourceIntegerField(attrName);
                } else {
                    // Any data type not listed above falls back to a plain text field.
                    field = new DataSourceTextField(attrName);
                }
                
                // A field is hidden only when both flags are 0; if either is non-zero, the field
                // stays visible.
                if (fieldInfo.getViewInSaisie() == 0 && fieldInfo.getViewInSearch() == 0) {
                    field.setHidden(true);
                }
                result.add(field);

                // Companion flag for the same column, e.g. "orders_amountTCH".
                DataSourceField traceField = new DataSourceBooleanField(attrName+"TCH");
                result.add(traceField);
            }
        }

        CXDataSourceTextField createdByField = new CXDataSourceTextField(DYN_CREATED_BY);
        result.add(createdByField);

        CXDataSourceDateTimeField createdDateField = new CXDataSourceDateTimeField(DYN_CREATED_DATE);
        result.add(createdDateField);

        DataSourceIntegerField parentIdField = new DataSourceIntegerField(DYN_PARENT_ID);
        // The parent link is shown but can't be filtered or edited in grids or forms.
        parentIdField.setCanFilter(false);
        parentIdField.setCanEdit(false);
        result.add(parentIdField);

        setTableFields(result);
    }

    /**
     * Copy the minimum fields from the
     * {@link Record} to a {@link CxuDynamicTableInfo}
     */
    @Override
    public void copyTableMini(Record from, CxuDynamicTableInfo to) {
        if (from == null || to == null) {
            return;
        }

        // The string form is tested for null first, so a record without an id leaves the target id
        // unchanged.
        if (from.getAttributeAsString(DYN_ID) != null) {
            to.setId(from.getAttributeAsInt(DYN_ID));
        }
    }

    /**
     * Copy the fields from the
     * {@link Record} to a {@link CxuDynamicTableInfo}
     */
    @Override
    public void copyTableOnly(Record from, CxuDynamicTableInfo to) {
        if (from == null || to == null) {
            return;
        }

        if (from.getAttributeAsString(DYN_ID) != null) {
            to.setId(from.getAttributeAsInt(DYN_ID));
        }
        if (from.getAttributeAsString(DYN_PARENT_ID) != null) {
            // The info object stores fixed columns under their unprefixed names, e.g. "parentId".
            to.set(DYN_PARENT_ID.substring(DYN_FIELDS_PREFIX.length()), from.getAttributeAsInt(DYN_PARENT_ID));
        }
        // Unlike the other fixed columns, createdBy is copied even when null.
        to.set(DYN_CREATED_BY.substring(DYN_FIELDS_PREFIX.length()), from.getAttributeAsString(DYN_CREATED_BY));
        if (from.getAttributeAsString(DYN_CREATED_DATE) != null) {
            to.set(DYN_CREATED_DATE.substring(DYN_FIELDS_PREFIX.length()), validateDateTime(from.getAttributeAsDate(DYN_CREATED_DATE)));
        }

        for (CxuTableFieldDescInfo fieldInfo : getTableDescInfo().getFields()) {
            if (fieldInfo.getTraceIt() == 1) {
                String attrName = DYN_FIELDS_PREFIX + fieldInfo.getName();

                if (CxfSharedUtils.DataType.STRING.equals(fieldInfo.getType()) ) {
                    to.set(fieldInfo.getName(), from.getAttributeAsString(attrName));
                } else if (CxfSharedUtils.DataType.INTEGER.equals(fieldInfo.getType())) {
                    if (from.getAttributeAsString(attrName) != null) {
                        if (fieldInfo.getVisualComponent().equals("checkbox")) {
                            // A checkbox value true becomes 1 and false becomes 0.
                            to.set(fieldInfo.getName(), from.getAttributeAsBoolean(attrName) ? 1 : 0);
                        } else {
                            // Parses the stored value as an Integer; text that isn't a number
                            // throws NumberFormatException.
                            to.set(fieldInfo.getName(), Integer.valueOf(from.getAttribute(attrName)));
                        }
                    }
                } else if (CxfSharedUtils.DataType.DOUBLE.equals(fieldInfo.getType())) {
                    if (from.getAttributeAsString(attrName) != null) {
                        to.set(fieldInfo.getName(), from.getAttributeAsDouble(attrName));
                    }
                } else if (CxfSharedUtils.DataType.DATETIME.equals(fieldInfo.getType())) {
                    if (from.getAttributeAsString(attrName) != null) {
                        to.set(fieldInfo.getName(), validateDateTime(from.getAttributeAsDate(attrName)));
                    }
                } else if (CxfSharedUtils.DataType.DATE.equals(fieldInfo.getType())) {
                    if (from.getAttributeAsString(attrName) != null) {
                        to.set(fieldInfo.getName(), validateDate(from.getAttributeAsDate(attrName)));
                    }
                } else if (CxfSharedUtils.DataType.FILE.equals(fieldInfo.getType())) {// we display the id of the file
                    if (from.getAttributeAsString(attrName) != null) {
                        to.set(fieldInfo.getName(), from.getAttributeAsInt(attrName));
                    }
                }

                // The trace flag is stored under the key from getNameTraceAPP as 1 or 0. If the
                // record has no flag, that key is left unset.
                if (from.getAttributeAsString(attrName + "TCH") != null) {
                    to.set(CxfSharedUtils.getNameTraceAPP(fieldInfo), from.getAttributeAsBoolean(attrName + "TCH") ? 1:0);
                }
            }
        }
    }

    /**
     * Copy the minimum fields from a {@link CxuDynamicTableInfo}
     * to the corresponding {@link Record}
     */
    @Override
    public void copyTableMini(CxuDynamicTableInfo from, Record to) {
        if (from == null || to == null) {
            return;
        }

        // Only the primary key is copied, under its prefixed attribute name.
        to.setAttribute(DYN_ID, from.getId());
    }

    /**
     * Copy the fields from a {@link CxuDynamicTableInfo}
     * to the corresponding {@link Record}
     */
    @Override
    public void copyTableOnly(CxuDynamicTableInfo from, Record to) {
        if (from == null || to == null) {
            return;
        }
        
        to.setAttribute(DYN_ID, from.getId());
        // This is the reverse of the Record-to-info copy: values are read by bare key and set
        // under prefixed names, with nulls passed through unchanged.
        to.setAttribute(DYN_PARENT_ID, from.get(DYN_PARENT_ID.substring(DYN_FIELDS_PREFIX.length())));
        to.setAttribute(DYN_CREATED_BY, from.get(DYN_CREATED_BY.substring(DYN_FIELDS_PREFIX.length())));
        to.setAttribute(DYN_CREATED_DATE, from.get(DYN_CREATED_DATE.substring(DYN_FIELDS_PREFIX.length())));

        for (CxuTableFieldDescInfo fieldInfo : getTableDescInfo().getFields()) {
            if (fieldInfo.getTraceIt() == 1) {
                String attrName = DYN_FIELDS_PREFIX + fieldInfo.getName();

                // Column values in the info object are keyed by the bare column name.
                Object value = from.get(fieldInfo.getName());
                
                if ("checkbox".equals(fieldInfo.getVisualComponent())) {
                    // Checkbox values map 1 to true, and null or any other number to false. A
                    // non-Integer value here throws ClassCastException.
                    to.setAttribute(attrName, ( value != null && (Integer)value == 1)
                    );
                } else {
                    to.setAttribute(attrName, value);
                }

                value = from.get(CxfSharedUtils.getNameTraceAPP(fieldInfo));
                // The TCH attribute is always set and defaults to false when the info object has
                // no trace flag.
                to.setAttribute(attrName + "TCH", ( value != null && (Integer)value == 1));

            }
        }
    }

    @Override
    public CxuDynamicTableInfo getNewDataObjectInstance() {
        // A new info object bound to this table's descriptor id.
        return new CxuDynamicTableInfo(tableId);
    }

    @Override
    public CxuDynamicTableServiceAsync getServiceAsync() {
        // GWT.create builds a new RPC proxy on each call.
        return GWT.create(CxuDynamicTableService.class);
    }

    @Override
    public String getCxObjectName() {
        // The object name is the translated table name.
        return CxfTraductClient.getString(getTableDescInfo().getTableName());
    }

    @Override
    public String getCxPKAttribute() {
        return DYN_ID;
    }

    @Override
    public String getCxTitleAttribute() {
        // The title column is prefixed like all attributes; title field "name" becomes
        // "orders_name".
        return DYN_FIELDS_PREFIX + tableDescInfo.getTitleField();
    }

    @Override
    public String getCxRechAttribute() {
        // The search column uses the same prefixing as the title column.
        return DYN_FIELDS_PREFIX + tableDescInfo.getRechField();
    }

    @Override
    public ListGridRecord getNewRecordInstance() {
        return new ListGridRecord();
    }

    public CxuTableDescInfo getTableDescInfo() {
        return tableDescInfo;
    }

    public String getParentIdAttribute() {
        return DYN_PARENT_ID;
    }
}
