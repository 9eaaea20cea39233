/*
 * Binds site records (CxsSiteInfo) to a SmartGWT data source that reaches the server through
 * CxsSiteService over GWT-RPC. One lazily created instance is kept in a static field: getInstance
 * builds it with its full field list, and the nested Factory destroys and clears it so that the
 * next getInstance call builds a new one. The copy methods move values both ways between a
 * SmartGWT Record and a CxsSiteInfo. The mini pair handles id and name, and the table-only pair
 * also handles the code.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsSiteInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Web Service Smart GWT-RPC pour l'objet CxsSite
 * 
 */
public class CxsSiteDS extends CxfGenericGwtRpcDataSource<CxsSiteInfo, CxsSiteServiceAsync> {
	// Chaque attribut du composant doit etre declare ici, comme suit :
	public static final String SIT_ID = "cxsSit_id";
	public static final String SIT_NOM = "cxsSit_nom";
	public static final String SIT_CODE = "cxsSit_code";

	/**
	 * Shared by getInstance and Factory.resetDS; it is null until the first request and again
	 * after each reset.
	 */
	private static CxsSiteDS instance = null;	
	/**
	 * Retourne l'instance du DataSource
	 */
	public static CxsSiteDS getInstance() {
		if (instance == null) {
			instance = new CxsSiteDS("cxsSiteDS");
		}    	
		return instance;
	}

	protected CxsSiteDS(String id) {
		super(id);

		// The fields built by generateAllFields are installed in the constructor, so the instance
		// has its schema before getInstance returns it.
		setTableFields(generateAllFields());
	}

	public static List<DataSourceField> generateAllFields () {
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsSite");
				
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}
	
	public static List<DataSourceField> generateMinFields () {
		// Only id and name are selected, the same two attributes that the copyTableMini pair reads
		// and writes.
		List<String> fieldsNameList = Arrays.asList(SIT_ID, SIT_NOM);
		Map<String, DataSourceField> generatedFieldsMap = generateSelFieldsMap("cxsSite", fieldsNameList);
				
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}

	/**
	 * Copie les attributs mini de la ligne dans la donnee
	 * @param record la ligne, src de la donnee
	 * @param obj l'objet ou on ecrit la donnee
	 */
	@Override
	public void copyTableMini(Record record, CxsSiteInfo obj) {
		if (record == null || obj == null)
			return;
		
		// The id is set only when the attribute is present, so a record without an id leaves the
		// object's current id unchanged.
		if (record.getAttributeAsString(SIT_ID) != null)
			obj.setId(record.getAttributeAsInt(SIT_ID));
		obj.setNom(record.getAttributeAsString(SIT_NOM));
	}
	
	@Override
	public void copyTableOnly(Record record, CxsSiteInfo obj) {
	    if (record == null || obj == null)
	        return;
	        
		if (record.getAttributeAsString(SIT_ID) != null)
			obj.setId(record.getAttributeAsInt(SIT_ID));
		obj.setNom(record.getAttributeAsString(SIT_NOM));
		obj.setCode(record.getAttributeAsString(SIT_CODE));
	}

	/**
	 * Copie les attributs mini de la donnee dans la ligne
	 * @param obj l'objet, src de la donnee
	 * @param record la ligne ou on ecrit la donnee
	 */
	@Override
	public void copyTableMini(CxsSiteInfo obj, Record record) {
		if (obj == null || record == null)
			return;
		
		// The id is written without a null check, unlike the record-to-object direction, which
		// skips a missing id.
		record.setAttribute(SIT_ID, obj.getId()); 
		record.setAttribute(SIT_NOM, obj.getNom());					
	}

	@Override
	public void copyTableOnly(CxsSiteInfo obj, Record record) {
	    if (obj == null || record == null)
	        return;
	        
		record.setAttribute(SIT_ID, obj.getId()); 
		record.setAttribute(SIT_NOM, obj.getNom());		
		record.setAttribute(SIT_CODE, obj.getCode());		
	}

	@Override
	public CxsSiteInfo getNewDataObjectInstance() {
		return new CxsSiteInfo();
	}

	@Override
	public CxsSiteServiceAsync getServiceAsync() {
		// GWT.create is called each time this method runs, building the async proxy from the
		// synchronous interface.
		return GWT.create(CxsSiteService.class);
	}

	@Override
	public String getCxObjectName() {
		return "cxsSite";
	}

	@Override
	public String getCxPKAttribute() {
		return SIT_ID;
	}

	@Override
	public String getCxTitleAttribute() {
		return SIT_NOM;
	}

	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}
	
	public static class Factory implements IDSFactory {
	    @Override
	    public void resetDS() {
	        // Returning early on null makes a repeated reset harmless. Setting the field to null
	        // after destroy lets getInstance build a fresh instance.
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
