/*
 * Client-side data source for rule lines that converts between Records and CxsRegleDetailInfo and
 * calls the server through the CxsRegleDetailService proxy. Like the rule source, it keeps one
 * lazily built shared instance that its Factory can discard. Besides its own columns, a line
 * record carries its parent rule's mini attributes. copyValues reads them back into a new
 * CxsRegleInfo and writes them out through CxsRegleDS.copyTableMini. CxsRegleDS relies on
 * copyValues for every nested line it converts.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsRegleDetailInfo;
import com.jalreria.framework.shared.info.CxsRegleInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsRegleDetailDS extends CxfGenericGwtRpcDataSource<CxsRegleDetailInfo, CxsRegleDetailServiceAsync> {
	/*** Cx Fields start ***/
	public static final String RGLD_ID          = "cxsRgld_id";
	public static final String RGLD_CONDITION   = "cxsRgld_condition";
	public static final String RGLD_ACTION      = "cxsRgld_action";
	public static final String RGLD_DESCRIPTION = "cxsRgld_description";
	public static final String RGLD_ORDER       = "cxsRgld_order";
	
	
	/*** Cx Fields end ***/
	private static CxsRegleDetailDS instance = null;
	public static CxsRegleDetailDS getInstance() {
		if (instance == null) {
			instance = new CxsRegleDetailDS("cxsRegleDetailDS");
		}
		return instance;
	}
	protected CxsRegleDetailDS(String id) {
		super(id);
		setTableFields(generateAllFields());
		// Adds the rule's generated fields under "cxsRegle" so a line record can hold its parent's
		// attributes. This uses the static generator only and does not create the CxsRegleDS
		// instance.
		addCXFields(CxsRegleDS.generateAllFields(), 2, "cxsRegle");
	}
	
	public static List<DataSourceField> generateAllFields() {
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsRegleDetail");
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}
	
	@Override
	public void copyTableMini(Record from, CxsRegleDetailInfo to) {
		if (from == null || to == null)
			return;
		// The mini copy reads only the id, and only when the record has one.
		if (from.getAttributeAsString(RGLD_ID) != null)
			to.setId(from.getAttributeAsInt(RGLD_ID));
	}
	
	@Override
	public void copyTableOnly(Record from, CxsRegleDetailInfo to) {
		if (from == null || to == null)
			return;
		if (from.getAttributeAsString(RGLD_ID) != null)
			to.setId(from.getAttributeAsInt(RGLD_ID));
		to.setCondition(from.getAttributeAsString(RGLD_CONDITION));
		to.setAction(from.getAttributeAsString(RGLD_ACTION));
		to.setDescription(from.getAttributeAsString(RGLD_DESCRIPTION));
		// The order is parsed only when present, so an absent value leaves the existing order in
		// place.
		if (from.getAttributeAsString(RGLD_ORDER) != null)
			to.setOrder(from.getAttributeAsInt(RGLD_ORDER));
	}
	
	@Override
	public void copyTableMini(CxsRegleDetailInfo from, Record to) {
		if (from == null || to == null)
			return;
		to.setAttribute(RGLD_ID, from.getId());
	}
	
	@Override
	public void copyTableOnly(CxsRegleDetailInfo from, Record to) {
		if (from == null || to == null)
			return;
		to.setAttribute(RGLD_ID, from.getId());
		to.setAttribute(RGLD_CONDITION, from.getCondition());
		to.setAttribute(RGLD_ACTION, from.getAction());
		to.setAttribute(RGLD_DESCRIPTION, from.getDescription());
		to.setAttribute(RGLD_ORDER, from.getOrder());
	}
	
	@Override
	public void copyValues(Record from, CxsRegleDetailInfo to) {
		if (from == null || to == null)
			return;
		// After the detail copy, a parent CxsRegleInfo is attached only when the record carries
		// RGL_ID. It receives the id, name and object name.
		copyTableDetail(from, to);
		if (from.getAttributeAsString(CxsRegleDS.RGL_ID) != null) {
			to.setCxsRegle(new CxsRegleInfo());
			CxsRegleDS.getInstance().copyTableMini(from, to.getCxsRegle());
		}
	}
	
	@Override
	public void copyValues(CxsRegleDetailInfo from, Record to) {
		if (from == null || to == null)
			return;
		copyTableDetail(from, to);
		// For a line with no parent, this passes null, and copyTableMini then returns without
		// writing anything.
		CxsRegleDS.getInstance().copyTableMini(from.getCxsRegle(), to);
	}
	
	@Override
	public CxsRegleDetailInfo getNewDataObjectInstance() {
		return new CxsRegleDetailInfo();
	}
	
	/**
	 * resetDS destroys and forgets the shared instance so the next getInstance builds a new one.
	 * It does nothing if no instance exists.
	 */
	public static class Factory implements IDSFactory {
		public void resetDS(){
			if (instance == null)
				return;
			instance.destroy();
			instance = null;
		}
		public CxfGwtRpcDataSource getDS() {
			return CxsRegleDetailDS.getInstance();
		}
	}
	
	@Override
	public CxsRegleDetailServiceAsync getServiceAsync() {
		return (CxsRegleDetailServiceAsync) GWT.create(CxsRegleDetailService.class);
	}
	
	@Override
	public String getCxObjectName() {
		return "cxsRegleDetail";
	}
	@Override
	public String getCxPKAttribute() {
		return CxsRegleDetailDS.RGLD_ID;
	}
	@Override
	public String getCxTitleAttribute() {
		return CxsRegleDetailDS.RGLD_ID;
	}
	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}
	
	
}
