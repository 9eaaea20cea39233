/*
 * Client-side SmartGWT data source for agency records, held as one lazily built shared instance
 * that the nested Factory can hand out or tear down. The constructor assembles the agency's own
 * fields plus joined company and address fields. The copy methods move values in both directions
 * between a flat Record and a CxsAgenceInfo at three depths: id and name only, all own columns, or
 * the fullest copy, which starts from copyTableDetail and adds the joined company and address.
 * Remote calls go through the async proxy built from CxsAgenceService.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsAdresseInfo;
import com.jalreria.framework.shared.info.CxsAgenceInfo;
import com.jalreria.framework.shared.info.CxsSocieteInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CxsAgenceDS extends CxfGenericGwtRpcDataSource<CxsAgenceInfo, CxsAgenceServiceAsync> {

	public static final String AGE_ID = "cxsAge_id";
	public static final String AGE_NOM = "cxsAge_nom";
	public static final String AGE_HTTP = "cxsAge_http";
	public static final String AGE_EMAIL = "cxsAge_email";
	public static final String AGE_TEL = "cxsAge_tel";
	public static final String AGE_FAX = "cxsAge_fax";
	
	/**
	 * Shared by getInstance and Factory.resetDS; null means the next getInstance call builds a new
	 * data source.
	 */
	private static CxsAgenceDS instance;

	/**
	 * Get the single instance
	 */
	public static CxsAgenceDS getInstance() {
		// Built on first request, so every later caller gets the same object until Factory.resetDS
		// clears it.
		if (instance == null) {
			instance = new CxsAgenceDS("cxsAgenceDS");
		}
		return instance;
	}

	protected CxsAgenceDS(String id) {
	    super(id);
	    // Own columns come first, then the company data source's columns and the address fields,
	    // so one Record can carry an agency together with its joined parents.
	    setTableFields(generateAllFields());
		// Foreign fields
	    addCXFields(CxsSocieteDS.generateAllFields(), 1, "cxsSociete");
	    addCxsAdresseFields(2, "cxsAdresse");
	}
	
	public static List<DataSourceField> generateAllFields() {
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsAgence");
		return new ArrayList<>(generatedFieldsMap.values());
	}

	/**
	 * Same as generateAllFields but requests only the id and name entries, the two columns the
	 * mini copies move.
	 */
	public static List<DataSourceField> generateMinFields() {
		Map<String, DataSourceField> generatedFieldsMap = generateSelFieldsMap("cxsAgence", Arrays.asList(new String[] {

			AGE_ID
			, AGE_NOM
		}));
		return new ArrayList<>(generatedFieldsMap.values());
	}
	
	@Override
	public void copyTableMini(Record from, CxsAgenceInfo to) {
		if (from == null || to == null) return;
	    // The id is set only when the attribute is present, so a record holding "12" gives
	    // setId(12) while a record without cxsAge_id leaves the id as it was; the name is copied
	    // even when null.
	    if (from.getAttributeAsString(AGE_ID) != null) to.setId(from.getAttributeAsInt(AGE_ID));
	    to.setNom(from.getAttributeAsString(AGE_NOM));
	}
	
	@Override
	public void copyTableOnly(Record from, CxsAgenceInfo to) {
		if (from == null || to == null) return;
	    if (from.getAttributeAsString(AGE_ID) != null) to.setId(from.getAttributeAsInt(AGE_ID));
	    to.setNom(from.getAttributeAsString(AGE_NOM));
	    to.setHttp(from.getAttributeAsString(AGE_HTTP));
	    to.setEmail(from.getAttributeAsString(AGE_EMAIL));
	    to.setTel(from.getAttributeAsString(AGE_TEL));
	    to.setFax(from.getAttributeAsString(AGE_FAX));
	}
	
	@Override
	public void copyValues(Record from, CxsAgenceInfo to) {
	    // Copy simple fields
		if (from == null || to == null) return;
		copyTableDetail(from, to); 
		// Foreign parent company
	    to.setCxsSociete(new CxsSocieteInfo());
	    CxsSocieteDSList.getInstance().copyTableOnly(from, to.getCxsSociete());
		// Foreign parent address
	    to.setCxsAdresse(new CxsAdresseInfo());
	    CxsAdresseDS.getInstance().copyTableMini(from, to.getCxsAdresse());
		// Tags the address with the same object name that getCxObjectName returns.
		to.getCxsAdresse().setParentType("cxsAgence");
	}
	
	@Override
	public void copyTableMini(CxsAgenceInfo from, Record to) {
		if (from == null || to == null) return;
	    to.setAttribute(AGE_ID, from.getId());
	    to.setAttribute(AGE_NOM, from.getNom());
	}
	
	@Override
	public void copyTableOnly(CxsAgenceInfo from, Record to) {
		if (from == null || to == null) return;
	    to.setAttribute(AGE_ID, from.getId());
	    to.setAttribute(AGE_NOM, from.getNom());
	    to.setAttribute(AGE_HTTP, from.getHttp());
	    to.setAttribute(AGE_EMAIL, from.getEmail());
	    to.setAttribute(AGE_TEL, from.getTel());
	    to.setAttribute(AGE_FAX, from.getFax());
	}
	
	@Override
	public void copyValues(CxsAgenceInfo from, Record to) {
		if (from == null || to == null) return;
	    // Writes the agency columns, then the joined company and address columns into the same
	    // Record; the getters may return null, and the called copy methods decide what happens
	    // then.
	    copyTableDetail(from, to); 
		// joined parent company
		CxsSocieteDSList.getInstance().copyTableOnly(from.getCxsSociete(), to);
		// joined parent address
		CxsAdresseDS.getInstance().copyTableMini(from.getCxsAdresse(), to);

	}

	/* (non-Javadoc)
	 * @see com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource#getNewDataObjectInstance()
	 */
	@Override
	public CxsAgenceInfo getNewDataObjectInstance() {
		return new CxsAgenceInfo();
	}

	/* (non-Javadoc)
	 * @see com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource#getServiceAsync()
	 */
	@Override
	public CxsAgenceServiceAsync getServiceAsync() {
		// GWT.create builds the RPC proxy for the service interface, aimed at its .cxsAgence
		// relative path; each call creates a new proxy.
		return GWT.create(CxsAgenceService.class);
	}

	/* (non-Javadoc)
	 * @see com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource#getCxObjectName()
	 */
	@Override
	public String getCxObjectName() {
		return "cxsAgence" ;
	}

	/* (non-Javadoc)
	 * @see com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource#getCxPKAttribute()
	 */
	@Override
	public String getCxPKAttribute() {
		return AGE_ID ;
	}

	/**
	 * Title attribute in datasource
	 */
	@Override
	public String getCxTitleAttribute() {
		return AGE_NOM ;
	}

	/* (non-Javadoc)
	 * @see com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource#getNewRecordInstance()
	 */
	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}

	/**
	 * Data source factory
	 *
	 */
	public static class Factory implements IDSFactory {

		@Override
		public void resetDS() {
			// With no instance built there is nothing to release; otherwise the data source is
			// destroyed and the slot cleared so getInstance recreates it.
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
