/*
 * Client-side SmartGWT data source for CxsBatimentTypeInfo objects, held as a lazily created
 * singleton that the nested Factory can return or tear down. The constructor builds the field list
 * from the base class's generated map for "cxsBatimentType". The copy methods move the two
 * attributes, id and nom, between SmartGWT Records and info objects in both directions. Remote
 * calls go through the async proxy that getServiceAsync returns.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsBatimentTypeInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsBatimentTypeDS extends CxfGenericGwtRpcDataSource<CxsBatimentTypeInfo , CxsBatimentTypeServiceAsync>
{
	public static final String BATT_ID = "cxsBatt_id";
	public static final String BATT_NOM = "cxsBatt_nom";

	/**
	 * Shared singleton that is null until getInstance first runs and null again after
	 * Factory.resetDS.
	 */
	private static CxsBatimentTypeDS instance = null;

	/*Factory*/
	public static class Factory implements IDSFactory{

		@Override
		public void resetDS(){
			// Resetting when nothing exists does nothing; otherwise the instance is destroyed
			// before the reference is cleared, so the next getInstance builds a fresh one.
			if(instance == null) return;
			instance.destroy();
			instance = null;
		}

		@Override
		public CxfGwtRpcDataSource getDS(){
			return getInstance();
		}

	}
	public static CxsBatimentTypeDS getInstance(){

		// Created on the first call with the fixed id "cxsBatimentTypeDS"; later calls return that
		// same object until a reset.
		if(instance == null) instance = new CxsBatimentTypeDS("cxsBatimentTypeDS");

		return instance;
	}
	// Constructor.
	protected CxsBatimentTypeDS(String id){
		super(id);

		// Field creation.
		setTableFields(generateAllFields());
	}

	public static List<DataSourceField> generateAllFields(){

		// Only the map's values are kept, in the map's iteration order, so field order follows
		// whatever map generateAllFieldsMap returns.
		Map<String , DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsBatimentType");
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}

	@Override
	public void copyTableMini(Record from , CxsBatimentTypeInfo to){
		if (from == null || to == null) return;
		
		// The id is copied only when the attribute is present, so a record without an id leaves
		// the target's id as it was, while nom is copied even when it is null.
		if(from.getAttributeAsString(BATT_ID) != null) to.setId(from.getAttributeAsInt(BATT_ID));
		to.setNom(from.getAttributeAsString(BATT_NOM));
		
	}

	@Override
	public void copyTableOnly(Record from , CxsBatimentTypeInfo to){
		if (from == null || to == null) return;
		
		// For this type the full copy is the same as the mini copy, because id and nom are its
		// only attributes.
		if(from.getAttributeAsString(BATT_ID) != null) to.setId(from.getAttributeAsInt(BATT_ID));
		to.setNom(from.getAttributeAsString(BATT_NOM));
	}

	@Override
	public void copyTableMini(CxsBatimentTypeInfo from , Record to){
		if (from == null || to == null) return;
		
		to.setAttribute(BATT_ID, from.getId());
		to.setAttribute(BATT_NOM, from.getNom());
	}

	@Override
	public void copyTableOnly(CxsBatimentTypeInfo from , Record to){
		if (from == null || to == null) return;
		
		to.setAttribute(BATT_ID, from.getId());
		to.setAttribute(BATT_NOM, from.getNom());
	}

	@Override
	public CxsBatimentTypeInfo getNewDataObjectInstance(){
		return new CxsBatimentTypeInfo();
	}

	@Override
	public CxsBatimentTypeServiceAsync getServiceAsync(){
		// GWT.create builds a new async proxy on every call; nothing here caches it.
		return GWT.create(CxsBatimentTypeService.class);
	}

	@Override
	public String getCxObjectName(){
		return "cxsBatimentType";
	}

	@Override
	public String getCxPKAttribute(){
		// BATT_ID is reported as the primary-key attribute and BATT_NOM as the title attribute.
		return BATT_ID;
	}

	@Override
	public String getCxTitleAttribute(){
		return BATT_NOM;
	}

	@Override
	public ListGridRecord getNewRecordInstance(){
		return new ListGridRecord();
	}
}
