/*
 * Client-side data source for automatic numbering rules: a singleton, built on first use, that
 * converts between grid Records and CxsNumerotationAutoInfo objects over GWT RPC. Each rule holds
 * a field name and a formula, and the field name also serves as the record title. When
 * copyTableOnly copies a rule into a record, it also stores the part of the field name before the
 * first dot as an object name. The Info object has no counterpart for that attribute. The Factory
 * discards the singleton so that the next getInstance builds it again.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsNumerotationAutoInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsNumerotationAutoDS extends CxfGenericGwtRpcDataSource<CxsNumerotationAutoInfo, CxsNumerotationAutoServiceAsync> {  

	public static final String NAU_ID = "cxsNau_id"; 
	public static final String NAU_FIELDNAME = "cxsNau_fieldName"; 
	public static final String NAU_FORMULA = "cxsNau_formula"; 
	
	private static CxsNumerotationAutoDS instance;  
	  
	public static CxsNumerotationAutoDS getInstance() {  
		if (instance == null) {  
			instance = new CxsNumerotationAutoDS("cxsNumerotationAutoDS");   
		}  
		return instance;  
	}  

	protected CxsNumerotationAutoDS(String id) {
		super(id);
		this.setTableFields(generateAllFields());
	}

	public static List<DataSourceField> generateAllFields() {
		Map<String,DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsNumerotationAuto");
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}

	public void copyTableMini(Record source, CxsNumerotationAutoInfo dest) {
		if (source == null || dest == null) return;
		// The id is copied only when present, so a record without one leaves dest's id unchanged.
		if (source.getAttributeAsString(NAU_ID) != null) dest.setId(source.getAttributeAsInt(NAU_ID));
		dest.setFieldName(source.getAttributeAsString(NAU_FIELDNAME));
		dest.setFormula(source.getAttributeAsString(NAU_FORMULA));
	}

	public void copyTableOnly(Record source, CxsNumerotationAutoInfo dest) {
		if (source == null || dest == null) return;
		if (source.getAttributeAsString(NAU_ID) != null) dest.setId(source.getAttributeAsInt(NAU_ID));
		dest.setFieldName(source.getAttributeAsString(NAU_FIELDNAME));
		dest.setFormula(source.getAttributeAsString(NAU_FORMULA));
	}

	/**
	 * Unlike the table-only copy, this leaves out the formula and the derived object name, so a
	 * record filled here shows only id and field name.
	 */
	public void copyTableMini(CxsNumerotationAutoInfo source, Record dest) {
		if (source == null || dest == null) return;
		dest.setAttribute(NAU_ID, source.getId());
		dest.setAttribute(NAU_FIELDNAME, source.getFieldName());
	}

	public void copyTableOnly(CxsNumerotationAutoInfo source, Record dest) {
		if (source == null || dest == null) return;
		dest.setAttribute(NAU_ID, source.getId());
		dest.setAttribute(NAU_FIELDNAME, source.getFieldName());
		dest.setAttribute(NAU_FORMULA, source.getFormula());
		// The object name is derived only when the field name exists and contains a dot; otherwise
		// the attribute is left as it was in dest.
		if (source.getFieldName()!=null && source.getFieldName().indexOf(".") != -1) {
			// Takes the text before the first dot: invoice.number gives invoice, a.b.c gives a,
			// and .number gives an empty string.
			dest.setAttribute(NAU_OBJECT_NAME, source.getFieldName().substring(0, source.getFieldName().indexOf(".")));
		}
	}

	public CxsNumerotationAutoInfo getNewDataObjectInstance() {
		return new CxsNumerotationAutoInfo();
	}

	public CxsNumerotationAutoServiceAsync getServiceAsync() {
		return (CxsNumerotationAutoServiceAsync) GWT.create(CxsNumerotationAutoService.class);
	}

	public String getCxObjectName() {
		return "cxsNumerotationAuto";
	}

	public String getCxPKAttribute() {
		return NAU_ID;
	}

	public String getCxTitleAttribute() {
		return NAU_FIELDNAME;
	}
	
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}
	
	public static class Factory implements IDSFactory {
    	public void resetDS() {
    		// Returning early on a missing instance keeps repeated resets from calling destroy on
    		// null.
    		if (instance == null) return;
        	instance.destroy();
        	instance = null;
    	}
    	public CxfGwtRpcDataSource getDS() {
    		return CxsNumerotationAutoDS.getInstance();
    	}
	}

	/**
	 * A compile-time constant, so copyTableOnly can use it although it is declared later; in this
	 * class only copyTableOnly writes it, and no copy method reads it back.
	 */
	public static final String NAU_OBJECT_NAME = "cxsNau_objectName";
}
