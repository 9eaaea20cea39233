/*
 * Client-side SmartGWT data source for export definitions (cxsExport), mapping grid records to and
 * from CxsExportInfo. The mini copy moves only id, name and object name. The table-only copy adds
 * start lines, end lines and both separators. The detail copy also moves the nested list of export
 * fields, delegating each entry to the CxsExportDetailDS singleton. The field setup attaches fixed
 * choice lists to the two separator fields. A lazily built shared instance is reachable through
 * getInstance and the nested Factory.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsExportDetailInfo;
import com.jalreria.framework.shared.info.CxsExportInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CxsExportDS extends CxfGenericGwtRpcDataSource<CxsExportInfo, CxsExportServiceAsync> {
	public static final String EXP_ID = "cxsExp_id";
	public static final String EXP_NAME = "cxsExp_name";
	public static final String EXP_OBJECT_NAME = "cxsExp_objectName";
	public static final String EXP_START_LINES = "cxsExp_startLines";
	public static final String EXP_END_LINES = "cxsExp_endLines";
	public static final String EXP_LINE_SEPARATOR = "cxsExp_lineSeparator";
	public static final String EXP_FIELD_SEPARATOR = "cxsExp_fieldSeparator";
	/**
	 * This attribute holds the nested array of detail records, written and read only by the
	 * copyTableDetail pair.
	 */
	public static final String EXP_FIELDS = "cxsExp_fields";
	public static final String EXP_SEP_CHOICE = "cxsExp_separatorType";

	private static CxsExportDS instance;

	public static CxsExportDS getInstance() {
		if (instance == null) {
			instance = new CxsExportDS("cxsExportDS");
		}
		return instance;
	}

	protected CxsExportDS(String id) {
		super(id);
		setTableFields(generateAllFields());
	}

	public static List<DataSourceField> generateAllFields() {
		Map<String, DataSourceField> generatedFieldsMap = CxfGenericGwtRpcDataSource.generateAllFieldsMap("cxsExport");

		LinkedHashMap<String, String> lineSeparatorsMap = new LinkedHashMap<String, String>();
		lineSeparatorsMap.put("\n", "\\n");
		lineSeparatorsMap.put("\r", "\\r");
		lineSeparatorsMap.put("\r\n", "\\r\\n");
		// Value-map keys are the stored values and map values are the labels shown. The real
		// newline characters are stored, while their escaped text is what the user sees. The
		// LinkedHashMap keeps the choices in insertion order. The generated map must contain this
		// field's key; if it is missing, get returns null and the call throws.
		generatedFieldsMap.get(EXP_LINE_SEPARATOR).setValueMap(lineSeparatorsMap);
		LinkedHashMap<String, String> fieldSeparatorsMap = new LinkedHashMap<String, String>();
		fieldSeparatorsMap.put("\t", "TAB(\\t)");
		fieldSeparatorsMap.put(";", "CSV(;)");
		fieldSeparatorsMap.put(",", "(,)");
		// FIX and NEW are stored codes rather than separator characters, and they are shown as
		// FIXED and NEWLINE.
		fieldSeparatorsMap.put("FIX", "FIXED");
		fieldSeparatorsMap.put("NEW", "NEWLINE");
		generatedFieldsMap.get(EXP_FIELD_SEPARATOR).setValueMap(fieldSeparatorsMap);

		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}

	public static List<DataSourceField> generateMinFields() {
		// Only the three fields that copyTableMini moves are generated; CxsExportDetailDS adds
		// them to its own fields so a detail record can show its parent export.
		Map<String, DataSourceField> generatedFieldsMap = CxfGenericGwtRpcDataSource.generateSelFieldsMap("cxsExport", Arrays.asList(
				EXP_ID, EXP_NAME, EXP_OBJECT_NAME));
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}

	@Override
	public void copyTableMini(Record from, CxsExportInfo to) {
		if (from == null || to == null) {
			return;
		}
		// As in the other copies, the id is set only when present. Name and object name are copied
		// unconditionally and become null when the record lacks them.
		if (from.getAttributeAsString(EXP_ID) != null) {
			to.setId(from.getAttributeAsInt(EXP_ID));
		}
		to.setName(from.getAttributeAsString(EXP_NAME));
		to.setObjectName(from.getAttributeAsString(EXP_OBJECT_NAME));
	}

	@Override
	public void copyTableOnly(Record from, CxsExportInfo to) {
		if (from == null || to == null) {
			return;
		}
		if (from.getAttributeAsString(EXP_ID) != null) {
			to.setId(from.getAttributeAsInt(EXP_ID));
		}
		to.setName(from.getAttributeAsString(EXP_NAME));
		to.setObjectName(from.getAttributeAsString(EXP_OBJECT_NAME));
		to.setStartLines(from.getAttributeAsString(EXP_START_LINES));
		to.setEndLines(from.getAttributeAsString(EXP_END_LINES));
		to.setLineSeparator(from.getAttributeAsString(EXP_LINE_SEPARATOR));
		to.setFieldSeparator(from.getAttributeAsString(EXP_FIELD_SEPARATOR));
	}

	@Override
	public void copyTableMini(CxsExportInfo from, Record to) {
		if (from == null || to == null) {
			return;
		}
		to.setAttribute(EXP_ID, from.getId());
		to.setAttribute(EXP_NAME, from.getName());
		to.setAttribute(EXP_OBJECT_NAME, from.getObjectName());
	}

	@Override
	public void copyTableOnly(CxsExportInfo from, Record to) {
		if (from == null || to == null) {
			return;
		}
		to.setAttribute(EXP_ID, from.getId());
		to.setAttribute(EXP_NAME, from.getName());
		to.setAttribute(EXP_OBJECT_NAME, from.getObjectName());
		to.setAttribute(EXP_START_LINES, from.getStartLines());
		to.setAttribute(EXP_END_LINES, from.getEndLines());
		to.setAttribute(EXP_LINE_SEPARATOR, from.getLineSeparator());
		to.setAttribute(EXP_FIELD_SEPARATOR, from.getFieldSeparator());
	}

	@Override
	public void copyTableDetail(Record from, CxsExportInfo to) {
		if (from == null || to == null) {
			return;
		}
		// Scalar attributes are copied first, then each nested detail record becomes a
		// CxsExportDetailInfo appended with addField. If the array attribute is absent, nothing is
		// appended. Entries already in the target are kept, so copying twice into the same object
		// adds the fields again.
		copyTableOnly(from, to);
		if (from.getAttribute(EXP_FIELDS) != null) {
			Record[] arrLignes = from.getAttributeAsRecordArray(EXP_FIELDS);
			for (int i = 0; i < arrLignes.length; i++) {
				CxsExportDetailInfo ligne = new CxsExportDetailInfo();
				// copyValues on the detail side also builds a parent CxsExportInfo when the nested
				// record carries cxsExp_id.
				CxsExportDetailDS.getInstance().copyValues(arrLignes[i], ligne);
				to.addField(ligne);
			}
		}
	}

	@Override
	public void copyTableDetail(CxsExportInfo from, Record to) {
		if (from == null || to == null) {
			return;
		}
		copyTableOnly(from, to);
		// A null or empty field list writes no EXP_FIELDS attribute at all, so any array already
		// on the target record stays.
		if (from.getFields() != null && from.getFields().size() > 0) {
			Record[] arrFields = new Record[from.getFields().size()];
			int i = 0;
			for (CxsExportDetailInfo ligne : from.getFields()) {
				// i tracks the array slot in step with the list iteration, so the array has
				// exactly one record per field.
				arrFields[i] = new ListGridRecord();
				// Info -> Record
				CxsExportDetailDS.getInstance().copyValues(ligne, arrFields[i]);
				// new detail lines get a temporary negative id
				if (arrFields[i].getAttribute(CxsExportDetailDS.EXD_ID) == null) {
					arrFields[i].setAttribute(CxsExportDetailDS.EXD_ID, CxfClientUtils.generateNegativeId());
				}
				i++;
			}
			// The cast selects the setAttribute overload that takes an array of DataClass, which
			// Record extends, so the array is stored as a record array.
			to.setAttribute(EXP_FIELDS, (DataClass[]) arrFields);
		}
	}

	@Override
	public CxsExportInfo getNewDataObjectInstance() {
		return new CxsExportInfo();
	}

	@Override
	public CxsExportServiceAsync getServiceAsync() {
		return GWT.create(CxsExportService.class);
	}

	@Override
	public String getCxObjectName() {
		return "cxsExport";
	}

	@Override
	public String getCxPKAttribute() {
		return EXP_ID;
	}

	@Override
	public String getCxTitleAttribute() {
		return EXP_NAME;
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
			// The instance is destroyed before the field is cleared, so the next getInstance call
			// builds a fresh one.
			instance.destroy();
			instance = null;
		}

		@Override
		public CxfGwtRpcDataSource getDS() {
			return CxsExportDS.getInstance();
		}
	}
}
