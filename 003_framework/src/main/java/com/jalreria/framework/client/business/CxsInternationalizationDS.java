/*
 * Client-side SmartGWT data source for translation entries, each made of an id, a language, a key
 * and a value. It maps Records keyed by cxsInt_ names to CxsInternationalizationInfo, which
 * travels over GWT RPC through CxsInternationalizationServiceAsync. getInstance builds one
 * instance on first use and Factory.resetDS drops it. The key serves as the title attribute.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsInternationalizationInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsInternationalizationDS extends CxfGenericGwtRpcDataSource<CxsInternationalizationInfo, CxsInternationalizationServiceAsync> {
    public static final String I18_ID = "cxsInt_id";
    public static final String I18_LANGUE = "cxsInt_langue";
    public static final String I18_KEY = "cxsInt_key";
    public static final String I18_VALUE = "cxsInt_value";

    private static CxsInternationalizationDS instance;
    public static CxsInternationalizationDS getInstance() {
        if (instance == null) {
            instance = new CxsInternationalizationDS("cxsInternationalizationDS");
        }
        return instance;
    }

    protected CxsInternationalizationDS(String id) {
        super(id);
        setTableFields(generateAllFields());
    }
    public static List<DataSourceField> generateAllFields() {
        Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsInternationalization");
        return new ArrayList<DataSourceField>(generatedFieldsMap.values());
    }
	@Override
	public void copyTableMini(Record source, CxsInternationalizationInfo target) {
		if (source == null || target == null)
			return;
    	// The mini copy from a Record reads only the id, while the reverse mini copy also writes
    	// the key. The id is skipped when absent.
    	if(source.getAttributeAsString(I18_ID)!=null){ target.setId(source.getAttributeAsInt(I18_ID));}
	}
	@Override
	public void copyTableOnly(Record source, CxsInternationalizationInfo target) {
		if (source == null || target == null)
			return;
    	// Uses the same id rule as copyTableMini. Language, key and value are copied as given, so
    	// an absent attribute becomes null on the target.
    	if(source.getAttributeAsString(I18_ID)!=null){ target.setId(source.getAttributeAsInt(I18_ID));}
    	target.setLangue(source.getAttributeAsString(I18_LANGUE));
    	target.setKey(source.getAttributeAsString(I18_KEY));
    	target.setValue(source.getAttributeAsString(I18_VALUE));
	}
	@Override
	public void copyTableMini(CxsInternationalizationInfo source, Record target) {
		if (source == null || target == null)
			return;
    	target.setAttribute(I18_ID, source.getId());
    	// The key is written next to the id so the record has a value for its title attribute.
    	target.setAttribute(I18_KEY, source.getKey());
	}
	@Override
	public void copyTableOnly(CxsInternationalizationInfo source, Record target) {
		if (source == null || target == null)
			return;
    	target.setAttribute(I18_ID, source.getId());
    	target.setAttribute(I18_LANGUE, source.getLangue());
    	target.setAttribute(I18_KEY, source.getKey());
    	target.setAttribute(I18_VALUE, source.getValue());
	}
	@Override
	public CxsInternationalizationInfo getNewDataObjectInstance() {
		return new CxsInternationalizationInfo();
	}
	@Override
	public CxsInternationalizationServiceAsync getServiceAsync() {
		// Returns the GWT-generated RPC proxy, which also offers saveKey and
		// getCurrentTranslationsFor.
		return GWT.create(CxsInternationalizationService.class);
	}
	@Override
	public String getCxObjectName() {
		return "cxsInternationalization";
	}
	@Override
	public String getCxPKAttribute() {
		return I18_ID;
	}	
	@Override
	public String getCxTitleAttribute() {
		return I18_KEY;
	}	
	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}
	public static class Factory implements IDSFactory {
		@Override
		public void resetDS() {
			if (instance == null)
				return;
			// Destroying before clearing lets the next getInstance build a new data source with
			// the same id.
			instance.destroy();
			instance = null;
		}
		@Override
		public CxfGwtRpcDataSource getDS() {
			return CxsInternationalizationDS.getInstance();
		}
	}
}
