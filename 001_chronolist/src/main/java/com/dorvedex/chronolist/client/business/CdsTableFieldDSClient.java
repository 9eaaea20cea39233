/*
 * Gives a screen its own lightweight data source for table-field records by borrowing the field
 * definitions of the shared CdsTableFieldDS singleton instead of building them. Initial values are
 * delegated to that singleton, which getDataSource also exposes.
 */
package com.dorvedex.chronolist.client.business;

import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceInfo;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.util.SC;
import com.dorvedex.chronolist.shared.info.CdsTableFieldInfo;

import java.util.Map;

public class CdsTableFieldDSClient extends CxfClientDataSourceInfo<CdsTableFieldInfo> {

    private CxfGenericGwtRpcDataSource<CdsTableFieldInfo, ?> mainDS;

    public CdsTableFieldDSClient() {

        // SC.generateID yields a new id for each object, so several clients can exist side by
        // side.
        super(SC.generateID("cdsTableFieldDSClient"));

        //constructeur tres light : on recupere juste les champs
        mainDS = CdsTableFieldDS.getInstance();

        // recuperer les champs de la mainDS
        this.setFields(mainDS.getFields());
        // These values are taken from the singleton once, at construction, and are not refreshed
        // afterwards.
        this.allFields = mainDS.getAllFields();
        this.allLiens = mainDS.getAllLiens();
        this.fieldsType = mainDS.getFieldsType();
        this.prefix = mainDS.getPrefix();

    }

    public CxfGenericGwtRpcDataSource<CdsTableFieldInfo, ?> getDataSource() {
        return mainDS;
    }

    @Override
    public void getInitValues(Record initFrom, boolean duplicate, Map<String, String> params, IMapCallback ivCallback) {
        mainDS.getInitValues(initFrom, duplicate, params, ivCallback);
    }

}
