/*
 * Client-side data source for one dynamic table, identified by an integer table id. It forwards
 * its work to the shared CxuDynamicTableDS for that id. The constructor copies that source's
 * fields, field lists and field types into itself. Formula recalculation, the child field list and
 * the RPC service are all taken from that source, so the two stay consistent. getInitValues
 * supplies a new record when the caller passes none.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.forms.CXValuesManager;
import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceInfo;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.client.gwtrpc.IGenericCallback;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.gwtrpc.IRecordArrayCallback;
import com.jalreria.framework.shared.info.CxuDynamicTableInfo;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.form.ValuesManager;

import java.util.Map;
import java.util.Set;

public class CxuDynamicTableDSClient extends CxfClientDataSourceInfo<CxuDynamicTableInfo> {
        
    public CxuDynamicTableDSClient(Integer tableId) {
        // The id is built by SC.generateID from the table id followed by "DSClient"; for table 7
        // the prefix is "7DSClient".
        super(SC.generateID(tableId + "DSClient"));
     
        // mainDS must be looked up first, because each of the next lines reads from it.
        mainDS = CxuDynamicTableDS.getInstance(tableId);
        this.setFields(mainDS.getFields());
        this.allFields = mainDS.getAllFields();
        this.allLiens = mainDS.getAllLiens();
        this.fieldsType = mainDS.getFieldsType();
        
        
    }

    //Getters/Setters
    @Override
    public CxfGenericGwtRpcDataSource<CxuDynamicTableInfo, ?> getDataSource() {
        return mainDS;
    }
    
    public String getFieldChildList(){
        return mainDS.getFieldChildList();
    }

    public void recalculateChildFormulasWithParent(CXValuesManager currentVm, IRecordArrayCallback callback) {
        // Forwards to the table's shared source, which delivers the resulting records to the
        // callback.
        mainDS.recalculateChildFormulasWithParent(currentVm, callback);
    }  
    
     public void recalculateFormulas(ValuesManager vm, String fieldName, Map<String, Object> oldValues,IGenericCallback<Set<String>> changedFieldsCallback) {
        // The old values and the changed field name go unchanged to the shared source, which
        // reports the set of changed fields through the callback.
        mainDS.recalculateFormulas(vm, fieldName, oldValues,changedFieldsCallback);
    }

    public CxfGenericGwtRpcServiceAsync<CxuDynamicTableInfo> getServiceAsync() {
        return mainDS.getServiceAsync();
    }

    //Methods
    
    private CxuDynamicTableDS mainDS;
    
    
    @Override
    public void getInitValues(Record initFrom, boolean duplicate, Map<String, String> params, IMapCallback ivCallback) {
        // A null starting record is replaced with a fresh one, so the parent implementation always
        // receives a record.
        if(initFrom == null){
            initFrom = this.getNewRecordInstance();
        }
            super.getInitValues(initFrom, duplicate, params, ivCallback);
    }

    


  
    
}
