/*
 * Client-side data source that reuses the shared CxsCustomFieldDS instance under its own generated
 * ID. At construction it copies that source's fields, field types, links and prefix. It returns
 * the shared instance as its data source and passes init-value requests on to it.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceInfo;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.shared.info.CxsCustomFieldInfo;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.util.SC;

import java.util.Map;

public class CxsCustomFieldDSClient extends CxfClientDataSourceInfo<CxsCustomFieldInfo> {
	
    private CxfGenericGwtRpcDataSource<CxsCustomFieldInfo, ?> mainDS = CxsCustomFieldDS.getInstance();
	
	public CxsCustomFieldDSClient() {
		// SC.generateID gives each client a distinct ID, so several can exist at once.
		super(SC.generateID("cxsCustomFieldDSClient"));
		
		this.setFields(mainDS.getFields());
		this.allFields = mainDS.getAllFields();
		this.allLiens = mainDS.getAllLiens();
		this.fieldsType = mainDS.getFieldsType();
		prefix = mainDS.getPrefix();
	}
	
	@Override
	public CxfGenericGwtRpcDataSource<CxsCustomFieldInfo, ?> getDataSource() {
		return mainDS;
	}

	@Override
	public void getInitValues(Record initFrom, boolean duplicate, Map<String, String> params, IMapCallback ivCallback) {
		 this.mainDS.getInitValues(initFrom, duplicate, params, ivCallback);
	}
}
