package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.shared.info.CxuSuggestInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.data.fields.DataSourceTextField;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DataSource for suggestions.
 *
 * The suggest requests are based on the 'objectName'
 * and the 'fieldName'.
 */
public class CxuSuggestDS extends CxfGenericGwtRpcDataSource<CxuSuggestInfo, CxuSuggestServiceAsync> {    
    /**
     * This single attribute serves as the field, the primary key and the title, so suggestion
     * values are meant to be unique within a result.
     */
    public static final String SUGGEST_VALUE = "sug_value";
    
    private String objectName;
    private String fieldName;

    /**
     * Construct a new instance.
     */
    public CxuSuggestDS(String objectName, String fieldName) {
        // SC.generateID gives each instance a distinct id, so several suggest fields can exist at
        // the same time.
        super(SC.generateID("suggest"));
        setTableFields(createAllFields());
        // The field list is fixed and does not depend on these values, so setting them after
        // setTableFields is fine.
        this.objectName = objectName;
        this.fieldName = fieldName;
    }
    
    /**
     * Creates the single suggestion value field.
     */
    public static List<DataSourceField> createAllFields() {
        List<DataSourceField> result = new ArrayList<DataSourceField>();

        DataSourceTextField valueField = new DataSourceTextField(SUGGEST_VALUE);
        result.add(valueField);
        
        return result;
    }
    
    /**
     * Copy the minimum fields from the
     * {@link Record} to a {@link CxuSuggestInfo}
     */
    @Override
    public void copyTableMini(Record from, CxuSuggestInfo to) {
        if (from == null || to == null) {
            return;
        }

        to.setValue(from.getAttributeAsString(SUGGEST_VALUE));              
    }
    
    /**
     * Copy the fields from the
     * {@link Record} to a {@link CxuSuggestInfo}
     */
    @Override
    public void copyTableOnly(Record from, CxuSuggestInfo to) {
        if (from == null || to == null) {
            return;
        }

        to.setValue(from.getAttributeAsString(SUGGEST_VALUE));                
    }
    
    /**
     * Copy the fields from the
     * {@link CxuSuggestInfo} to a {@link Record}
     */
    @Override
    public void copyTableOnly(CxuSuggestInfo from, Record to) {
        if (from == null || to == null) {
            return;
        }

        to.setAttribute(SUGGEST_VALUE, from.getValue());
    }
    
    /**
     * Copy the minimum fields from the
     * {@link CxuSuggestInfo} to a {@link Record}
     */
    @Override
    public void copyTableMini(CxuSuggestInfo from, Record to) {
        if (from == null || to == null) {
            return;
        }

        to.setAttribute(SUGGEST_VALUE, from.getValue());
    }

    @Override
    public CxuSuggestInfo getNewDataObjectInstance() {
        return new CxuSuggestInfo();
    }

    @Override
    public CxuSuggestServiceAsync getServiceAsync() {
        return GWT.create(CxuSuggestService.class);
    }

    @Override
    public String getCxObjectName() {
        return "suggest";
    }
    
    @Override
    public String getCxPKAttribute() {
        return SUGGEST_VALUE;
    }
 
    @Override
    public String getCxTitleAttribute() {
        return SUGGEST_VALUE;
    }

    @Override
    public ListGridRecord getNewRecordInstance() {
        return new ListGridRecord();
    }

    /*
     * Passes the 'objectName' and the 'fieldName'
     * as the request parameters.
     */
    @Override
    protected Object transformRequest(DSRequest request) {
        // Each request replaces any existing params with only the object name and field name, so
        // parameters set by a caller are dropped. Null names are sent as null values.
        Map<String, String> params = new HashMap<String, String>();
        params.put("objectName", objectName);
        params.put("fieldName", fieldName);
        request.setParams(params);
        return super.transformRequest(request);
    }
}
