/*
 * Client-side data source for local types: a singleton, built on first use, that converts between
 * grid Records and CxsLocalTypeInfo objects and reaches the server over GWT RPC. Its field list
 * comes from the inherited generateAllFieldsMap for the object name cxsLocalType. The copy methods
 * move the id, nom and image attributes in both directions. The Factory lets shared code reach or
 * discard the singleton, and after resetDS the next getInstance builds a fresh one.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsLocalTypeInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsLocalTypeDS extends CxfGenericGwtRpcDataSource<CxsLocalTypeInfo, CxsLocalTypeServiceAsync> {  

	/**
	 * Record attribute keys used by every copy method and by the primary-key and title getters, so
	 * renaming one changes all of them at once.
	 */
	public static final String LOT_ID = "cxsLot_id"; 
	public static final String LOT_NOM = "cxsLot_nom"; 
	public static final String LOT_IMAGE = "cxsLot_image"; 
	
	private static CxsLocalTypeDS instance;  
	  
	public static CxsLocalTypeDS getInstance() {  
		if (instance == null) {  
			instance = new CxsLocalTypeDS("cxsLocalTypeDS");   
		}  
		return instance;  
	}  

	protected CxsLocalTypeDS(String id) {
		super(id);
		// Field definitions are installed during construction, so they exist before getInstance
		// hands the data source out.
		this.setTableFields(generateAllFields());
	}

	public static List<DataSourceField> generateAllFields() {
		// The map is keyed by field name, and only its values are kept, in the map's iteration
		// order.
		Map<String,DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsLocalType");
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}

	public void copyTableMini(Record source, CxsLocalTypeInfo dest) {
		if (source == null || dest == null) return;
		// The id is copied only when the record holds one, so a record without an id leaves dest's
		// current id untouched instead of writing a converted empty value.
		if (source.getAttributeAsString(LOT_ID) != null) dest.setId(source.getAttributeAsInt(LOT_ID));
		dest.setNom(source.getAttributeAsString(LOT_NOM));
		dest.setImage(source.getAttributeAsString(LOT_IMAGE));
	}

	public void copyTableOnly(Record source, CxsLocalTypeInfo dest) {
		if (source == null || dest == null) return;
		if (source.getAttributeAsString(LOT_ID) != null) dest.setId(source.getAttributeAsInt(LOT_ID));
		dest.setNom(source.getAttributeAsString(LOT_NOM));
		dest.setImage(source.getAttributeAsString(LOT_IMAGE));
	}

	public void copyTableMini(CxsLocalTypeInfo source, Record dest) {
		if (source == null || dest == null) return;
		// Every attribute is written even when the Info value is null, so stale values in dest are
		// overwritten.
		dest.setAttribute(LOT_ID, source.getId());
		dest.setAttribute(LOT_NOM, source.getNom());
		dest.setAttribute(LOT_IMAGE, source.getImage());
	}

	public void copyTableOnly(CxsLocalTypeInfo source, Record dest) {
		if (source == null || dest == null) return;
		dest.setAttribute(LOT_ID, source.getId());
		dest.setAttribute(LOT_NOM, source.getNom());
		dest.setAttribute(LOT_IMAGE, source.getImage());
	}

	public CxsLocalTypeInfo getNewDataObjectInstance() {
		return new CxsLocalTypeInfo();
	}

	public CxsLocalTypeServiceAsync getServiceAsync() {
		return (CxsLocalTypeServiceAsync) GWT.create(CxsLocalTypeService.class);
	}

	public String getCxObjectName() {
		return "cxsLocalType";
	}

	public String getCxPKAttribute() {
		return LOT_ID;
	}

	public String getCxTitleAttribute() {
		return LOT_NOM;
	}
	
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}
	
	public static class Factory implements IDSFactory {
    	public void resetDS() {
    		if (instance == null) return;
        	// destroy runs while the reference still points at the live instance, and clearing it
        	// afterwards makes the next getInstance build a new data source under the same ID.
        	instance.destroy();
        	instance = null;
    	}
    	public CxfGwtRpcDataSource getDS() {
    		return CxsLocalTypeDS.getInstance();
    	}
	}
}
