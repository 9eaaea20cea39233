/*
 * Client-side datasource for local records that reuses the shared CxsLocalDS. Its constructor
 * copies that datasource's fields, link list, field types and prefix, and getInitValues is
 * delegated to it.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceInfo;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.shared.info.CxsLocalInfo;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.util.SC;

import java.util.Map;

public class CxsLocalDSClient extends CxfClientDataSourceInfo<CxsLocalInfo> {

    private CxfGenericGwtRpcDataSource<CxsLocalInfo, ?> mainDS;

    public CxsLocalDSClient() {
        // SC.generateID gives each client instance its own ID, so several can exist beside the one
        // shared CxsLocalDS.
        super(SC.generateID("cxsLocalDSClient"));

        mainDS = CxsLocalDS.getInstance();

        setFields(mainDS.getFields());
        allFields = mainDS.getAllFields();
        allLiens = mainDS.getAllLiens();
        fieldsType = mainDS.getFieldsType();
        prefix = mainDS.getPrefix();
    }

    @Override
    public CxfGenericGwtRpcDataSource<CxsLocalInfo, ?> getDataSource() {
        return mainDS;
    }

    @Override
    public void getInitValues(Record initFrom, boolean duplicate, Map<String, String> params, IMapCallback ivCallback) {
        mainDS.getInitValues(initFrom, duplicate, params, ivCallback);
    }

}
