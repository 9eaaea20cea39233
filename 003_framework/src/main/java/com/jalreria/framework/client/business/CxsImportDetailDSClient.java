/*
 * Client-side data source for import field definitions, given an id from SC.generateID so that
 * each instance is distinct. It borrows its fields, links and field types from the shared
 * CxsImportDetailDS and passes requests for initial values to it. After a removal, it renumbers
 * the order attribute of the remaining rows.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceInfo;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.shared.info.CxsImportDetailInfo;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.util.SC;

import java.util.Map;

public class CxsImportDetailDSClient extends CxfClientDataSourceInfo<CxsImportDetailInfo> {
	private CxfGenericGwtRpcDataSource<CxsImportDetailInfo, ?> mainDS;

	public CxsImportDetailDSClient() {
    	super(SC.generateID("cxsImportDetailDSClient"));
		// The instance is captured once; a later reset of CxsImportDetailDS does not update this
		// reference.
		mainDS = CxsImportDetailDS.getInstance();
		setFields(mainDS.getFields());
		allFields = mainDS.getAllFields();
		allLiens = mainDS.getAllLiens();
		fieldsType = mainDS.getFieldsType();
    }

	@Override
	protected void doAfterRemove(DSResponse dsResponse) {
		orderRecordsRenumber(CxsImportDetailDS.IMD_ORDER);
	}

	@Override
	public CxfGenericGwtRpcDataSource<CxsImportDetailInfo, ?> getDataSource() {
		return mainDS;
	}

	@Override
	public void getInitValues(Record parentValues, boolean isDuplicatedValues, Map<String, String> additionaInitValues, IMapCallback ivCallback) {
		mainDS.getInitValues(parentValues, isDuplicatedValues, additionaInitValues, ivCallback);
	}
}
