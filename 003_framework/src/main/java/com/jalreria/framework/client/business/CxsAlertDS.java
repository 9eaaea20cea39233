/*
 * Client-side SmartGWT data source for alert records, held as one lazily built shared instance
 * that the nested Factory can return or destroy. The constructor registers the alert's own fields
 * and the joined mail-type fields. The copy methods move values between a flat Record and a
 * CxsAlertInfo, either the alert columns alone or those plus the mail type when one is present.
 * Numeric and date columns are read from the record only when present, so absent values leave the
 * target untouched. A static helper builds a grid column that shows an icon chosen from each
 * record's status and start type.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.client.listgrid.CXIconListField;
import com.jalreria.framework.shared.info.CxsAlertInfo;
import com.jalreria.framework.shared.info.CxsMailTypeInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsAlertDS extends CxfGenericGwtRpcDataSource<CxsAlertInfo, CxsAlertServiceAsync> {

	public static final String ALE_ID = "cxsAle_id";
	public static final String ALE_PARENT_TYPE = "cxsAle_parentType";
	public static final String ALE_PARENT_TITLE = "cxsAle_parentTitle";
	public static final String ALE_PARENT_ID = "cxsAle_parentId";
	public static final String ALE_TITLE = "cxsAle_title";
	public static final String ALE_START_TIME = "cxsAle_startTime";
	public static final String ALE_TYPE = "cxsAle_type";
	public static final String ALE_START_TYPE = "cxsAle_startType";
	public static final String ALE_ACTION_TYPE = "cxsAle_actionType";
	public static final String ALE_STATUT = "cxsAle_statut";
	public static final String ALE_EXECUTION_TIME = "cxsAle_executionTime";
	public static final String ALE_EXECUTION_RESULT = "cxsAle_executionResult";
	public static final String ALE_PARAMS = "cxsAle_params";
	public static final String ALE_DESTINATION = "cxsAle_destination";
	public static final String ALE_SUBJECT = "cxsAle_subject";
	public static final String ALE_CONTENT = "cxsAle_content";
	
	/**
	 * Shared with Factory.resetDS; setting it back to null makes the next getInstance call rebuild
	 * the data source.
	 */
	private static CxsAlertDS instance;

	/**
	 * Get the single instance
	 */
	public static CxsAlertDS getInstance() {
		if (instance == null) {
			instance = new CxsAlertDS("cxsAlertDS");
		}
		return instance;
	}

	protected CxsAlertDS(String id) {
	    super(id);
	    // Own alert fields first, then the mail-type columns, so one joined row can fill both
	    // parts.
	    setTableFields(generateAllFields());
		// Foreign fields
	    addCXFields(CxsMailTypeDS.generateAllFields(), 2, "cxsMailType");
	}
	
	public static List<DataSourceField> generateAllFields() {
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsAlert");
		return new ArrayList<>(generatedFieldsMap.values());
	}

	@Override
	public void copyTableMini(Record from, CxsAlertInfo to) {
		if (from == null || to == null) return;
	    // The mini copy reads only id and title, and skips the id when the attribute is absent.
	    if (from.getAttributeAsString(ALE_ID) != null) to.setId(from.getAttributeAsInt(ALE_ID));
	    to.setTitle(from.getAttributeAsString(ALE_TITLE));
	}
	
	@Override
	public void copyTableOnly(Record from, CxsAlertInfo to) {
		if (from == null || to == null) return;
	    if (from.getAttributeAsString(ALE_ID) != null) to.setId(from.getAttributeAsInt(ALE_ID));
	    to.setParentType(from.getAttributeAsString(ALE_PARENT_TYPE));
	    // Every numeric column follows the same rule: a missing attribute keeps the existing
	    // value, and a present one is read as an int, so "2" under the start type key gives
	    // setStartType(2). Plain string columns are copied even when null, overwriting what was
	    // there.
	    if (from.getAttributeAsString(ALE_PARENT_ID) != null) to.setParentId(from.getAttributeAsInt(ALE_PARENT_ID));
	    to.setParentTitle(from.getAttributeAsString(ALE_PARENT_TITLE));
	    to.setTitle(from.getAttributeAsString(ALE_TITLE));
	    // Date columns pass through validateDateTime before being stored, and only when the
	    // attribute exists.
	    if (from.getAttributeAsString(ALE_START_TIME) != null) to.setStartTime(validateDateTime(from.getAttributeAsDate(ALE_START_TIME)));
	    if (from.getAttributeAsString(ALE_TYPE) != null) to.setType(from.getAttributeAsInt(ALE_TYPE));
	    if (from.getAttributeAsString(ALE_START_TYPE) != null) to.setStartType(from.getAttributeAsInt(ALE_START_TYPE));
	    if (from.getAttributeAsString(ALE_ACTION_TYPE) != null) to.setActionType(from.getAttributeAsInt(ALE_ACTION_TYPE));
	    if (from.getAttributeAsString(ALE_STATUT) != null) to.setStatut(from.getAttributeAsInt(ALE_STATUT));
	    to.setParams(from.getAttributeAsString(ALE_PARAMS));
	    to.setDestination(from.getAttributeAsString(ALE_DESTINATION));
	    to.setSubject(from.getAttributeAsString(ALE_SUBJECT));
	    to.setContent(from.getAttributeAsString(ALE_CONTENT));
	    if (from.getAttributeAsString(ALE_EXECUTION_TIME) != null) to.setExecutionTime(validateDateTime(from.getAttributeAsDate(ALE_EXECUTION_TIME)));
	    to.setExecutionResult(from.getAttributeAsString(ALE_EXECUTION_RESULT));
	}
	
	@Override
	public void copyValues(Record from, CxsAlertInfo to) {
	    // Copy simple fields
		if (from == null || to == null) return;
		copyTableOnly(from, to); 
		// Foreign mail type
		if (from.getAttributeAsString("cxsMat_id") != null) {
			// Reached only when the joined cxsMat_id key is present, so a row without a mail type
			// never gets an empty mail-type object attached.
			to.setCxsMailType(new CxsMailTypeInfo());
			CxsMailTypeDS.getInstance().copyTableOnly(from, to.getCxsMailType());
		}
	}
	
	@Override
	public void copyTableMini(CxsAlertInfo from, Record to) {
		if (from == null || to == null) return;
	    // Writes the id alone; unlike the Record-to-object mini copy, the title is not written
	    // here.
	    to.setAttribute(ALE_ID, from.getId());
	}
	
	@Override
	public void copyTableOnly(CxsAlertInfo from, Record to) {
		if (from == null || to == null) return;
	    // Every alert column is written, including nulls, so an unset field in the object becomes
	    // a null attribute in the Record.
	    to.setAttribute(ALE_ID, from.getId());
	    to.setAttribute(ALE_PARENT_TYPE, from.getParentType());
	    to.setAttribute(ALE_PARENT_ID, from.getParentId());
	    to.setAttribute(ALE_PARENT_TITLE, from.getParentTitle());
	    to.setAttribute(ALE_TITLE, from.getTitle());
	    to.setAttribute(ALE_START_TIME, from.getStartTime());
	    to.setAttribute(ALE_TYPE, from.getType());
	    to.setAttribute(ALE_START_TYPE, from.getStartType());
	    to.setAttribute(ALE_ACTION_TYPE, from.getActionType());
	    to.setAttribute(ALE_STATUT, from.getStatut());
	    to.setAttribute(ALE_PARAMS, from.getParams());
	    to.setAttribute(ALE_DESTINATION, from.getDestination());
	    to.setAttribute(ALE_SUBJECT, from.getSubject());
	    to.setAttribute(ALE_CONTENT, from.getContent());
	    to.setAttribute(ALE_EXECUTION_TIME, from.getExecutionTime());
	    to.setAttribute(ALE_EXECUTION_RESULT, from.getExecutionResult());
	}
	
	@Override
	public void copyValues(CxsAlertInfo from, Record to) {
		if (from == null || to == null) return;
		// Alert columns first, then mail-type columns only when the object carries a mail type.
		copyTableOnly(from, to); 
		// joined mail type
		if (from.getCxsMailType() != null) CxsMailTypeDS.getInstance().copyTableOnly(from.getCxsMailType(), to);

	}

	/* (non-Javadoc)
	 * @see com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource#getNewDataObjectInstance()
	 */
	@Override
	public CxsAlertInfo getNewDataObjectInstance() {
		return new CxsAlertInfo();
	}

	/* (non-Javadoc)
	 * @see com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource#getServiceAsync()
	 */
	@Override
	public CxsAlertServiceAsync getServiceAsync() {
		// GWT.create returns the RPC proxy for the service interface, aimed at its .cxsAlert
		// relative path.
		return GWT.create(CxsAlertService.class);
	}

	/* (non-Javadoc)
	 * @see com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource#getCxObjectName()
	 */
	@Override
	public String getCxObjectName() {
		return "cxsAlert" ;
	}

	/* (non-Javadoc)
	 * @see com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource#getCxPKAttribute()
	 */
	@Override
	public String getCxPKAttribute() {
		return ALE_ID ;
	}

	/**
	 * Title attribute in datasource
	 */
	@Override
	public String getCxTitleAttribute() {
		return ALE_TITLE ;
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
			// Destroys the data source and clears the slot so the next getInstance call builds a
			// fresh one; does nothing when none exists.
			if (instance == null) return;
			instance.destroy();
			instance = null;
		}
		
		@Override
		public CxfGwtRpcDataSource getDS() {
			return getInstance();
		}

	}
	
	/**
	 * Builds an icon column named statIcon whose cells ignore the passed cell value and read the
	 * record's own attributes instead.
	 */
	public static CXIconListField createStatutListField() {

        CXIconListField statutField = new CXIconListField("statIcon", "toolbar/docJoints.png");
        statutField.setCellFormatter(new CellFormatter() {
            @Override
            public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
        		// Checks run in a fixed order: statuses 3, 5 and 4 each select their own icon and
        		// win over the start type; only after those does start type 0 select the statut_2
        		// icon, and anything else falls back to statut_0. For example status "4" with
        		// start type "0" shows the statut_4 icon. Calling equals on the literal keeps a
        		// missing attribute from throwing.
        		if ("3".equals(record.getAttribute(ALE_STATUT)))
        			return CxfClientUtils.getCXIconHTML("icons/16/cxsAle_statut_3.png");
        		else if ("5".equals(record.getAttribute(ALE_STATUT)))
        			return CxfClientUtils.getCXIconHTML("icons/16/cxsAle_statut_5.png");
        		else if ("4".equals(record.getAttribute(ALE_STATUT)))
        			return CxfClientUtils.getCXIconHTML("icons/16/cxsAle_statut_4.png");
        		else if ("0".equals(record.getAttribute(ALE_START_TYPE)))
        			return CxfClientUtils.getCXIconHTML("icons/16/cxsAle_statut_2.png");
        		else return CxfClientUtils.getCXIconHTML("icons/16/cxsAle_statut_0.png");
            }
        });
		return statutField; 
		
	}

	
}
