/*
 * Client-side data source for export detail lines. It takes its fields, field lists and field
 * types from the shared CxsExportDetailDS instance. It gets a unique id of its own, and
 * getDataSource hands back that shared instance.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceInfo;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.shared.info.CxsExportDetailInfo;
import com.smartgwt.client.util.SC;

public class CxsExportDetailDSClient extends CxfClientDataSourceInfo<CxsExportDetailInfo> {

    private CxfGenericGwtRpcDataSource<CxsExportDetailInfo, ?> mainDS;

    public CxsExportDetailDSClient() {
        // SC.generateID gives each instance a unique id, so several clients can exist at once
        // without clashing.
        super(SC.generateID("cxsExportDetailDSClient"));
        mainDS = CxsExportDetailDS.getInstance();

        setFields(mainDS.getFields());
        allFields = mainDS.getAllFields();
        allLiens = mainDS.getAllLiens();
        fieldsType = mainDS.getFieldsType();
    }

    @Override
    public CxfGenericGwtRpcDataSource<CxsExportDetailInfo, ?> getDataSource() {
        return mainDS;
    }

}
