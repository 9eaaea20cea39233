/*
 * Client-side SmartGWT data source for alert generator definitions, held as one lazily built
 * shared instance that the nested Factory can hand out or destroy. The constructor registers the
 * generator's own fields and the joined mail-type fields. The copy methods convert between a flat
 * Record and a CxsAlertGeneratorInfo, handling the mail type only when the row or object has one.
 * The inactive flag is a boolean in the Record and an int in the object, converted in each
 * direction.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsAlertGeneratorInfo;
import com.jalreria.framework.shared.info.CxsMailTypeInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsAlertGeneratorDS extends CxfGenericGwtRpcDataSource<CxsAlertGeneratorInfo, CxsAlertGeneratorServiceAsync> {

	public static final String ALG_ID = "cxsAlg_id";
	public static final String ALG_OBJECT_NAME = "cxsAlg_objectName";
	public static final String ALG_NAME = "cxsAlg_name";
	public static final String ALG_WHEN = "cxsAlg_when";
	public static final String ALG_CONDITION = "cxsAlg_condition";
	public static final String ALG_ACTION_TYPE = "cxsAlg_actionType";
	public static final String ALG_DESTINATION = "cxsAlg_destination";
	public static final String ALG_PARAMS = "cxsAlg_params";
	public static final String ALG_INACTIF = "cxsAlg_inactif";
	
	/**
	 * Shared with Factory.resetDS; null forces the next getInstance call to rebuild the data
	 * source.
	 */
	private static CxsAlertGeneratorDS instance;

	/**
	 * Get the single instance
	 */
	public static CxsAlertGeneratorDS getInstance() {
		if (instance == null) {
			instance = new CxsAlertGeneratorDS("cxsAlertGeneratorDS");
		}
		return instance;
	}

	protected CxsAlertGeneratorDS(String id) {
	    super(id);
	    setTableFields(generateAllFields());
		// Foreign fields
	    addCXFields(CxsMailTypeDS.generateAllFields(), 2, "cxsMailType");
	}
	
	public static List<DataSourceField> generateAllFields() {
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsAlertGenerator");
		return new ArrayList<>(generatedFieldsMap.values());
	}

	@Override
	public void copyTableMini(Record from, CxsAlertGeneratorInfo to) {
		if (from == null || to == null) return;
	    // The mini copy reads only id and name; a missing id attribute leaves the object's id
	    // unchanged.
	    if (from.getAttributeAsString(ALG_ID) != null) to.setId(from.getAttributeAsInt(ALG_ID));
	    to.setName(from.getAttributeAsString(ALG_NAME));
	}
	
	@Override
	public void copyTableOnly(Record from, CxsAlertGeneratorInfo to) {
		if (from == null || to == null) return;
	    if (from.getAttributeAsString(ALG_ID) != null) to.setId(from.getAttributeAsInt(ALG_ID));
	    to.setObjectName(from.getAttributeAsString(ALG_OBJECT_NAME));
	    to.setName(from.getAttributeAsString(ALG_NAME));
	    // The when and action type columns are read as ints only when present, while string
	    // columns are copied even when null.
	    if (from.getAttributeAsString(ALG_WHEN) != null) to.setWhen(from.getAttributeAsInt(ALG_WHEN));
	    to.setCondition(from.getAttributeAsString(ALG_CONDITION));
	    if (from.getAttributeAsString(ALG_ACTION_TYPE) != null) to.setActionType(from.getAttributeAsInt(ALG_ACTION_TYPE));
	    to.setDestination(from.getAttributeAsString(ALG_DESTINATION));
	    to.setParams(from.getAttributeAsString(ALG_PARAMS));
	    // True in the Record becomes 1 in the object and false becomes 0; a missing attribute
	    // leaves the object's value unchanged.
	    if (from.getAttributeAsString(ALG_INACTIF) != null) to.setInactif(from.getAttributeAsBoolean(ALG_INACTIF)?1:0);
	}
	
	@Override
	public void copyValues(Record from, CxsAlertGeneratorInfo to) {
	    // Copy simple fields
		if (from == null || to == null) return;
		copyTableOnly(from, to); 
		// Foreign mail type
		if (from.getAttributeAsString("cxsMat_id") != null) {
			// Built only when the joined cxsMat_id key is present in the row.
			to.setCxsMailType(new CxsMailTypeInfo());
			CxsMailTypeDS.getInstance().copyTableOnly(from, to.getCxsMailType());
		}
	}
	
	@Override
	public void copyTableMini(CxsAlertGeneratorInfo from, Record to) {
		if (from == null || to == null) return;
	    to.setAttribute(ALG_ID, from.getId());
	    to.setAttribute(ALG_NAME, from.getName());
	}
	
	@Override
	public void copyTableOnly(CxsAlertGeneratorInfo from, Record to) {
		if (from == null || to == null) return;
	    // All columns are written, including nulls.
	    to.setAttribute(ALG_ID, from.getId());
	    to.setAttribute(ALG_OBJECT_NAME, from.getObjectName());
	    to.setAttribute(ALG_NAME, from.getName());
	    to.setAttribute(ALG_WHEN, from.getWhen());
	    to.setAttribute(ALG_CONDITION, from.getCondition());
	    to.setAttribute(ALG_ACTION_TYPE, from.getActionType());
	    to.setAttribute(ALG_DESTINATION, from.getDestination());
	    to.setAttribute(ALG_PARAMS, from.getParams());
	    // Turns the stored int back into a boolean through the toBoolean helper from the base
	    // class.
	    to.setAttribute(ALG_INACTIF, toBoolean(from.getInactif()));
	}
	
	@Override
	public void copyValues(CxsAlertGeneratorInfo from, Record to) {
		if (from == null || to == null) return;
		copyTableOnly(from, to); 
		// joined mail type
		if (from.getCxsMailType() != null) CxsMailTypeDS.getInstance().copyTableOnly(from.getCxsMailType(), to);

	}

	/* (non-Javadoc)
	 * @see com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource#getNewDataObjectInstance()
	 */
	@Override
	public CxsAlertGeneratorInfo getNewDataObjectInstance() {
		return new CxsAlertGeneratorInfo();
	}

	/* (non-Javadoc)
	 * @see com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource#getServiceAsync()
	 */
	@Override
	public CxsAlertGeneratorServiceAsync getServiceAsync() {
		// GWT.create returns the RPC proxy for the service interface, aimed at its
		// .cxsAlertGenerator relative path.
		return GWT.create(CxsAlertGeneratorService.class);
	}

	/* (non-Javadoc)
	 * @see com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource#getCxObjectName()
	 */
	@Override
	public String getCxObjectName() {
		return "cxsAlertGenerator" ;
	}

	/* (non-Javadoc)
	 * @see com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource#getCxPKAttribute()
	 */
	@Override
	public String getCxPKAttribute() {
		return ALG_ID ;
	}

	/**
	 * Title attribute in datasource
	 */
	@Override
	public String getCxTitleAttribute() {
		return ALG_NAME ;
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
			// Destroys the data source and clears the slot so getInstance builds a new one; does
			// nothing when none exists.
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
