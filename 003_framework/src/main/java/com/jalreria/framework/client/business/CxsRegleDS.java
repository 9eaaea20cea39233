/*
 * Client-side SmartGWT data source for rules that converts between grid Records and CxsRegleInfo
 * objects and calls the server through the CxsRegleService RPC proxy. One lazily built instance is
 * shared through getInstance, and its Factory can destroy it so the next call builds a new one.
 * Copies come in three depths: mini (id, name, object name), table only (every scalar column) and
 * detail. Detail also converts the nested rule lines, handing each one to CxsRegleDetailDS. Flag
 * columns are read from the record as booleans and stored as 1 or 0.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.CxfClientUtils;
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

public class CxsRegleDS extends CxfGenericGwtRpcDataSource<CxsRegleInfo, CxsRegleServiceAsync> {
	/*** Cx Fields start ***/
	public static final String RGL_ID            = "cxsRgl_id";
	public static final String RGL_OBJECTNAME    = "cxsRgl_objectName";
	public static final String RGL_NOM           = "cxsRgl_nom";
	public static final String RGL_DESCRIPTION   = "cxsRgl_description";
	public static final String RGL_MAINACTIONS   = "cxsRgl_mainActions";
	public static final String RGL_EXEC_CREATE   = "cxsRgl_executeOnCreate";
	public static final String RGL_EXEC_UPDATE   = "cxsRgl_executeOnUpdate";
	public static final String RGL_EXEC_SCHEDULED   = "cxsRgl_executeScheduled";
	public static final String RGL_SCHEDULER_CRON   = "cxsRgl_schedulerCron";
	public static final String RGL_SCHEDULER_FILTER = "cxsRgl_schedulerFilter";
	
	/**
	 * Holds the array of nested rule-line records built by copyTableDetail, which has no scalar
	 * counterpart in copyTableOnly.
	 */
	public static final String RGL_REGLES = "cxsRgl_regles";
	
	/*** Cx Fields end ***/
	private static CxsRegleDS instance = null;
	/**
	 * Creates the shared instance with id "cxsRegleDS" on the first call and then returns that
	 * same instance until Factory.resetDS clears it.
	 */
	public static CxsRegleDS getInstance() {
		if (instance == null) {
			instance = new CxsRegleDS("cxsRegleDS");
		}
		return instance;
	}
	protected CxsRegleDS(String id) {
		super(id);
		// Field definitions come from the generic generator keyed by "cxsRegle", the same name
		// that getCxObjectName returns.
		setTableFields(generateAllFields());
	}
	
	public static List<DataSourceField> generateAllFields() {
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsRegle");
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}
	
	
	@Override
	public void copyTableMini(Record from, CxsRegleInfo to) {
		if (from == null || to == null)
			return;
		// The id is read only when the record has one, so a record without it leaves the object's
		// existing id unchanged.
		if (from.getAttributeAsString(RGL_ID) != null)
			to.setId(from.getAttributeAsInt(RGL_ID));
		to.setNom(from.getAttributeAsString(RGL_NOM));
		to.setObjectName(from.getAttributeAsString(RGL_OBJECTNAME));
	}
	
	@Override
	public void copyTableOnly(Record from, CxsRegleInfo to) {
		if (from == null || to == null)
			return;
		if (from.getAttributeAsString(RGL_ID) != null)
			to.setId(from.getAttributeAsInt(RGL_ID));
		to.setObjectName(from.getAttributeAsString(RGL_OBJECTNAME));
		to.setNom(from.getAttributeAsString(RGL_NOM));
		to.setDescription(from.getAttributeAsString(RGL_DESCRIPTION));
		to.setMainActions(from.getAttributeAsString(RGL_MAINACTIONS));
		// Each flag is written only when the record has it: true gives 1, false gives 0, and an
		// absent attribute leaves the prior value.
		if (from.getAttributeAsString(RGL_EXEC_CREATE) != null)
			to.setExecuteOnCreate(from.getAttributeAsBoolean(RGL_EXEC_CREATE) ? 1 : 0);
		if (from.getAttributeAsString(RGL_EXEC_UPDATE) != null)
			to.setExecuteOnUpdate(from.getAttributeAsBoolean(RGL_EXEC_UPDATE) ? 1 : 0);
		if (from.getAttributeAsString(RGL_EXEC_SCHEDULED) != null)
			to.setExecuteScheduled(from.getAttributeAsBoolean(RGL_EXEC_SCHEDULED) ? 1 : 0);
		to.setSchedulerCron(from.getAttributeAsString(RGL_SCHEDULER_CRON));
		to.setSchedulerFilter(from.getAttributeAsString(RGL_SCHEDULER_FILTER));
	}
	
	@Override
	public void copyTableMini(CxsRegleInfo from, Record to) {
		if (from == null || to == null)
			return;
		// The mini copy writes the key plus the name and object name, and the name is this
		// source's title attribute.
		to.setAttribute(RGL_ID, from.getId());
		to.setAttribute(RGL_NOM, from.getNom());
		to.setAttribute(RGL_OBJECTNAME, from.getObjectName());
	}
	
	@Override
	public void copyTableOnly(CxsRegleInfo from, Record to) {
		if (from == null || to == null)
			return;
		to.setAttribute(RGL_ID, from.getId());
		to.setAttribute(RGL_OBJECTNAME, from.getObjectName());
		to.setAttribute(RGL_NOM, from.getNom());
		to.setAttribute(RGL_DESCRIPTION, from.getDescription());
		to.setAttribute(RGL_MAINACTIONS, from.getMainActions());
		to.setAttribute(RGL_EXEC_CREATE, toBoolean(from.getExecuteOnCreate()));
		to.setAttribute(RGL_EXEC_UPDATE, toBoolean(from.getExecuteOnUpdate()));
		to.setAttribute(RGL_EXEC_SCHEDULED, toBoolean(from.getExecuteScheduled()));
		to.setAttribute(RGL_SCHEDULER_CRON, from.getSchedulerCron());
		to.setAttribute(RGL_SCHEDULER_FILTER, from.getSchedulerFilter());
	}
	
	@Override
	public void copyTableDetail(Record from, CxsRegleInfo to) {
		if (from == null || to == null)
			return;
		// Copies the scalar columns first, then converts each nested line record with the detail
		// data source and appends it with addRegle. A missing RGL_REGLES attribute adds nothing.
		copyTableOnly(from, to);
		if (from.getAttribute(RGL_REGLES) != null) {
			Record[] arrLignes = from.getAttributeAsRecordArray(RGL_REGLES);
			for (int i = 0; i < arrLignes.length; i++) {
				CxsRegleDetailInfo ligne = new CxsRegleDetailInfo();
				CxsRegleDetailDS.getInstance().copyValues(arrLignes[i], ligne);
				to.addRegle(ligne);
			}
		}
	}
	
	@Override
	public void copyTableDetail(CxsRegleInfo from, Record to){
		if (from == null || to == null)
			return;
		copyTableOnly(from, to);
		// A null or empty list leaves RGL_REGLES unset rather than writing an empty array.
		if (from.getRegles() != null && from.getRegles().size() > 0) {
			Record[] arrFields = new Record[from.getRegles().size()];
			int i=0;
			for (CxsRegleDetailInfo ligne : from.getRegles()) {
				// Each line becomes its own ListGridRecord filled by CxsRegleDetailDS.copyValues,
				// which also writes the parent rule's mini attributes when the line references
				// one.
				arrFields[i] = new ListGridRecord();
				CxsRegleDetailDS.getInstance().copyValues(ligne, arrFields[i]);
				// When a line has no id after the copy, it gets one from
				// CxfClientUtils.generateNegativeId, so every nested row still carries a
				// primary-key value.
				if (arrFields[i].getAttribute(CxsRegleDetailDS.RGLD_ID) == null)
					arrFields[i].setAttribute(CxsRegleDetailDS.RGLD_ID, CxfClientUtils.generateNegativeId());
				i++;
			}
			to.setAttribute(RGL_REGLES, arrFields);
		}
	}
	
	@Override
	public CxsRegleInfo getNewDataObjectInstance() {
		return new CxsRegleInfo();
	}
	
	/**
	 * Lets generic code get or discard the shared instance. resetDS destroys the instance and
	 * clears the static field, and does nothing when no instance was built.
	 */
	public static class Factory implements IDSFactory {
		public void resetDS(){
			if (instance == null)
				return;
			instance.destroy();
			instance = null;
		}
		public CxfGwtRpcDataSource getDS() {
			return CxsRegleDS.getInstance();
		}
	}
	
	@Override
	public CxsRegleServiceAsync getServiceAsync() {
		// GWT.create supplies the RPC proxy for CxsRegleService, typed as its async interface, and
		// it is called on every invocation.
		return (CxsRegleServiceAsync) GWT.create(CxsRegleService.class);
	}
	
	@Override
	public String getCxObjectName() {
		return "cxsRegle";
	}
	@Override
	public String getCxPKAttribute() {
		return CxsRegleDS.RGL_ID;
	}
	@Override
	public String getCxTitleAttribute() {
		return CxsRegleDS.RGL_NOM;
	}
	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}
}
