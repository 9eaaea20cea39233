/*
 * Singleton SmartGWT data source for CxsCountryInfo objects, built on the same lazy instance and
 * Factory pattern as the other data sources here. Its id is handled as a string rather than an
 * int, and the id field is forced visible in both field lists it can generate. generateMinFields
 * offers a reduced list of just id and nom, built with generateSelFieldsMap. order is the only
 * attribute that the full copies add beyond the mini copies.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsCountryInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CxsCountryDS extends CxfGenericGwtRpcDataSource<CxsCountryInfo , CxsCountryServiceAsync>
{
	public static final String COU_ID = "cxsCou_id";
	public static final String COU_NOM = "cxsCou_nom";
	public static final String COU_ORDER = "cxsCou_order";

	/**
	 * Singleton reference that getInstance fills lazily and Factory.resetDS clears after
	 * destroying the object.
	 */
	private static CxsCountryDS instance = null;

	/*Factory*/
	public static class Factory implements IDSFactory{

		@Override
		public void resetDS(){
			if(instance == null) return;
			instance.destroy();
			instance = null;
		}

		@Override
		public CxfGwtRpcDataSource getDS(){
			return getInstance();
		}

	}
	public static CxsCountryDS getInstance(){

		if(instance == null) instance = new CxsCountryDS("cxsCountryDS");

		return instance;
	}
	// Constructor.
	protected CxsCountryDS(String id){
		super(id);

		// Field creation.
		setTableFields(generateAllFields());
	}

	public static List<DataSourceField> generateAllFields(){

		Map<String , DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsCountry");
		// Forces the id field visible, whatever hidden flag the generated map gave it; this relies
		// on COU_ID being a key in the map, since get would otherwise return null and the call
		// would throw.
		generatedFieldsMap.get(COU_ID).setHidden(false);
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}

	/**
	 * Reduced field list holding only id and nom, with the id made visible as in the full list;
	 * nothing in this class calls it.
	 */
	public static List<DataSourceField> generateMinFields(){

		Map<String , DataSourceField> generatedFieldsMap = generateSelFieldsMap("cxsCountry",
				Arrays.asList(COU_ID, COU_NOM));

		generatedFieldsMap.get(COU_ID).setHidden(false);
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}

	@Override
	public void copyTableMini(Record from, CxsCountryInfo to){
		if (from == null || to == null) return;
		
		// The id is copied as a string with no presence check, so a Record without it sets the
		// target's id to null.
		to.setId(from.getAttributeAsString(COU_ID));
		to.setNom(from.getAttributeAsString(COU_NOM));
	}

	@Override
	public void copyTableOnly(Record from, CxsCountryInfo to){
		if (from == null || to == null) return;
		
		to.setId(from.getAttributeAsString(COU_ID));
		to.setNom(from.getAttributeAsString(COU_NOM));
		
		// order is numeric and is copied only when present, leaving the target's order unchanged
		// otherwise.
		if(from.getAttributeAsString(COU_ORDER) != null) to.setOrder(from.getAttributeAsInt(COU_ORDER));
	}

	@Override
	public void copyTableMini(CxsCountryInfo from , Record to){
		if (from == null || to == null) return;
		
		to.setAttribute(COU_ID, from.getId());
		to.setAttribute(COU_NOM, from.getNom());
	}

	@Override
	public void copyTableOnly(CxsCountryInfo from , Record to){
		if (from == null || to == null) return;
		
		to.setAttribute(COU_ID, from.getId());
		to.setAttribute(COU_NOM, from.getNom());
		
		// The order value is written as is, beside the id and name that the mini copy also writes.
		to.setAttribute(COU_ORDER, from.getOrder());
	}

	@Override
	public CxsCountryInfo getNewDataObjectInstance(){
		return new CxsCountryInfo();
	}

	@Override
	public CxsCountryServiceAsync getServiceAsync(){
		return GWT.create(CxsCountryService.class);
	}

	@Override
	public String getCxObjectName(){
		return "cxsCountry";
	}

	@Override
	public String getCxPKAttribute(){
		return COU_ID;
	}

	@Override
	public String getCxTitleAttribute(){
		return COU_NOM;
	}

	@Override
	public ListGridRecord getNewRecordInstance(){
		return new ListGridRecord();
	}
}
