/*
 * Client-side data source that converts application license rows between SmartGWT Records and
 * CxsApplicationLicenseInfo objects and supplies the async license RPC proxy. The shared instance
 * is created lazily by getInstance, with fields from the generic map for "cxsApplicationLicense"
 * and the skip-activation column hidden. Copying comes in three widths: the mini pair moves only
 * id and license key, the table-only pair moves every scalar column, and copyTableDetail also
 * reads per-object record limits from a nested record array. Factory.resetDS destroys and forgets
 * the instance so the next getDS builds a new one.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsApplicationLicenseInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsApplicationLicenseDS extends CxfGenericGwtRpcDataSource<CxsApplicationLicenseInfo, CxsApplicationLicenseServiceAsync>{
	public static final String APP_ID = "cxsApp_id";
	public static final String APP_OWNER = "cxsApp_owner";
	public static final String APP_GENERATED_BY = "cxsApp_generatedBy";
	public static final String APP_EXPIRYDATE = "cxsApp_expiryDate";
	public static final String APP_CREATEDDATE = "cxsApp_createdDate";
	public static final String APP_OPTIONS = "cxsApp_options";
	public static final String APP_LICENSEKEY = "cxsApp_licenseKey";
	public static final String APP_VALUE = "cxsApp_value";
	public static final String APP_SKIP_ACTIVATION = "cxsApp_skipActivation";
	
	/**
	 * Shared instance; null until getInstance first runs, and null again after Factory.resetDS.
	 */
	private static CxsApplicationLicenseDS instance = null;

	/**
	 * Attribute holding a nested array of records, each pairing an object name under
	 * COL_OBJECT_NAME with a maximum count under COL_MAX.
	 */
	public static final String APP_MAX_RECORDS = "cxsApp_maxRecords";
	public static final String COL_OBJECT_NAME = "colObj";
	public static final String COL_MAX = "colMax";
	
	public static CxsApplicationLicenseDS getInstance() {
		if (instance == null) {
		 instance = new CxsApplicationLicenseDS("cxsApplicationLicenseDS");
		}
		return instance;
	 }

	 protected CxsApplicationLicenseDS(String id) {
			super(id);
			
			this.setTableFields(generateAllFields());
	}

	 public static List<DataSourceField> generateAllFields() {
			
		Map<String, DataSourceField> generatedFieldsMap = CxfGenericGwtRpcDataSource.generateAllFieldsMap("cxsApplicationLicense");

		// The generated map must contain APP_SKIP_ACTIVATION, otherwise get yields null and
		// setHidden throws.
		generatedFieldsMap.get(APP_SKIP_ACTIVATION).setHidden(true);

		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	 }
	 
	public void copyTableMini(Record currentRecord, CxsApplicationLicenseInfo currentInstance) {

		 if(currentRecord!=null && currentInstance!=null)
	        {
			 // The id is copied only when present, so a record with no id leaves the instance's id
			 // unchanged.
			 if(currentRecord.getAttributeAsString(APP_ID) != null)
				 currentInstance.setId(currentRecord.getAttributeAsInt(APP_ID));

			 currentInstance.setLicenseKey(currentRecord.getAttributeAsString(APP_LICENSEKEY));

	        }
	}

	public void copyTableOnly(Record currentRecord, CxsApplicationLicenseInfo currentInstance) {

		 if(currentRecord!=null && currentInstance!=null)
	        {
			 if(currentRecord.getAttributeAsString(APP_ID) != null)
				 currentInstance.setId(currentRecord.getAttributeAsInt(APP_ID));

			 currentInstance.setOwner(currentRecord.getAttributeAsString(APP_OWNER));

			 currentInstance.setGeneratedBy(currentRecord.getAttributeAsString(APP_GENERATED_BY));

			 // Dates pass through validateDate only when present; a missing date keeps the
			 // instance's current value, whereas owner, options and the other strings are
			 // overwritten even with null.
			 if(currentRecord.getAttributeAsString(APP_EXPIRYDATE) != null)
				 currentInstance.setExpiryDate(validateDate(currentRecord.getAttributeAsDate(APP_EXPIRYDATE)));

			 if (currentRecord.getAttributeAsString(APP_CREATEDDATE) != null) {
				 currentInstance.setCreatedDate(validateDate(currentRecord.getAttributeAsDate(APP_CREATEDDATE)));
			 }

			 currentInstance.setOptions(currentRecord.getAttributeAsString(APP_OPTIONS));

			 currentInstance.setLicenseKey(currentRecord.getAttributeAsString(APP_LICENSEKEY));

			 currentInstance.setValue(currentRecord.getAttributeAsString(APP_VALUE));

			 // The boolean is read only when set; otherwise the instance keeps its own
			 // skipActivation value.
			 if (currentRecord.getAttributeAsString(APP_SKIP_ACTIVATION) != null)
				 currentInstance.setSkipActivation(currentRecord.getAttributeAsBoolean(APP_SKIP_ACTIVATION));
	        }
	}

	/**
	 * Runs the full scalar copy first, then merges limits into the instance's existing maxRecords
	 * map, which must not be null: entries already there stay, and a repeated object name
	 * overwrites the earlier count.
	 */
	public void copyTableDetail(Record currentRecord, CxsApplicationLicenseInfo currentInstance) {
		
		if(currentRecord!=null && currentInstance!=null)
        {
			copyTableOnly(currentRecord, currentInstance);

			if (currentRecord.getAttribute(APP_MAX_RECORDS) != null) {
				Record[] arrLignes = currentRecord.getAttributeAsRecordArray(APP_MAX_RECORDS);
				for (int i = 0 ; i < arrLignes.length ; i++) {
					// Rows lacking either the name or the count are skipped; for example rows
					// {colObj=A, colMax=5} and {colObj=B} add only A mapped to 5.
					if (arrLignes[i].getAttribute(COL_OBJECT_NAME) != null && arrLignes[i].getAttribute(COL_MAX) != null) {
						currentInstance.getMaxRecords().put(arrLignes[i].getAttribute(COL_OBJECT_NAME), arrLignes[i].getAttributeAsInt(COL_MAX));
					}
				}
			}
        }
	}

	/**
	 * Writes just the id and license key, the attributes returned by getCxPKAttribute and
	 * getCxTitleAttribute.
	 */
	public void copyTableMini(CxsApplicationLicenseInfo currentInstance, Record currentRecord) {

		if(currentInstance!=null && currentRecord!=null)
        {
			currentRecord.setAttribute(APP_ID, currentInstance.getId());
			
			currentRecord.setAttribute(APP_LICENSEKEY, currentInstance.getLicenseKey());

        }
	}

	public void copyTableOnly(CxsApplicationLicenseInfo currentInstance, Record currentRecord) {

		if(currentInstance!=null && currentRecord!=null)
        {
			currentRecord.setAttribute(APP_ID, currentInstance.getId());

			currentRecord.setAttribute(APP_OWNER, currentInstance.getOwner());

			currentRecord.setAttribute(APP_GENERATED_BY, currentInstance.getGeneratedBy());
			
			currentRecord.setAttribute(APP_EXPIRYDATE, currentInstance.getExpiryDate());

			currentRecord.setAttribute(APP_CREATEDDATE, currentInstance.getCreatedDate());

			currentRecord.setAttribute(APP_OPTIONS, currentInstance.getOptions());

			currentRecord.setAttribute(APP_LICENSEKEY, currentInstance.getLicenseKey());

			currentRecord.setAttribute(APP_VALUE, currentInstance.getValue());

			// Skip-activation is always written back, even though generateAllFields hides that
			// column in the grid.
			currentRecord.setAttribute(APP_SKIP_ACTIVATION, currentInstance.isSkipActivation());
			
        }

	}
	
	@Override
	public CxsApplicationLicenseInfo getNewDataObjectInstance() {
		return new CxsApplicationLicenseInfo();
		
	}

	@Override
	public CxsApplicationLicenseServiceAsync getServiceAsync() {
		return (CxsApplicationLicenseServiceAsync) GWT.create(CxsApplicationLicenseService.class);
	}

	@Override
	public String getCxObjectName() {
		return "cxsApplicationLicense";
	}

	@Override
	public String getCxPKAttribute() {
		return APP_ID;
	}

	@Override
	public String getCxTitleAttribute() {
		// The license key serves as the display title of a row.
		return APP_LICENSEKEY;
	}

	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}

	  public static class Factory implements IDSFactory {
	           
		 	public Factory(){
		 		
		 	}
	      	public void resetDS() {

	      		// Does nothing when no instance exists; otherwise destroys it and clears the
	      		// reference so getInstance rebuilds it on the next call.
	      		if (instance == null) return;
	     		instance.destroy();
	     		instance = null;
	       	}  
	     	public CxfGwtRpcDataSource getDS() {
	           return CxsApplicationLicenseDS.getInstance();
	     	}
	  }
}
