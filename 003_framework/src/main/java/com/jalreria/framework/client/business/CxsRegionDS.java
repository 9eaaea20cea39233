/*
 * Converts regions between CxsRegionInfo and SmartGWT records for a client-side data source,
 * following the same pattern as the other data sources in this package. One lazily built instance
 * is shared through getInstance, and Factory.resetDS destroys it and clears the reference. The
 * constructor adds the country data source's minimal fields, so each region record also carries
 * its country in flat form. The mini copy moves id and name, the only copy adds order, and
 * copyValues adds the country part in mini form in both directions.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsCountryInfo;
import com.jalreria.framework.shared.info.CxsRegionInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsRegionDS extends CxfGenericGwtRpcDataSource<CxsRegionInfo, CxsRegionServiceAsync> {

	public static final String REG_ID 		= "cxsReg_id";
	public static final String REG_NOM 		= "cxsReg_nom";
	public static final String REG_ORDER 	= "cxsReg_order";

	/**
	 * Null until the first getInstance call, and reset to null by Factory.resetDS so that the next
	 * call creates a new data source.
	 */
	private static CxsRegionDS instance = null;
	public static CxsRegionDS getInstance() {
		if (instance == null) instance = new CxsRegionDS("cxsRegionDS");
		return instance;
	}
	public static class Factory implements IDSFactory {
		@Override
		public void resetDS() {
			if (instance == null) return;
			instance.destroy();
			instance = null;
		}
		@Override
		public CxfGwtRpcDataSource getDS() {
			return CxsRegionDS.getInstance();
		}
	}
	
	protected CxsRegionDS(String id) {
		super(id);
		setTableFields(generateAllFields());
		// Only the country's minimal fields are joined, which matches the copyTableMini calls that
		// copyValues uses for the country.
		addCXFields(CxsCountryDS.generateMinFields(), 1, "cxsCountry");
	}
	public static List<DataSourceField> generateAllFields() {
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsRegion");
    return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}
	
	@Override
	public CxsRegionServiceAsync getServiceAsync() {
		return (CxsRegionServiceAsync) GWT.create(CxsRegionService.class);
	}
	@Override
	public CxsRegionInfo getNewDataObjectInstance() {
		return new CxsRegionInfo();
	}
	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}
	@Override
	public String getCxPKAttribute() {
		return REG_ID;
	}
	@Override
	public String getCxTitleAttribute() {
		return REG_NOM;
	}
	@Override
	public String getCxObjectName() {
		return "cxsRegion";
	}
	@Override
	public void copyTableMini(Record from, CxsRegionInfo to) {
		if (from == null || to == null) 
			return;
		// The id and order are read only when present, so missing attributes keep the object's
		// current values instead of reading an int from nothing.
		if (from.getAttributeAsString(REG_ID) != null)
			to.setId(from.getAttributeAsInt(REG_ID));
		to.setNom(from.getAttributeAsString(REG_NOM));
	}
	@Override
	public void copyTableOnly(Record from, CxsRegionInfo to) {
		if (from == null || to == null) 
			return;
		if (from.getAttributeAsString(REG_ID) != null)
			to.setId(from.getAttributeAsInt(REG_ID));
		to.setNom(from.getAttributeAsString(REG_NOM));
		if (from.getAttributeAsString(REG_ORDER) != null)
			to.setOrder(from.getAttributeAsInt(REG_ORDER));
	}
	@Override
	public void copyValues(Record from, CxsRegionInfo to) {	
		if (from == null || to == null) 
			return;
		copyTableOnly(from, to);
		// A new country object is always attached, then filled from the same flat record through
		// the joined fields.
		to.setCxsCountry(new CxsCountryInfo());
		CxsCountryDS.getInstance().copyTableMini(from, to.getCxsCountry());
	}
	@Override
	public void copyTableMini(CxsRegionInfo from, Record to) {
		if (from == null || to == null) 
			return;
		to.setAttribute(REG_ID, from.getId());
		to.setAttribute(REG_NOM, from.getNom());
	}
	@Override
	public void copyTableOnly(CxsRegionInfo from, Record to) {
		if (from == null || to == null) 
			return;
		to.setAttribute(REG_ID, from.getId());
		to.setAttribute(REG_NOM, from.getNom());
		to.setAttribute(REG_ORDER, from.getOrder());
	}
	@Override
	public void copyValues(CxsRegionInfo from, Record to) {
		if (from == null || to == null) 
			return;
		copyTableOnly(from, to);
		// The country's mini fields are written into the region record itself, not into a nested
		// record.
		CxsCountryDS.getInstance().copyTableMini(from.getCxsCountry(), to);
	}
}
