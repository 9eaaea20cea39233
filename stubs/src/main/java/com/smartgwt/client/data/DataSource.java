// Stand-in for the SmartGWT class DataSource.
package com.smartgwt.client.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.types.DSDataFormat;
import com.smartgwt.client.types.DSOperationType;
import com.smartgwt.client.types.DSProtocol;
import com.smartgwt.client.types.OperatorId;

public class DataSource extends DataClass {

    private final Map<String, DataSourceField> fields = new LinkedHashMap<String, DataSourceField>();
    private final List<Record> cacheData = new ArrayList<Record>();
    private final Map<String, DSRequest> pending = new HashMap<String, DSRequest>();
    private static int nextRequestId;

    public DataSource() {
    }

    public DataSource(String id) {
        setID(id);
    }

    public void setClientOnly(boolean clientOnly) {
        setAttribute("clientOnly", clientOnly);
    }

    public void setDataFormat(DSDataFormat dataFormat) {
        setAttribute("dataFormat", dataFormat);
    }

    public void setDataProtocol(DSProtocol dataProtocol) {
        setAttribute("dataProtocol", dataProtocol);
    }

    public void setDataURL(String dataURL) {
        setAttribute("dataURL", dataURL);
    }

    public void setID(String id) {
        setAttribute("ID", id);
    }

    public void setRecordXPath(String recordXPath) {
        setAttribute("recordXPath", recordXPath);
    }

    public Boolean getClientOnly() {
        return getAttributeAsBoolean("clientOnly");
    }

    public String getID() {
        return getAttribute("ID");
    }

    public void setFields(DataSourceField... fields) {
        this.fields.clear();
        for (DataSourceField f : fields) {
            addField(f);
        }
    }

    public void addField(DataSourceField field) {
        fields.put(field.getName(), field);
    }

    public DataSourceField getField(String fieldName) {
        return fields.get(fieldName);
    }

    public DataSourceField[] getFields() {
        return fields.values().toArray(new DataSourceField[0]);
    }

    public String getPrimaryKeyFieldName() {
        for (DataSourceField f : fields.values()) {
            if (Boolean.TRUE.equals(f.getPrimaryKey())) {
                return f.getName();
            }
        }
        return null;
    }

    public void setCacheData(Record... data) {
        cacheData.clear();
        if (data != null) {
            for (Record r : data) {
                cacheData.add(r);
            }
        }
    }

    public Record copyRecord(Record record) {
        return new Record(record.toMap());
    }

    public Record[] getCacheData() {
        return cacheData.toArray(new Record[0]);
    }

    /**
     * Empty body, so nothing is invalidated here, unlike SmartGWT, where this call invalidates the
     * data source's cache so that later fetches load data again.
     */
    public void invalidateCache() {
    }

    public void destroy() {
        cacheData.clear();
        pending.clear();
    }

    /** Relative dates are kept as they are here. */
    public Criteria convertRelativeDates(Criteria criteria) {
        return criteria;
    }

    public void fetchData(Criteria criteria, DSCallback callback) {
        fetchData(criteria, callback, null);
    }

    public void fetchData(Criteria criteria, DSCallback callback, DSRequest requestProperties) {
        execute(DSOperationType.FETCH, criteria, callback, requestProperties);
    }

    public void addData(Record record) {
        addData(record, null, null);
    }

    public void addData(Record record, DSCallback callback) {
        addData(record, callback, null);
    }

    public void addData(Record record, DSCallback callback, DSRequest requestProperties) {
        execute(DSOperationType.ADD, record, callback, requestProperties);
    }

    public void updateData(Record record) {
        updateData(record, null, null);
    }

    public void updateData(Record record, DSCallback callback) {
        updateData(record, callback, null);
    }

    public void updateData(Record record, DSCallback callback, DSRequest requestProperties) {
        execute(DSOperationType.UPDATE, record, callback, requestProperties);
    }

    public void removeData(Record record) {
        removeData(record, null, null);
    }

    public void removeData(Record record, DSCallback callback) {
        removeData(record, callback, null);
    }

    public void removeData(Record record, DSCallback callback, DSRequest requestProperties) {
        execute(DSOperationType.REMOVE, record, callback, requestProperties);
    }

    /**
     * Builds the request and hands it to transformRequest; a client-only source answers from its
     * cache data at once, the others answer through processResponse.
     */
    private void execute(DSOperationType type, DataClass data, DSCallback callback, DSRequest request) {
        DSRequest r = request != null ? request : new DSRequest();
        String requestId = getID() + "$" + (++nextRequestId);
        r.setAttribute("requestId", requestId);
        r.setOperationType(type);
        r.setAttribute(type == DSOperationType.FETCH ? "criteria" : "record", data);
        r.setAttribute("callback", callback);
        pending.put(requestId, r);
        if (Boolean.TRUE.equals(getClientOnly())) {
            DSResponse response = new DSResponse();
            response.setStatus(0);
            updateCaches(response, r);
            // A fetch answers with every record in the cache data; the criteria and any start or
            // end row play no part. SmartGWT's client-only data sources instead filter their cache
            // data by the criteria.
            response.setData(type == DSOperationType.FETCH ? getCacheData() : new Record[] { (Record) data });
            processResponse(requestId, response);
        } else {
            // No request goes out here. The request stays in pending until processResponse is
            // called with its requestId, unlike SmartGWT, which sends it on to the server.
            transformRequest(r);
        }
    }

    protected Object transformRequest(DSRequest dsRequest) {
        return dsRequest.getData();
    }

    protected void transformResponse(DSResponse response, DSRequest request, Object data) {
    }

    public void processResponse(String requestId, DSResponse response) {
        DSRequest request = pending.remove(requestId);
        if (request == null) {
            return;
        }
        transformResponse(response, request, response.getData());
        DSCallback callback = (DSCallback) request.getAttributeAsObject("callback");
        if (callback != null) {
            callback.execute(response, response.getData(), request);
        }
    }

    /** Applies an add, update or remove to the cache data. */
    public void updateCaches(DSResponse response, DSRequest request) {
        Record record = (Record) request.getAttributeAsObject("record");
        if (record == null || request.getOperationType() == DSOperationType.FETCH) {
            return;
        }
        String pk = getPrimaryKeyFieldName();
        int index = -1;
        for (int i = 0; pk != null && i < cacheData.size(); i++) {
            if (String.valueOf(record.getAttribute(pk)).equals(cacheData.get(i).getAttribute(pk))) {
                index = i;
            }
        }
        if (request.getOperationType() == DSOperationType.ADD || index < 0) {
            if (request.getOperationType() != DSOperationType.REMOVE) {
                cacheData.add(record);
            }
        } else if (request.getOperationType() == DSOperationType.REMOVE) {
            cacheData.remove(index);
        } else {
            cacheData.set(index, record);
        }
    }

    /** Both criteria joined by an "and". */
    public static AdvancedCriteria combineCriteria(Criteria criteria1, Criteria criteria2) {
        if (criteria1 == null || criteria2 == null) {
            Criteria c = criteria1 != null ? criteria1 : criteria2;
            return c == null || c instanceof AdvancedCriteria ? (AdvancedCriteria) c : toAdvanced(c);
        }
        return new AdvancedCriteria(OperatorId.AND,
                new Criterion[] {toAdvanced(criteria1), toAdvanced(criteria2)});
    }

    /** Plain field values become "equals" criteria joined by an "and". */
    private static AdvancedCriteria toAdvanced(Criteria c) {
        if (c instanceof AdvancedCriteria) {
            return (AdvancedCriteria) c;
        }
        List<Criterion> list = new ArrayList<Criterion>();
        for (Map.Entry<String, Object> e : c.getValues().entrySet()) {
            list.add(new Criterion(e.getKey(), OperatorId.EQUALS, e.getValue()));
        }
        return new AdvancedCriteria(OperatorId.AND, list.toArray(new Criterion[0]));
    }
}
