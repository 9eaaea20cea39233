/*
 * Client-side data source for mail types: a singleton, built on first use, that converts between
 * grid Records and CxsMailTypeInfo objects and talks to CxsMailTypeService over GWT RPC. The mini
 * copies move only the id, title and subject. The table-only copies also carry the object name and
 * message, so a record filled by copyTableMini lacks those two. Records are keyed by MAT_ID and
 * titled by MAT_TITLE. The Factory can discard the singleton, and the next getInstance then
 * rebuilds it.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsMailTypeInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsMailTypeDS extends CxfGenericGwtRpcDataSource<CxsMailTypeInfo, CxsMailTypeServiceAsync> {  

	/**
	 * Attribute keys shared by all copy methods; MAT_ID also serves as the primary key and
	 * MAT_TITLE as the title attribute.
	 */
	public static final String MAT_ID = "cxsMat_id"; 
	public static final String MAT_OBJECT_NAME = "cxsMat_objectName"; 
	public static final String MAT_TITLE = "cxsMat_title"; 
	public static final String MAT_SUBJECT = "cxsMat_subject"; 
	public static final String MAT_MESSAGE = "cxsMat_message"; 
	
	private static CxsMailTypeDS instance;  
	  
	public static CxsMailTypeDS getInstance() {  
		if (instance == null) {  
			instance = new CxsMailTypeDS("cxsMailTypeDS");   
		}  
		return instance;  
	}  

	protected CxsMailTypeDS(String id) {
		super(id);
		this.setTableFields(generateAllFields());
	}

	public static List<DataSourceField> generateAllFields() {
		// Fields are generated for the object name cxsMailType, the same string getCxObjectName
		// returns.
		Map<String,DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsMailType");
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}

	/**
	 * Light copy: object name and message are not touched, so whatever dest already held for them
	 * stays.
	 */
	public void copyTableMini(Record source, CxsMailTypeInfo dest) {
		if (source == null || dest == null) return;
		// A record without an id leaves dest's id as it was rather than overwriting it.
		if (source.getAttributeAsString(MAT_ID) != null) dest.setId(source.getAttributeAsInt(MAT_ID));
		dest.setTitle(source.getAttributeAsString(MAT_TITLE));
		dest.setSubject(source.getAttributeAsString(MAT_SUBJECT));
	}

	public void copyTableOnly(Record source, CxsMailTypeInfo dest) {
		if (source == null || dest == null) return;
		if (source.getAttributeAsString(MAT_ID) != null) dest.setId(source.getAttributeAsInt(MAT_ID));
		dest.setObjectName(source.getAttributeAsString(MAT_OBJECT_NAME));
		dest.setTitle(source.getAttributeAsString(MAT_TITLE));
		dest.setSubject(source.getAttributeAsString(MAT_SUBJECT));
		dest.setMessage(source.getAttributeAsString(MAT_MESSAGE));
	}

	public void copyTableMini(CxsMailTypeInfo source, Record dest) {
		if (source == null || dest == null) return;
		dest.setAttribute(MAT_ID, source.getId());
		dest.setAttribute(MAT_TITLE, source.getTitle());
		dest.setAttribute(MAT_SUBJECT, source.getSubject());
	}

	/**
	 * Full copy of all five attributes; null Info values are still written, replacing anything
	 * dest held.
	 */
	public void copyTableOnly(CxsMailTypeInfo source, Record dest) {
		if (source == null || dest == null) return;
		dest.setAttribute(MAT_ID, source.getId());
		dest.setAttribute(MAT_OBJECT_NAME, source.getObjectName());
		dest.setAttribute(MAT_TITLE, source.getTitle());
		dest.setAttribute(MAT_SUBJECT, source.getSubject());
		dest.setAttribute(MAT_MESSAGE, source.getMessage());
	}

	public CxsMailTypeInfo getNewDataObjectInstance() {
		return new CxsMailTypeInfo();
	}

	/**
	 * Each call goes through GWT.create for the synchronous interface, and the result is cast to
	 * the async type that matches the class's generic parameter.
	 */
	public CxsMailTypeServiceAsync getServiceAsync() {
		return (CxsMailTypeServiceAsync) GWT.create(CxsMailTypeService.class);
	}

	public String getCxObjectName() {
		return "cxsMailType";
	}

	public String getCxPKAttribute() {
		return MAT_ID;
	}

	public String getCxTitleAttribute() {
		return MAT_TITLE;
	}
	
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}
	
	public static class Factory implements IDSFactory {
    	public void resetDS() {
    		if (instance == null) return;
        	// destroy comes first, while the reference still points at the live instance; clearing
        	// it afterwards makes getInstance construct a new one.
        	instance.destroy();
        	instance = null;
    	}
    	public CxfGwtRpcDataSource getDS() {
    		return CxsMailTypeDS.getInstance();
    	}
	}
}
