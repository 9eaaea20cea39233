/*
 * Client-side data source info for update group details. It copies its field list, link
 * definitions and field types from the shared CxsUpdateGroupDetailDS instance and returns that
 * instance as its data source.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceInfo;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.shared.info.CxsUpdateGroupDetailInfo;
import com.smartgwt.client.util.SC;

public class CxsUpdateGroupDetailDSClient extends CxfClientDataSourceInfo<CxsUpdateGroupDetailInfo> {
  private CxfGenericGwtRpcDataSource<CxsUpdateGroupDetailInfo, ?> mainDS =
      CxsUpdateGroupDetailDS.getInstance();

  public CxsUpdateGroupDetailDSClient() {
    // SC.generateID gives each client a distinct ID, so several clients can exist while sharing
    // one underlying data source.
    super(SC.generateID("cxsUpdateGroupDetailDSClient"));
    // mainDS is initialised after super returns and before this body runs, so it is already set
    // when its fields are read here.
    setFields(mainDS.getFields());
    this.allFields = mainDS.getAllFields();
    this.allLiens = mainDS.getAllLiens();
    this.fieldsType = mainDS.getFieldsType();
  }

  @Override
  public CxfGenericGwtRpcDataSource<CxsUpdateGroupDetailInfo, ?> getDataSource() {
    return mainDS;
  }
}
