/*
 * Maps license-trace rows between SmartGWT Records and CxsApplicationLicenseTraceInfo objects for
 * a GWT-RPC data source. A single instance is built lazily and registers the fields produced by
 * generateAllFieldsMap for the object name. Four copy methods convert data in either direction.
 * The mini pair moves only the id and parent id, while the only pair moves every column. Each
 * tracked column has a companion TCH flag, which the record holds as a Boolean and the info holds
 * as 1 or 0. Factory lets outside code fetch the shared instance, or destroy it so that the next
 * request builds a new one.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsApplicationLicenseTraceInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsApplicationLicenseTraceDS extends CxfGenericGwtRpcDataSource<CxsApplicationLicenseTraceInfo, CxsApplicationLicenseTraceServiceAsync> {

	/**
	 * These are the record attribute keys used by every copy method below. Each _TCH key pairs
	 * with the column of the same stem, for example APP2_OWNER_TCH with APP2_OWNER.
	 */
	public static final String APP2_ID = "cxsApp2_id";
	public static final String APP2_PARENTID = "cxsApp2_parentId";
	public static final String APP2_CREATEDBY = "cxsApp2_createdBy";
	public static final String APP2_CREATEDDATE = "cxsApp2_createdDate";
	public static final String APP2_CONTEXTLABEL = "cxsApp2_contextLabel";
	public static final String APP2_CONTEXTDESC = "cxsApp2_contextDesc";
	public static final String APP2_OWNER = "cxsApp2_owner";
	public static final String APP2_OWNER_TCH = "cxsApp2_ownerTCH";
	public static final String APP2_GENERATEDBY = "cxsApp2_generatedBy";
	public static final String APP2_GENERATEDBY_TCH = "cxsApp2_generatedByTCH";
	public static final String APP2_EXPIRYDATE = "cxsApp2_expiryDate";
	public static final String APP2_EXPIRYDATE_TCH = "cxsApp2_expiryDateTCH";
	public static final String APP2_OPTIONS = "cxsApp2_options";
	public static final String APP2_OPTIONS_TCH = "cxsApp2_optionsTCH";
	public static final String APP2_LICENSEKEY = "cxsApp2_licenseKey";
	public static final String APP2_LICENSEKEY_TCH = "cxsApp2_licenseKeyTCH";
	public static final String APP2_VALUE = "cxsApp2_value";
	public static final String APP2_VALUE_TCH = "cxsApp2_valueTCH";
	
	/**
	 * The shared instance is null until the first getInstance call, and null again after
	 * Factory.resetDS.
	 */
	private static CxsApplicationLicenseTraceDS instance = null;

	/**
	 * Creates the data source on first use with the id cxsApplicationLicenseTraceDS, and returns
	 * that same object on every later call until a reset.
	 */
	public static CxsApplicationLicenseTraceDS getInstance() {     
		if (instance == null) {
			instance = new CxsApplicationLicenseTraceDS("cxsApplicationLicenseTraceDS");
		}
		return instance;
	}

	/**
	 * The constructor is protected, so callers go through getInstance. The field list is installed
	 * here, so the data source has its fields as soon as it exists.
	 */
	protected CxsApplicationLicenseTraceDS(String id) {
		super(id);
		setTableFields(generateAllFields());
	}
	
	/**
	 * This is static so that other data sources can reuse these fields. The generated map's values
	 * go into a new list, so callers can change the list without altering the map.
	 */
	public static List<DataSourceField> generateAllFields() {
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsApplicationLicenseTrace");
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}
	
	@Override
	public void copyTableMini(Record record, CxsApplicationLicenseTraceInfo info) {
		// A null on either side turns the copy into a no-op instead of an exception.
		if (record == null || info == null) {
			return;
		}
		// The string probe skips the numeric read when the attribute is absent. The info then
		// keeps its current id instead of being handed whatever getAttributeAsInt returns for a
		// missing key.
		if (record.getAttributeAsString(APP2_ID) != null)
			info.setId(record.getAttributeAsInt(APP2_ID));
		if (record.getAttributeAsString(APP2_PARENTID) != null)
			info.setParentId(record.getAttributeAsInt(APP2_PARENTID));
	}
	
	@Override
	public void copyTableOnly(Record record, CxsApplicationLicenseTraceInfo info) {
		if (record == null || info == null) {
			return;
		}
		if (record.getAttributeAsString(APP2_ID) != null)
			info.setId(record.getAttributeAsInt(APP2_ID));
		if (record.getAttributeAsString(APP2_PARENTID) != null)
			info.setParentId(record.getAttributeAsInt(APP2_PARENTID));
		// Plain string columns are copied without a check, so an absent attribute overwrites the
		// info's value with null.
		info.setCreatedBy(record.getAttributeAsString(APP2_CREATEDBY));
		// Dates are read only when present and pass through validateDate before being stored.
		if (record.getAttributeAsString(APP2_CREATEDDATE) != null)
			info.setCreatedDate(validateDate(record.getAttributeAsDate(APP2_CREATEDDATE)));
		info.setContextLabel(record.getAttributeAsString(APP2_CONTEXTLABEL));
		info.setContextDesc(record.getAttributeAsString(APP2_CONTEXTDESC));
		info.setOwner(record.getAttributeAsString(APP2_OWNER));
		// Checkbox flags become ints: a record value of true stores 1 and false stores 0. An
		// absent flag leaves the info's flag untouched.
		if (record.getAttributeAsString(APP2_OWNER_TCH) != null)
			info.setOwnerTCH(record.getAttributeAsBoolean(APP2_OWNER_TCH) ? 1 : 0);	
		info.setGeneratedBy(record.getAttributeAsString(APP2_GENERATEDBY));
		if (record.getAttributeAsString(APP2_GENERATEDBY_TCH) != null)
			info.setGeneratedByTCH(record.getAttributeAsBoolean(APP2_GENERATEDBY_TCH) ? 1 : 0);	
		if (record.getAttributeAsString(APP2_EXPIRYDATE) != null)
			info.setExpiryDate(validateDate(record.getAttributeAsDate(APP2_EXPIRYDATE)));
		if (record.getAttributeAsString(APP2_EXPIRYDATE_TCH) != null)
			info.setExpiryDateTCH(record.getAttributeAsBoolean(APP2_EXPIRYDATE_TCH) ? 1 : 0);	
		info.setOptions(record.getAttributeAsString(APP2_OPTIONS));
		if (record.getAttributeAsString(APP2_OPTIONS_TCH) != null)
			info.setOptionsTCH(record.getAttributeAsBoolean(APP2_OPTIONS_TCH) ? 1 : 0);	
		info.setLicenseKey(record.getAttributeAsString(APP2_LICENSEKEY));
		if (record.getAttributeAsString(APP2_LICENSEKEY_TCH) != null)
			info.setLicenseKeyTCH(record.getAttributeAsBoolean(APP2_LICENSEKEY_TCH) ? 1 : 0);	
		info.setValue(record.getAttributeAsString(APP2_VALUE));
		if (record.getAttributeAsString(APP2_VALUE_TCH) != null)
			info.setValueTCH(record.getAttributeAsBoolean(APP2_VALUE_TCH) ? 1 : 0);	
	}
	
	@Override
	public void copyTableMini(CxsApplicationLicenseTraceInfo info, Record record) {
		if (record == null || info == null) {
			return;
		}
		// Only the identifying pair is written. Every other attribute already on the record is
		// left as it was.
		record.setAttribute(APP2_ID, info.getId());
		record.setAttribute(APP2_PARENTID, info.getParentId());
	}
	
	@Override
	public void copyTableOnly(CxsApplicationLicenseTraceInfo info, Record record) {
		if (record == null || info == null) {
			return;
		}
		record.setAttribute(APP2_ID, info.getId());
		record.setAttribute(APP2_PARENTID, info.getParentId());
		record.setAttribute(APP2_CREATEDBY, info.getCreatedBy());
		record.setAttribute(APP2_CREATEDDATE, info.getCreatedDate());
		record.setAttribute(APP2_CONTEXTLABEL, info.getContextLabel());
		record.setAttribute(APP2_CONTEXTDESC, info.getContextDesc());
		record.setAttribute(APP2_OWNER, info.getOwner());
		// The int flag goes through toBoolean, so the record holds the Boolean form that
		// copyTableOnly(Record, info) reads back.
		record.setAttribute(APP2_OWNER_TCH, toBoolean(info.getOwnerTCH()));
		record.setAttribute(APP2_GENERATEDBY, info.getGeneratedBy());
		record.setAttribute(APP2_GENERATEDBY_TCH, toBoolean(info.getGeneratedByTCH()));
		record.setAttribute(APP2_EXPIRYDATE, info.getExpiryDate());
		record.setAttribute(APP2_EXPIRYDATE_TCH, toBoolean(info.getExpiryDateTCH()));
		record.setAttribute(APP2_OPTIONS, info.getOptions());
		record.setAttribute(APP2_OPTIONS_TCH, toBoolean(info.getOptionsTCH()));
		record.setAttribute(APP2_LICENSEKEY, info.getLicenseKey());
		record.setAttribute(APP2_LICENSEKEY_TCH, toBoolean(info.getLicenseKeyTCH()));
		record.setAttribute(APP2_VALUE, info.getValue());
		record.setAttribute(APP2_VALUE_TCH, toBoolean(info.getValueTCH()));
	}
	
	@Override
	public CxsApplicationLicenseTraceInfo getNewDataObjectInstance() {
		return new CxsApplicationLicenseTraceInfo();
	}

	@Override
	public CxsApplicationLicenseTraceServiceAsync getServiceAsync() {
		// GWT.create is invoked on each call to produce the async proxy for
		// CxsApplicationLicenseTraceService; nothing here caches it.
		return GWT.create(CxsApplicationLicenseTraceService.class);		
	}
	
	@Override
	public String getCxObjectName() {
		return "cxsApplicationLicenseTrace";
	}
	
	@Override
	public String getCxPKAttribute() {
		return APP2_ID;
	}
	
	/**
	 * The id serves as the title attribute as well as the primary key.
	 */
	@Override
	public String getCxTitleAttribute() {
		return APP2_ID;
	}
	
	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}
	
	/**
	 * resetDS does nothing when no instance was built. Otherwise it destroys the SmartGWT data
	 * source and clears the field, so the next getDS call builds a fresh one through getInstance.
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
