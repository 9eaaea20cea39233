/*
 * Client-side SmartGWT data source for cxsHtml objects, held as a lazily created shared instance
 * that Factory can destroy. Fields come from generateAllFieldsMap for cxsHtml. The copy methods
 * come in two depths: copyTableMini moves only the id and title, and copyTableOnly calls it and
 * then adds the content.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsHtmlInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsHtmlDS extends CxfGenericGwtRpcDataSource<CxsHtmlInfo, CxsHtmlServiceAsync> {
	/*
	 * Attributs
	 */
	public static final String HTM_ID = "cxsHtml_id";
	public static final String HTM_TITLE = "cxsHtml_title";
	public static final String HTM_CONTENT = "cxsHtml_content";

	/*
	 * Instance for frequently used
	 */
	private static CxsHtmlDS instance;

	/**
	 * Creates the shared instance under the id cxsHtmlDS when none exists.
	 */
	public static CxsHtmlDS getInstance() {
		if (instance == null) {
			instance = new CxsHtmlDS("cxsHtmlDS");
		}
		return instance;
	}

	/*
	 * Constructor
	 */
	protected CxsHtmlDS(String id) {
		super(id);
		setTableFields(generateAllFields());
	}

	public static List<DataSourceField> generateAllFields() {
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsHtml");

		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}

	/*
	 * copyTableMini(Entity or ListgridRecord to CxoInfo)
	 */
	@Override
	public void copyTableMini(Record from, CxsHtmlInfo to) {
		// A null side makes the copy a no-op.
		if (from == null || to == null) {
			return;
		}

		// Generic table attributes
		if (from.getAttributeAsString(HTM_ID) != null) {
			to.setId(from.getAttributeAsInt(HTM_ID));
		}
		to.setTitle(from.getAttributeAsString(HTM_TITLE));

	}

	/*
	 * copyTableOnly(Entity or ListgridRecord to CxoInfo)
	 */
	@Override
	public void copyTableOnly(Record from, CxsHtmlInfo to) {
		if (from == null || to == null) {
			return;
		}

		// Reuses copyTableMini for id and title, so only the content is handled here.
		copyTableMini(from, to);
		// Generic table attributes
		to.setContent(from.getAttributeAsString(HTM_CONTENT));

	}

	/*
	 * copyTableMini(CxoInfo to Entity or ListgridRecord)
	 */
	@Override
	public void copyTableMini(CxsHtmlInfo from, Record to) {
		if (from == null || to == null) {
			return;
		}

		// Generic table attributes
		to.setAttribute(HTM_ID, from.getId());
		to.setAttribute(HTM_TITLE, from.getTitle());

	}

	/*
	 * copyTableOnly(CxoInfo to Entity or ListgridRecord)
	 */
	@Override
	public void copyTableOnly(CxsHtmlInfo from, Record to) {
		if (from == null || to == null) {
			return;
		}

		// Id and title first through copyTableMini, then the content, which is written even when
		// null.
		copyTableMini(from, to);

		// Generic table attributes
		to.setAttribute(HTM_CONTENT, from.getContent());

	}

	/*
	 * getNewDataObjectInstance to servicemethod
	 */
	@Override
	public CxsHtmlInfo getNewDataObjectInstance() {
		return new CxsHtmlInfo();
	}

	/*
	 * getServiceAsyncInstance of the encapsulated service
	 */
	@Override
	public CxsHtmlServiceAsync getServiceAsync() {
		// Returns the deferred-binding proxy for CxsHtmlService.
		return GWT.create(CxsHtmlService.class);
	}

	@Override
	public String getCxObjectName() {
		return "cxsHtml";
	}

	@Override
	public String getCxPKAttribute() {
		return HTM_ID;
	}

	@Override
	public String getCxTitleAttribute() {
		// HTM_TITLE is the title attribute, and copyTableMini also fills it.
		return HTM_TITLE;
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

			// Destroys and clears the instance; getInstance recreates it later.
			instance.destroy();
			instance = null;
		}

		@Override
		public CxfGwtRpcDataSource getDS() {
			return getInstance();
		}

	}

}
