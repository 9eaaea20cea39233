/*
 * Singleton SmartGWT data source for CxsConcurrencyInfo objects, following the same pattern as the
 * other data sources here: a lazy instance, a Factory that resets or returns it, and fields
 * generated for "cxsConcurrency". The full copies move id, key, logonID, blockDate and remoteIP
 * between Records and info objects, while the mini copies move only the id. A block date read from
 * a Record passes through the base class's validateDateTime before it is stored.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsConcurrencyInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsConcurrencyDS extends CxfGenericGwtRpcDataSource<CxsConcurrencyInfo , CxsConcurrencyServiceAsync>
{
	public static final String CONC_ID = "cxsCon_id";
	public static final String CONC_KEY = "cxsCon_key";
	public static final String CONC_LOGONID = "cxsCon_logonID";
	/**
	 * Date-valued attribute that is read with getAttributeAsDate and written back as whatever
	 * getBlockDate returns.
	 */
	public static final String CONC_BLOCKDATE = "cxsCon_blockDate";
	public static final String CONC_REMOTEIP = "cxsCon_remoteIP";

	/**
	 * Singleton reference that getInstance fills lazily and Factory.resetDS clears after
	 * destroying the object.
	 */
	private static CxsConcurrencyDS instance = null;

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
	public static CxsConcurrencyDS getInstance(){

		// Created once with the fixed id "cxsConcurrencyDS"; the same object is returned until a
		// reset.
		if(instance == null) instance = new CxsConcurrencyDS("cxsConcurrencyDS");

		return instance;
	}
	// Constructor.
	protected CxsConcurrencyDS(String id){
		super(id);

		// Field creation.
		setTableFields(generateAllFields());
	}

	public static List<DataSourceField> generateAllFields(){

		Map<String , DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsConcurrency");
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}

	@Override
	public void copyTableMini(Record from , CxsConcurrencyInfo to){
		if (from == null || to == null) return;
		
		// The mini read copies only the id, and only when the attribute is present.
		if(from.getAttributeAsString(CONC_ID) != null) to.setId(from.getAttributeAsInt(CONC_ID));
	}

	@Override
	public void copyTableOnly(Record from , CxsConcurrencyInfo to){
		if (from == null || to == null) return;
		
		if(from.getAttributeAsString(CONC_ID) != null) to.setId(from.getAttributeAsInt(CONC_ID));
		to.setKey(from.getAttributeAsString(CONC_KEY));
		to.setLogonID(from.getAttributeAsString(CONC_LOGONID));
		// The presence check uses the string form; when the attribute is present, the Date is
		// passed through validateDateTime before it reaches the info object, and when it is absent
		// the target's blockDate is left as it was.
		if(from.getAttributeAsString(CONC_BLOCKDATE) != null) to.setBlockDate(validateDateTime(from.getAttributeAsDate(CONC_BLOCKDATE)));
		// logonID and remoteIP are copied without a check, so missing attributes become null.
		to.setRemoteIP(from.getAttributeAsString(CONC_REMOTEIP));
	}

	@Override
	public void copyTableMini(CxsConcurrencyInfo from , Record to){
		if (from == null || to == null) return;
		
		// Only the id reaches the Record in the mini copy; key, the title attribute, is not set
		// here.
		to.setAttribute(CONC_ID, from.getId());
		to.setAttribute(CONC_ID, from.getId());
	}

	@Override
	public void copyTableOnly(CxsConcurrencyInfo from , Record to){
		if (from == null || to == null) return;
		
		to.setAttribute(CONC_ID, from.getId());
		to.setAttribute(CONC_KEY, from.getKey());
		to.setAttribute(CONC_LOGONID, from.getLogonID());
		to.setAttribute(CONC_BLOCKDATE, from.getBlockDate());
		to.setAttribute(CONC_REMOTEIP, from.getRemoteIP());
	}

	@Override
	public CxsConcurrencyInfo getNewDataObjectInstance(){
		return new CxsConcurrencyInfo();
	}

	@Override
	public CxsConcurrencyServiceAsync getServiceAsync(){
		return GWT.create(CxsConcurrencyService.class);
	}

	@Override
	public String getCxObjectName(){
		return "cxsConcurrency";
	}

	@Override
	public String getCxPKAttribute(){
		return CONC_ID;
	}

	@Override
	public String getCxTitleAttribute(){
		// key is the title attribute.
		return CONC_KEY;
	}

	@Override
	public ListGridRecord getNewRecordInstance(){
		return new ListGridRecord();
	}
}
