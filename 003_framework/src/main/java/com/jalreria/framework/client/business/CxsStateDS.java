/*
 * Maps state records to and from CxsStateInfo for one shared data source. Its fields are the
 * state's own, plus minimal country fields and all region fields. Copying has three levels, and
 * copyValues also moves region and country into the same flat record through the CxsRegionDS and
 * CxsCountryDS singletons. The Factory gives out the singleton and can destroy it so the next call
 * to getInstance builds a new one.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsCountryInfo;
import com.jalreria.framework.shared.info.CxsRegionInfo;
import com.jalreria.framework.shared.info.CxsStateInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CxsStateDS extends  CxfGenericGwtRpcDataSource<CxsStateInfo, CxsStateServiceAsync> {
	
	public static final String DEP_ID = "cxsSta_id";
	public static final String DEP_NOM = "cxsSta_nom";
	public static final String DEP_CODE = "cxsSta_code";
	public static final String DEP_ORDER = "cxsSta_order";
	
	private static CxsStateDS instance = null;
	
	public static CxsStateDS getInstance() {
		if (instance == null) {
			instance = new CxsStateDS("cxsStateDS");
		}		
		return instance;
	}	
	
	protected CxsStateDS(String id) {
		super(id);   
		// The state's own fields are set before the country and region fields are added, so those
		// two only extend the set.
		setTableFields(generateAllFields());
		addCXFields(CxsCountryDS.generateMinFields(), 1, "cxsCountry");
		addCXFields(CxsRegionDS.generateAllFields(), 2, "cxsRegion");
	}
	
	public static List<DataSourceField> generateAllFields() {
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsState");
		List<DataSourceField> fields=new ArrayList<DataSourceField>(generatedFieldsMap.values()); 
		return fields;
	}
	
	public static List<DataSourceField> generateMinFields() {
		Map<String, DataSourceField> generatedFieldsMap = generateSelFieldsMap("cxsState",
				Arrays.asList(new String [] {DEP_ID,DEP_NOM}));
		List<DataSourceField> fields=new ArrayList<DataSourceField>(generatedFieldsMap.values()); 
		return fields;
	}
	
	
	@Override
	public void copyTableMini(Record from, CxsStateInfo to) {
		if (from == null || to == null) return;
		// Id and order are set only when present; a missing value keeps whatever the target
		// already held.
		if(from.getAttributeAsString(DEP_ID) != null) {
			to.setId(from.getAttributeAsInt(DEP_ID));
		}
		to.setNom(from.getAttributeAsString(DEP_NOM));		
	}
	
	@Override
	public void copyTableOnly(Record from, CxsStateInfo to) {
		if (from == null || to == null) return;
		if(from.getAttributeAsString(DEP_ID) != null) {
			to.setId(from.getAttributeAsInt(DEP_ID));
		}
		to.setNom(from.getAttributeAsString(DEP_NOM));
		to.setCode(from.getAttributeAsString(DEP_CODE));
		if(from.getAttributeAsString(DEP_ORDER) != null) {
			to.setOrder(from.getAttributeAsInt(DEP_ORDER));
		}
	}
	
	@Override
	public void copyValues(Record from, CxsStateInfo to) {
		if (from == null || to == null) return;
		copyTableOnly(from, to);
		// Fresh region and country objects are attached every time and filled from the state's own
		// record.
		to.setCxsRegion(new CxsRegionInfo());
		CxsRegionDS.getInstance().copyTableMini(from, to.getCxsRegion());
		to.setCxsCountry(new CxsCountryInfo());
		CxsCountryDS.getInstance().copyTableMini(from, to.getCxsCountry());
	}

	@Override
	public void copyTableMini(CxsStateInfo from, Record to) {
		if (from == null || to == null) return;
		to.setAttribute(DEP_ID, from.getId());
		to.setAttribute(DEP_NOM, from.getNom());		
	}
	
	@Override
	public void copyTableOnly(CxsStateInfo from, Record to) {
		if (from == null || to == null) return;
		to.setAttribute(DEP_ID, from.getId());
		to.setAttribute(DEP_NOM, from.getNom());
		to.setAttribute(DEP_CODE, from.getCode());
		// Order is written even when null, so a reused record loses its earlier order.
		to.setAttribute(DEP_ORDER, from.getOrder());
	}
	
	@Override
	public void copyValues(CxsStateInfo from, Record to) {
		if (from == null || to == null) return;
		copyTableOnly(from, to);
		// Region and country are copied as mini fields onto the same record as the state.
		CxsRegionDS.getInstance().copyTableMini(from.getCxsRegion(), to);
		CxsCountryDS.getInstance().copyTableMini(from.getCxsCountry(), to);
	}
	
	@Override
	public CxsStateInfo getNewDataObjectInstance() {
		return  new CxsStateInfo();
	}
	
	@Override
	public CxsStateServiceAsync getServiceAsync() {
		return (CxsStateServiceAsync) GWT.create(CxsStateService.class);
	}
	
	@Override
	public String getCxObjectName() {
		return "cxsState";
	}

	@Override
	public String getCxPKAttribute() {
		return DEP_ID;		
	}

	@Override
	public String getCxTitleAttribute() {		
		return DEP_NOM;		
	}

	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();		
	}  


	public static class Factory implements IDSFactory {	
		
		@Override
		public void resetDS() {
			// Nothing to reset when no instance exists, so a reset is safe to call repeatedly.
			if(instance == null){
				return;
			}
			instance.destroy();
			instance = null;				
		}

		@Override
		public CxfGwtRpcDataSource getDS() {				
			return CxsStateDS.getInstance();
		}			
	}

}
