/*
 * Client-side SmartGWT data source for the cxsDocumentType object, which carries an id and a
 * label. It copies these two values between grid records and CxsDocumentTypeInfo objects in both
 * directions. It also names the GWT-RPC service that the generic base class calls. One shared
 * instance is built lazily by getInstance, and the nested Factory lets outside code fetch that
 * instance or throw it away.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsDocumentTypeInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsDocumentTypeDS extends CxfGenericGwtRpcDataSource<CxsDocumentTypeInfo, CxsDocumentTypeServiceAsync> {
	/**
	 * Record attribute key for the primary key; getCxPKAttribute hands the same key to the base
	 * class.
	 */
	public static final String DOT_ID = "cxsDot_id";
	public static final String DOT_LIBELLE = "cxsDot_libelle";

	/**
	 * Shared instance; it is null until the first getInstance call and again after
	 * Factory.resetDS.
	 */
	private static CxsDocumentTypeDS instance;

	public static CxsDocumentTypeDS getInstance() {
		if (instance == null) {
			// The id passed here becomes the SmartGWT data source id, so only one live instance
			// may use it at a time.
			instance = new CxsDocumentTypeDS("cxsDocumentTypeDS");
		}
		return instance;
	}

	protected CxsDocumentTypeDS(String id) {
		super(id);
		// Fields come from the generated map for the object name "cxsDocumentType", in that map's
		// iteration order.
		setTableFields(generateAllFields());
	}

	public static List<DataSourceField> generateAllFields() {
		Map<String, DataSourceField> generatedFieldsMap = CxfGenericGwtRpcDataSource
				.generateAllFieldsMap("cxsDocumentType");
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}

	@Override
	public void copyTableMini(Record from, CxsDocumentTypeInfo to) {
		// A null on either side makes the copy a no-op instead of an error.
		if (from == null || to == null) {
			return;
		}
		// The id is written only when the record carries one, so a record without an id leaves the
		// target's id as it was. The label is copied even when absent and then becomes null.
		if (from.getAttributeAsString(DOT_ID) != null) {
			to.setId(from.getAttributeAsInt(DOT_ID));
		}
		to.setLibelle(from.getAttributeAsString(DOT_LIBELLE));
	}

	@Override
	public void copyTableOnly(Record from, CxsDocumentTypeInfo to) {
		if (from == null || to == null) {
			return;
		}
		if (from.getAttributeAsString(DOT_ID) != null) {
			to.setId(from.getAttributeAsInt(DOT_ID));
		}
		to.setLibelle(from.getAttributeAsString(DOT_LIBELLE));
	}

	@Override
	public void copyTableMini(CxsDocumentTypeInfo from, Record to) {
		if (from == null || to == null) {
			return;
		}
		to.setAttribute(DOT_ID, from.getId());
		to.setAttribute(DOT_LIBELLE, from.getLibelle());
	}

	@Override
	public void copyTableOnly(CxsDocumentTypeInfo from, Record to) {
		if (from == null || to == null) {
			return;
		}
		to.setAttribute(DOT_ID, from.getId());
		to.setAttribute(DOT_LIBELLE, from.getLibelle());
	}

	@Override
	public CxsDocumentTypeInfo getNewDataObjectInstance() {
		return new CxsDocumentTypeInfo();
	}

	@Override
	public CxsDocumentTypeServiceAsync getServiceAsync() {
		// GWT.create on the synchronous interface yields the generated async proxy, and each call
		// creates a new proxy.
		return GWT.create(CxsDocumentTypeService.class);
	}

	@Override
	public String getCxObjectName() {
		return "cxsDocumentType";
	}

	@Override
	public String getCxPKAttribute() {
		return DOT_ID;
	}

	@Override
	public String getCxTitleAttribute() {
		return DOT_LIBELLE;
	}

	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}

	public static class Factory implements IDSFactory {
		@Override
		public void resetDS() {
			if (instance == null) {
				return;
			}
			// The instance is destroyed before the field is cleared, so the next getDS or
			// getInstance call builds a fresh instance with regenerated fields.
			instance.destroy();
			instance = null;
		}

		@Override
		public CxfGwtRpcDataSource getDS() {
			return CxsDocumentTypeDS.getInstance();
		}
	}
}
