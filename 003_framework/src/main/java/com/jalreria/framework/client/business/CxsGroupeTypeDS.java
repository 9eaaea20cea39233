/*
 * Client-side SmartGWT data source for group types, held as a lazily created shared instance that
 * Factory can destroy. Its fields come from generateAllFieldsMap for cxsGroupeType. The copy
 * methods move the id and nom between Records and CxsGroupeTypeInfo objects.
 * CxsGroupeUtilisateurDS reuses generateAllFields and copyTableMini to carry a group type inside
 * its own flat records.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsGroupeTypeInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsGroupeTypeDS extends CxfGenericGwtRpcDataSource<CxsGroupeTypeInfo, CxsGroupeTypeServiceAsync> {
	/*
	 * Attributs
	 */
	public static final String GRT_ID = "cxsGrt_id";
	public static final String GRT_NOM = "cxsGrt_nom";

	/*
	 * Instance for frequently used
	 */
	private static CxsGroupeTypeDS instance;

	/**
	 * Returns the one shared instance, building it with the id cxsGroupeTypeDS the first time or
	 * after a reset.
	 */
	public static CxsGroupeTypeDS getInstance() {
		if (instance == null) {
			instance = new CxsGroupeTypeDS("cxsGroupeTypeDS");
		}
		return instance;
	}

	/*
	 * Constructor
	 */
	protected CxsGroupeTypeDS(String id) {
		super(id);
		setTableFields(generateAllFields());
	}

	/**
	 * Static, so CxsGroupeUtilisateurDS can add these fields to its own without having an instance
	 * of this class.
	 */
	public static List<DataSourceField> generateAllFields() {
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsGroupeType");

		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}

	/*
	 * copyTableMini(Entity or ListgridRecord to CxoInfo)
	 */
	@Override
	public void copyTableMini(Record from, CxsGroupeTypeInfo to) {
		// Returns quietly on a null side; CxsGroupeUtilisateurDS.copyValues relies on this when a
		// group has no type.
		if (from == null || to == null) {
			return;
		}

		// Generic table attributes
		if (from.getAttributeAsString(GRT_ID) != null) {
			to.setId(from.getAttributeAsInt(GRT_ID));
		}
		to.setNom(from.getAttributeAsString(GRT_NOM));

	}

	/*
	 * copyTableOnly(Entity or ListgridRecord to CxoInfo)
	 */
	@Override
	public void copyTableOnly(Record from, CxsGroupeTypeInfo to) {
		// Gives the same result as copyTableMini, copying only id and nom.
		if (from == null || to == null) {
			return;
		}

		// Generic table attributes
		if (from.getAttributeAsString(GRT_ID) != null) {
			to.setId(from.getAttributeAsInt(GRT_ID));
		}
		to.setNom(from.getAttributeAsString(GRT_NOM));

	}

	/*
	 * copyTableMini(CxoInfo to Entity or ListgridRecord)
	 */
	@Override
	public void copyTableMini(CxsGroupeTypeInfo from, Record to) {
		if (from == null || to == null) {
			return;
		}

		// Generic table attributes
		to.setAttribute(GRT_ID, from.getId());
		to.setAttribute(GRT_NOM, from.getNom());
	}

	/*
	 * copyTableOnly(CxoInfo to Entity or ListgridRecord)
	 */
	@Override
	public void copyTableOnly(CxsGroupeTypeInfo from, Record to) {
		if (from == null || to == null) {
			return;
		}

		// Generic table attributes
		to.setAttribute(GRT_ID, from.getId());
		to.setAttribute(GRT_NOM, from.getNom());

	}

	/*
	 * getNewDataObjectInstance to servicemethod
	 */
	@Override
	public CxsGroupeTypeInfo getNewDataObjectInstance() {
		return new CxsGroupeTypeInfo();
	}

	/*
	 * getServiceAsyncInstance of the encapsulated service
	 */
	@Override
	public CxsGroupeTypeServiceAsync getServiceAsync() {
		// Deferred binding turns the synchronous interface into its generated async proxy.
		return GWT.create(CxsGroupeTypeService.class);
	}

	@Override
	public String getCxObjectName() {
		return "cxsGroupeType";
	}

	@Override
	public String getCxPKAttribute() {
		// GRT_ID is also the attribute CxsGroupeUtilisateurDS checks to decide whether a group
		// record carries a group type.
		return GRT_ID;
	}

	@Override
	public String getCxTitleAttribute() {
		return GRT_NOM;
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

			// Destroys the current data source and drops it, so getInstance builds a new one on
			// next use.
			instance.destroy();
			instance = null;
		}

		@Override
		public CxfGwtRpcDataSource getDS() {
			return getInstance();
		}

	}

}
