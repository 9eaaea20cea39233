/*
 * Client-side data source that maps application configuration rows between SmartGWT Record
 * attributes and CxsApplicationConfigInfo objects, and supplies the async RPC proxy for them. One
 * shared instance is built lazily by getInstance, with fields taken from the generic field map for
 * "cxsApplicationConfig" and the key column made read-only. The mini and table-only copy methods
 * move the same three attributes, id, key and value, in both directions. The nested Factory can
 * destroy and forget the shared instance, so the next getDS call builds a fresh one.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsApplicationConfigInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsApplicationConfigDS extends CxfGenericGwtRpcDataSource<CxsApplicationConfigInfo, CxsApplicationConfigServiceAsync> {

	public static final String APC_ID = "cxsApc_id";
	public static final String APC_KEY = "cxsApc_key";
	public static final String APC_VALUE = "cxsApc_value";
	/**
	 * Shared instance; null until getInstance first runs, and null again after Factory.resetDS.
	 */
	private static CxsApplicationConfigDS instance = null;

	public static CxsApplicationConfigDS getInstance() {
		if (instance == null) {
			instance = new CxsApplicationConfigDS("cxsApplicationConfigDS");
		}
		return instance;
	}

	protected CxsApplicationConfigDS(String id) {
		super(id);

		this.setTableFields(generateAllFields());
	}

	public static List<DataSourceField> generateAllFields() {

		Map<String, DataSourceField> generatedFieldsMap = CxfGenericGwtRpcDataSource.generateAllFieldsMap("cxsApplicationConfig");
		// The generated map must contain APC_KEY, otherwise get yields null and setCanEdit throws;
		// the key stays fixed in the grid while only the value is editable.
		generatedFieldsMap.get(APC_KEY).setCanEdit(false);
		
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());

	}

	@Override
	public void copyTableMini(Record currentRecord, CxsApplicationConfigInfo currentInstance) {

		if (currentRecord != null && currentInstance != null) {

			// The id is copied only when present, so a new record with no id leaves the instance's
			// id as it was instead of reading an int from a missing attribute.
			if (currentRecord.getAttributeAsString(APC_ID) != null) {
				currentInstance.setId(currentRecord.getAttributeAsInt(APC_ID));
			}

			currentInstance.setKey(currentRecord.getAttributeAsString(APC_KEY));

			currentInstance.setValue(currentRecord.getAttributeAsString(APC_VALUE));

		}

	}

	@Override
	public void copyTableOnly(Record currentRecord, CxsApplicationConfigInfo currentInstance) {

		if (currentRecord != null && currentInstance != null) {

			if (currentRecord.getAttributeAsString(APC_ID) != null) {
				currentInstance.setId(currentRecord.getAttributeAsInt(APC_ID));
			}

			currentInstance.setKey(currentRecord.getAttributeAsString(APC_KEY));

			currentInstance.setValue(currentRecord.getAttributeAsString(APC_VALUE));

		}

	}

	@Override
	public void copyTableMini(CxsApplicationConfigInfo currentInstance, Record currentRecord) {

		if (currentInstance != null && currentRecord != null) {

			// The id is written even when unset, so the record always carries the primary key
			// attribute named by getCxPKAttribute.
			currentRecord.setAttribute(APC_ID, currentInstance.getId());

			currentRecord.setAttribute(APC_KEY, currentInstance.getKey());

			currentRecord.setAttribute(APC_VALUE, currentInstance.getValue());

		}

	}

	@Override
	public void copyTableOnly(CxsApplicationConfigInfo currentInstance, Record currentRecord) {

		if (currentInstance != null && currentRecord != null) {

			currentRecord.setAttribute(APC_ID, currentInstance.getId());

			currentRecord.setAttribute(APC_KEY, currentInstance.getKey());

			currentRecord.setAttribute(APC_VALUE, currentInstance.getValue());

		}

	}

	public CxsApplicationConfigInfo getNewDataObjectInstance() {
		return new CxsApplicationConfigInfo();
	}

	@Override
	public CxsApplicationConfigServiceAsync getServiceAsync() {
		// GWT.create builds the RPC proxy from the synchronous interface, and the cast gives its
		// async form.
		return (CxsApplicationConfigServiceAsync) GWT.create(CxsApplicationConfigService.class);
	}

	@Override
	public String getCxObjectName() {
		return "cxsApplicationConfig";
	}

	@Override
	public String getCxPKAttribute() {
		return APC_ID;
	}

	@Override
	public String getCxTitleAttribute() {
		return APC_KEY;
	}

	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}

	public static class Factory implements IDSFactory {

		public Factory() {
		}

		public void resetDS() {

			// Does nothing when no instance was built; otherwise destroys it and clears the
			// reference so getInstance rebuilds it on demand.
			if (instance == null) {
				return;
			}
			instance.destroy();
			instance = null;
		}

		public CxfGwtRpcDataSource getDS() {
			return CxsApplicationConfigDS.getInstance();
		}
	}
}
