/*
 * Exposes the shared user data source under a new generated id. SC.generateID lets several client
 * instances exist side by side. The constructor copies the singleton's fields, field lists, links,
 * field types and prefix into the inherited state. Lookups of the data source and the initial
 * values are handed straight to that singleton.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceInfo;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.shared.info.CxsUtilisateurInfo;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.util.SC;

import java.util.Map;

public class CxsUtilisateurDSClient extends CxfClientDataSourceInfo<CxsUtilisateurInfo> {

	private CxfGenericGwtRpcDataSource<CxsUtilisateurInfo, ?> mainDS;

	public CxsUtilisateurDSClient() {
		super(SC.generateID("cxsUtilisateurDSClient"));
		mainDS = CxsUtilisateurDS.getInstance();
		setFields(mainDS.getFields());
		// These are references taken from the singleton when the constructor runs; they are not
		// copied again later.
		allFields = mainDS.getAllFields();
		allLiens = mainDS.getAllLiens();
		fieldsType = mainDS.getFieldsType();
		prefix = mainDS.getPrefix();
	}

	@Override
	public CxfGenericGwtRpcDataSource<CxsUtilisateurInfo, ?> getDataSource() {
		return mainDS;
	}

	@Override
	public void getInitValues(Record rec, boolean isDuplicate, Map<String, String> initParams, IMapCallback ivCallback) {
		// The record, the duplicate flag, the parameters and the callback are passed through
		// unchanged.
		mainDS.getInitValues(rec, isDuplicate, initParams, ivCallback);
	}

}
