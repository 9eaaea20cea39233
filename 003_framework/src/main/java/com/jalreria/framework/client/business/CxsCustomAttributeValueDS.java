/*
 * Client data source for custom attribute values, mapping cxsCuv_ record attributes to
 * CxsCustomAttributeValueInfo and reaching the server through its GWT RPC service. It uses the
 * same lazy single instance and Factory reset as CxsCustomAttributeDS, and its records also carry
 * that class's attribute columns. copyValues joins the two: each direction copies the value
 * columns, then hands the nested attribute to the shared CxsCustomAttributeDS instance, so both
 * kinds of column sit side by side in one flat record.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsCustomAttributeInfo;
import com.jalreria.framework.shared.info.CxsCustomAttributeValueInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsCustomAttributeValueDS extends CxfGenericGwtRpcDataSource<CxsCustomAttributeValueInfo, CxsCustomAttributeValueServiceAsync> {
	// start static constants
	public static final String CUV_ID            = "cxsCuv_id";
	public static final String CUV_PARENT_ID     = "cxsCuv_parentId";
	public static final String CUV_PARENT_TYPE   = "cxsCuv_parentType"; 
	public static final String CUV_TEXT_VALUE    = "cxsCuv_textValue"; 
	public static final String CUV_INT_VALUE     = "cxsCuv_intValue"; 
	public static final String CUV_DOUBLE_VALUE  = "cxsCuv_doubleValue"; 
	public static final String CUV_DATE_VALUE    = "cxsCuv_dateValue";
	public static final String CUV_DATETIME_VALUE= "cxsCuv_dateTimeValue";
	
	// End static constants
	
	
	public static class Factory implements IDSFactory{

		@Override
		public void resetDS() {
			// Nothing to destroy before the first getInstance call.
			if(instance == null) return;
			instance.destroy();
			// Cleared so the next getInstance builds a new data source.
			instance = null;
		}

		@Override
		public CxfGwtRpcDataSource getDS() {
			return CxsCustomAttributeValueDS.getInstance();
		}
	
	}
	
	/**
	 * Creates the instance on first use under the ID cxsCustomAttributeValueDS.
	 */
	public static CxsCustomAttributeValueDS getInstance() {
		if (instance == null) {
             instance = new CxsCustomAttributeValueDS("cxsCustomAttributeValueDS");
		}
		return instance;
	}

	private static CxsCustomAttributeValueDS instance = null;

	
	/**
	 * Protected so callers go through getInstance.
	 */
	protected CxsCustomAttributeValueDS(String id) {
		super(id);
		this.setTableFields(generateAllFields());
		// Also expose the fields of the related custom attribute
		addCXFields(CxsCustomAttributeDS.generateAllFields(), 1, "cxsCustomAttribute");
	}

	/**
	 * Returns only the generated value fields; the attribute fields are added separately in the
	 * constructor.
	 */
	public static List<DataSourceField> generateAllFields(){
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsCustomAttributeValue");
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}

	@Override
	public void copyTableMini(Record fromRecord, CxsCustomAttributeValueInfo to){
		if (fromRecord == null || to == null) return; 
		if(fromRecord.getAttributeAsString(CUV_ID) != null)  to.setId(fromRecord.getAttributeAsInt(CUV_ID));
		
	}

	@Override
	public void copyTableOnly(Record fromRecord, CxsCustomAttributeValueInfo to){
		if (fromRecord == null || to == null) return; 
		if(fromRecord.getAttributeAsString(CUV_ID) != null)  to.setId(fromRecord.getAttributeAsInt(CUV_ID));
		if(fromRecord.getAttributeAsString(CUV_PARENT_ID) != null)  to.setParentId(fromRecord.getAttributeAsInt(CUV_PARENT_ID));
		to.setParentType(fromRecord.getAttributeAsString(CUV_PARENT_TYPE));
		to.setTextValue(fromRecord.getAttributeAsString(CUV_TEXT_VALUE));
		if(fromRecord.getAttributeAsString(CUV_INT_VALUE) != null)  to.setIntValue(fromRecord.getAttributeAsInt(CUV_INT_VALUE));
		if(fromRecord.getAttributeAsString(CUV_DOUBLE_VALUE) != null)  to.setDoubleValue(fromRecord.getAttributeAsDouble(CUV_DOUBLE_VALUE));
		if(fromRecord.getAttributeAsString(CUV_DATE_VALUE) != null)  to.setDateValue(validateDate(fromRecord.getAttributeAsDate(CUV_DATE_VALUE)));
		if(fromRecord.getAttributeAsString(CUV_DATETIME_VALUE) != null)  to.setDateTimeValue(validateDateTime(fromRecord.getAttributeAsDate(CUV_DATETIME_VALUE)));
				
	}

	@Override
	public void copyTableMini(CxsCustomAttributeValueInfo from, Record toRecord){
		if (from == null || toRecord == null) return; 
		toRecord.setAttribute(CUV_ID,from.getId());
		toRecord.setAttribute(CUV_ID,from.getId());
	}

	@Override
	public void copyTableOnly(CxsCustomAttributeValueInfo from, Record toRecord){
		if (from == null || toRecord == null) return; 
		toRecord.setAttribute(CUV_ID,from.getId());
		toRecord.setAttribute(CUV_PARENT_ID,from.getParentId());
		toRecord.setAttribute(CUV_PARENT_TYPE,from.getParentType());
		toRecord.setAttribute(CUV_TEXT_VALUE,from.getTextValue());
		toRecord.setAttribute(CUV_INT_VALUE,from.getIntValue());
		toRecord.setAttribute(CUV_DOUBLE_VALUE,from.getDoubleValue());
		toRecord.setAttribute(CUV_DATE_VALUE,from.getDateValue());
		toRecord.setAttribute(CUV_DATETIME_VALUE,from.getDateTimeValue());
		
	}


	@Override
	public void copyValues(Record lgRec, CxsCustomAttributeValueInfo cxsCuv){
		if (lgRec == null || cxsCuv == null) return; 
		copyTableOnly(lgRec, cxsCuv);
		
						
		cxsCuv.setCxsCustomAttribute(new CxsCustomAttributeInfo());
		CxsCustomAttributeDS.getInstance().copyTableOnly(lgRec, cxsCuv.getCxsCustomAttribute());
	}
	
	
	@Override
	public void copyValues(CxsCustomAttributeValueInfo cxsCuv, Record lgRec){
		if (cxsCuv == null || lgRec == null) return; 
		copyTableOnly(cxsCuv, lgRec);
		
						
		CxsCustomAttributeDS.getInstance().copyTableOnly(cxsCuv.getCxsCustomAttribute(), lgRec);
					
	}
	
	
	
	@Override
	public CxsCustomAttributeValueInfo getNewDataObjectInstance(){
		return new CxsCustomAttributeValueInfo();
	}

	@Override
	public CxsCustomAttributeValueServiceAsync getServiceAsync(){
		// GWT.create builds the RPC proxy for the value service.
		return (CxsCustomAttributeValueServiceAsync) GWT.create(CxsCustomAttributeValueService.class);
	}


	@Override
	public String getCxObjectName() {
		return "cxsCustomAttributeValue";
	}


	@Override
	public String getCxPKAttribute() {
		return CUV_ID;
	}


	@Override
	public String getCxTitleAttribute() {
		return CUV_ID;
	}


	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord(); 
	}

}
