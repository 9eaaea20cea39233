/*
 * Client-only data source tied to the shared rule-line data source. Each new one gets a generated
 * unique id and copies that source's fields, allFields, allLiens and fieldsType. getDataSource
 * returns the shared source itself.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceInfo;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.shared.info.CxsRegleDetailInfo;
import com.smartgwt.client.util.SC;

public class CxsRegleDetailDSClient extends CxfClientDataSourceInfo<CxsRegleDetailInfo> {
	
	private CxfGenericGwtRpcDataSource<CxsRegleDetailInfo, ?> mainDS = CxsRegleDetailDS.getInstance();
	
	public CxsRegleDetailDSClient() {
		super(SC.generateID("cxsRegleDetailDSClient"));
		setFields(mainDS.getFields());
		allFields = mainDS.getAllFields();
		allLiens = mainDS.getAllLiens();
		fieldsType = mainDS.getFieldsType();
	}
	@Override
	public CxfGenericGwtRpcDataSource<CxsRegleDetailInfo, ?> getDataSource() {
		return mainDS;
	}
}
