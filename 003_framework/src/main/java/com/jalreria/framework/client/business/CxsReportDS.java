/*
 * Client-side data source for report definitions that converts between Records and CxsReportInfo
 * and calls the server through the CxsReportService proxy. One shared instance is created lazily,
 * and its Factory can discard it. Field definitions are generated for "cxsReport", and the output
 * column is limited to three formats. Three flags are read from the record as booleans and stored
 * as 1 or 0, and the reverse conversion is applied when writing.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.CxfHashMap;
import com.jalreria.framework.shared.info.CxsReportInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsReportDS extends CxfGenericGwtRpcDataSource<CxsReportInfo, CxsReportServiceAsync> {
	/*** Cx Fields start ***/
	public static final String REP_ID     = "cxsRep_id";
	public static final String REP_OBJECTNAME = "cxsRep_objectName";
	public static final String REP_FILENAME   = "cxsRep_fileName";
	public static final String REP_TITLEKEY   = "cxsRep_titleKey";
	public static final String REP_OUTPUT     = "cxsRep_output";
	public static final String REP_INTERNAL   = "cxsRep_internal";
	public static final String REP_VISIBLE_FOR_USERS = "cxsRep_visibleForUsers";
	public static final String REP_DEFAULT    = "cxsRep_default";
	public static final String REP_PARAMETERS = "cxsRep_parameters";
	public static final String REP_SUBREPORTS = "cxsRep_subreports";
	/*** Cx Fields end ***/
	private static CxsReportDS instance = null;
	public static CxsReportDS getInstance() {
		if (instance == null) {
			instance = new CxsReportDS("cxsReportDS");
		}
		return instance;
	}
	protected CxsReportDS(String id) {
		super(id);
		setTableFields(generateAllFields());
	}
	
	public static List<DataSourceField> generateAllFields() {
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsReport");
		// Limits the output to PDF, DOCX or HTML, each stored and shown under the same string.
		// This requires the generated map to contain REP_OUTPUT.
		generatedFieldsMap.get(REP_OUTPUT).setValueMap(new CxfHashMap().add("PDF", "PDF").add("DOCX", "DOCX").add("HTML", "HTML"));
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}
	
	@Override
	public void copyTableMini(Record from, CxsReportInfo to) {
		if (from == null || to == null)
			return;
		// The mini read takes only the id, and only when the record has one.
		if (from.getAttributeAsString(REP_ID) != null)
			to.setId(from.getAttributeAsInt(REP_ID));
	}
	
	@Override
	public void copyTableOnly(Record from, CxsReportInfo to) {
		if (from == null || to == null)
			return;
		if (from.getAttributeAsString(REP_ID) != null)
			to.setId(from.getAttributeAsInt(REP_ID));
		to.setObjectName(from.getAttributeAsString(REP_OBJECTNAME));
		to.setFileName(from.getAttributeAsString(REP_FILENAME));
		to.setTitleKey(from.getAttributeAsString(REP_TITLEKEY));
		to.setOutput(from.getAttributeAsString(REP_OUTPUT));
		// A flag is written only when the record has it: true gives 1, false gives 0, and an
		// absent attribute leaves the object's prior value.
		if (from.getAttributeAsString(REP_INTERNAL) != null)
			to.setInternal(from.getAttributeAsBoolean(REP_INTERNAL) ? 1 : 0);
		if (from.getAttributeAsString(REP_VISIBLE_FOR_USERS) != null)
			to.setVisibleForUsers(from.getAttributeAsBoolean(REP_VISIBLE_FOR_USERS) ? 1 : 0);
		// The default flag is stored through setTemDefault and read back with getTemDefault.
		if (from.getAttributeAsString(REP_DEFAULT) != null)
			to.setTemDefault(from.getAttributeAsBoolean(REP_DEFAULT) ? 1 : 0);
		to.setParameters(from.getAttributeAsString(REP_PARAMETERS));
		to.setSubreports(from.getAttributeAsString(REP_SUBREPORTS));
	}
	
	@Override
	public void copyTableMini(CxsReportInfo from, Record to) {
		if (from == null || to == null)
			return;
		// The mini write carries the id, object name and file name, and the file name is also this
		// source's title attribute.
		to.setAttribute(REP_ID, from.getId());
		to.setAttribute(REP_OBJECTNAME, from.getObjectName());
		to.setAttribute(REP_FILENAME, from.getFileName());
	}
	
	@Override
	public void copyTableOnly(CxsReportInfo from, Record to) {
		if (from == null || to == null)
			return;
		to.setAttribute(REP_ID, from.getId());
		to.setAttribute(REP_OBJECTNAME, from.getObjectName());
		to.setAttribute(REP_FILENAME, from.getFileName());
		to.setAttribute(REP_TITLEKEY, from.getTitleKey());
		to.setAttribute(REP_OUTPUT, from.getOutput());
		// Only the value 1 becomes true; 0 or any other number is written as false.
		to.setAttribute(REP_INTERNAL, from.getInternal() == 1);
		to.setAttribute(REP_VISIBLE_FOR_USERS, from.getVisibleForUsers() == 1);
		to.setAttribute(REP_DEFAULT, from.getTemDefault() == 1);
		to.setAttribute(REP_PARAMETERS, from.getParameters());
		to.setAttribute(REP_SUBREPORTS, from.getSubreports());
	}
	
	
	@Override
	public CxsReportInfo getNewDataObjectInstance() {
		return new CxsReportInfo();
	}
	/**
	 * resetDS destroys and clears the shared instance, so getInstance later builds a new one. It
	 * does nothing when no instance exists.
	 */
	public static class Factory implements IDSFactory {
		public void resetDS(){
			if (instance == null)
				return;
			instance.destroy();
			instance = null;
		}
		public CxfGwtRpcDataSource getDS() {
			return CxsReportDS.getInstance();
		}
	}
	
	@Override
	public CxsReportServiceAsync getServiceAsync() {
		// GWT.create supplies the CxsReportService proxy as its async type on every call.
		return (CxsReportServiceAsync) GWT.create(CxsReportService.class);
	}
	
	@Override
	public String getCxObjectName() {
		return "cxsReport";
	}
	@Override
	public String getCxPKAttribute() {
		return CxsReportDS.REP_ID;
	}
	@Override
	public String getCxTitleAttribute() {
		return CxsReportDS.REP_FILENAME;
	}
	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}
}
