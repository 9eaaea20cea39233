/*
 * Maps application version rows (id, module, version, date and user) between SmartGWT Records and
 * CxsApplicationVersionInfo for a GWT-RPC data source. The data source lives as a lazily built,
 * resettable singleton. The mini copies move id, module and version, and writing a mini record
 * also adds the date. The only copies add the date and the user in both directions. Version is the
 * title attribute and id is the primary key.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsApplicationVersionInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsApplicationVersionDS extends CxfGenericGwtRpcDataSource<CxsApplicationVersionInfo, CxsApplicationVersionServiceAsync> {

	public static final String APV_ID = "cxsApv_id";
	public static final String APV_MODULE = "cxsApv_module";
	public static final String APV_VERSION = "cxsApv_version";
	public static final String APV_DATE = "cxsApv_date";
	public static final String APV_USER = "cxsApv_user";
	
	/**
	 * The shared instance, created by getInstance and cleared by Factory.resetDS.
	 */
	private static CxsApplicationVersionDS instance = null;

	public static CxsApplicationVersionDS getInstance() {     
		if (instance == null) {
			instance = new CxsApplicationVersionDS("cxsApplicationVersionDS");
		}
		return instance;
	}

	protected CxsApplicationVersionDS(String id) {
		super(id);
		setTableFields(generateAllFields());
	}
	
	public static List<DataSourceField> generateAllFields() {
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsApplicationVersion");
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}
	
	@Override
	public void copyTableMini(Record record, CxsApplicationVersionInfo info) {
		if (record == null || info == null) {
			return;
		}
		// The id is read only when the attribute is present, so an absent id leaves the info's id
		// unchanged. Module and version are copied without a check, so an absent value becomes
		// null.
		if (record.getAttributeAsString(APV_ID) != null)
			info.setId(record.getAttributeAsInt(APV_ID));
		info.setModule(record.getAttributeAsString(APV_MODULE));
		info.setVersion(record.getAttributeAsString(APV_VERSION));
	}
	
	@Override
	public void copyTableOnly(Record record, CxsApplicationVersionInfo info) {
		if (record == null || info == null) {
			return;
		}
		if (record.getAttributeAsString(APV_ID) != null)
			info.setId(record.getAttributeAsInt(APV_ID));
		info.setModule(record.getAttributeAsString(APV_MODULE));
		info.setVersion(record.getAttributeAsString(APV_VERSION));
		// The date is read only when present and passes through validateDateTime, not the
		// validateDate used by the license-trace mapping.
		if (record.getAttributeAsString(APV_DATE) != null)
			info.setDate(validateDateTime(record.getAttributeAsDate(APV_DATE)));
		info.setUser(record.getAttributeAsString(APV_USER));
	}
	
	@Override
	public void copyTableMini(CxsApplicationVersionInfo info, Record record) { 
		if (record == null || info == null) {
			return;
		}
		record.setAttribute(APV_ID, info.getId());
		record.setAttribute(APV_MODULE, info.getModule());
		record.setAttribute(APV_VERSION, info.getVersion());
		// This direction also writes the date, although copyTableMini(Record, info) does not read
		// it back.
		record.setAttribute(APV_DATE, info.getDate());
	}
	
	@Override
	public void copyTableOnly(CxsApplicationVersionInfo info, Record record) {
		if (record == null || info == null) {
			return;
		}
		record.setAttribute(APV_ID, info.getId());
		record.setAttribute(APV_MODULE, info.getModule());
		record.setAttribute(APV_VERSION, info.getVersion());
		record.setAttribute(APV_DATE, info.getDate());
		record.setAttribute(APV_USER, info.getUser());
	}
	
	@Override
	public CxsApplicationVersionInfo getNewDataObjectInstance() {
		return new CxsApplicationVersionInfo();
	}

	@Override
	public CxsApplicationVersionServiceAsync getServiceAsync() {
		// Returns a freshly created async proxy for CxsApplicationVersionService on each call.
		return GWT.create(CxsApplicationVersionService.class);		
	}
	
	@Override
	public String getCxObjectName() {
		return "cxsApplicationVersion";
	}
	
	@Override
	public String getCxPKAttribute() {
		return APV_ID;
	}
	
	@Override
	public String getCxTitleAttribute() {
		// The version string, not the id, is the title attribute.
		return APV_VERSION;
	}
	
	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}
	
	/**
	 * Destroys and clears the singleton only when one exists, so the next getDS call rebuilds it
	 * with freshly generated fields.
	 */
	public static class Factory implements IDSFactory {	

		@Override
		public void resetDS() {
			if (instance == null) return;
			
			instance.destroy(); 
			instance = null;
		}

		@Override
		public CxfGwtRpcDataSource getDS() {
			return getInstance();
		}
	}
}
