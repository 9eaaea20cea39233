/*
 * Client-side SmartGWT data source for cxsFonctionUti objects, kept as one lazily built shared
 * instance that Factory can destroy and rebuild. Its fields come from the inherited
 * generateAllFieldsMap for the object name. The copy methods move the id and nom between grid
 * Records and CxsFonctionUtiInfo objects, in both directions. The getCx* overrides report the
 * object name, the key attribute and the title attribute, and getServiceAsync returns the GWT RPC
 * proxy for CxsFonctionUtiService.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsFonctionUtiInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsFonctionUtiDS extends CxfGenericGwtRpcDataSource<CxsFonctionUtiInfo, CxsFonctionUtiServiceAsync> {
	/*
	 * Attributs
	 */
	public static final String FON_ID = "cxsFon_id";
	public static final String FON_NOM = "cxsFon_nom";

	/*
	 * Instance for frequently used
	 */
	private static CxsFonctionUtiDS instance;

	/**
	 * Creates the shared instance on the first call under the fixed id cxsFonctionUtiDS, then
	 * returns that same object until Factory.resetDS clears it.
	 */
	public static CxsFonctionUtiDS getInstance() {
		if (instance == null) {
			instance = new CxsFonctionUtiDS("cxsFonctionUtiDS");
		}
		return instance;
	}

	/*
	 * Constructor
	 */
	protected CxsFonctionUtiDS(String id) {
		super(id);
		// Fields are set in the constructor, so every new instance, including one rebuilt after a
		// reset, gets the full generated field list.
		setTableFields(generateAllFields());
	}

	public static List<DataSourceField> generateAllFields() {
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsFonctionUti");

		// Copies the map's values into a new list, so callers can change the list without touching
		// the map.
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}

	/*
	 * copyTableMini(Entity or ListgridRecord to CxoInfo)
	 */
	@Override
	public void copyTableMini(Record from, CxsFonctionUtiInfo to) {
		// A null source or target makes the copy a no-op instead of an error.
		if (from == null || to == null) {
			return;
		}

		// Generic table attributes
		if (from.getAttributeAsString(FON_ID) != null) {
			// The id is read only when the record holds one, so a record without an id leaves the
			// target's id as it was, while nom is always overwritten, even with null.
			to.setId(from.getAttributeAsInt(FON_ID));
		}
		to.setNom(from.getAttributeAsString(FON_NOM));
	}

	/*
	 * copyTableOnly(Entity or ListgridRecord to CxoInfo)
	 */
	@Override
	public void copyTableOnly(Record from, CxsFonctionUtiInfo to) {
		// Copies the same two attributes as copyTableMini, with the same rule for a missing id.
		if (from == null || to == null) {
			return;
		}

		// Generic table attributes
		if (from.getAttributeAsString(FON_ID) != null) {
			to.setId(from.getAttributeAsInt(FON_ID));
		}
		to.setNom(from.getAttributeAsString(FON_NOM));
	}

	/*
	 * copyTableMini(CxoInfo to Entity or ListgridRecord)
	 */
	@Override
	public void copyTableMini(CxsFonctionUtiInfo from, Record to) {
		if (from == null || to == null) {
			return;
		}

		// Generic table attributes
		to.setAttribute(FON_ID, from.getId());
		// Both attributes are written without a check, so a null id or nom in the info is handed
		// to setAttribute as it is.
		to.setAttribute(FON_NOM, from.getNom());

	}

	/*
	 * copyTableOnly(CxoInfo to Entity or ListgridRecord)
	 */
	@Override
	public void copyTableOnly(CxsFonctionUtiInfo from, Record to) {
		if (from == null || to == null) {
			return;
		}

		// Generic table attributes
		to.setAttribute(FON_ID, from.getId());
		to.setAttribute(FON_NOM, from.getNom());

	}

	/*
	 * getNewDataObjectInstance to servicemethod
	 */
	@Override
	public CxsFonctionUtiInfo getNewDataObjectInstance() {
		return new CxsFonctionUtiInfo();
	}

	/*
	 * getServiceAsyncInstance of the encapsulated service
	 */
	@Override
	public CxsFonctionUtiServiceAsync getServiceAsync() {
		// GWT.create on the synchronous interface returns the generated asynchronous proxy through
		// deferred binding.
		return GWT.create(CxsFonctionUtiService.class);
	}

	@Override
	public String getCxObjectName() {
		return "cxsFonctionUti";
	}

	@Override
	public String getCxPKAttribute() {
		// The key is FON_ID, the same attribute that the record-to-info copies test before they
		// read the id.
		return FON_ID;
	}

	@Override
	public String getCxTitleAttribute() {
		return FON_NOM;
	}

	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}

	public static class Factory implements IDSFactory {

		@Override
		public void resetDS() {
			// A reset before any instance was built does nothing.
			if (instance == null) {
				return;
			}

			// After destroy and nulling, the next getInstance or getDS call builds a fresh data
			// source with regenerated fields.
			instance.destroy();
			instance = null;
		}

		@Override
		public CxfGwtRpcDataSource getDS() {
			return getInstance();
		}

	}

}
