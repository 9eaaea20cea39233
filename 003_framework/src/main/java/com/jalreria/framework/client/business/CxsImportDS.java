/*
 * Client-side SmartGWT data source for import definitions. It maps grid Records keyed by cxsImp_
 * attribute names to CxsImportInfo objects, which travel over GWT RPC through
 * CxsImportServiceAsync. getInstance builds one shared instance on first use. Factory.resetDS
 * destroys it, and the next getInstance builds a fresh one. The copy methods work at three depths:
 * mini covers id, name and object name; only adds the separators, date format and first-line flag;
 * detail also adds the nested field definitions, each converted through CxsImportDetailDS.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsImportDetailInfo;
import com.jalreria.framework.shared.info.CxsImportInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CxsImportDS extends CxfGenericGwtRpcDataSource<CxsImportInfo, CxsImportServiceAsync> {
    public static final String IMP_ID = "cxsImp_id";
    public static final String IMP_NAME = "cxsImp_name";
    public static final String IMP_OBJECT_NAME = "cxsImp_objectName";
	public static final String IMP_IGNOREFIRSTLINE = "cxsImp_ignoreFirstLine";
	public static final String IMP_SEPARATOR = "cxsImp_separator";
	public static final String IMP_DECIMAL_SEPARATOR = "cxsImp_decimalSeparator";
	public static final String IMP_THOUSAND_SEPARATOR = "cxsImp_thousandSeparator";
	public static final String IMP_DATE_FORMAT = "cxsImp_dateFormat";
	public static final String IMP_FIELDS = "cxsImp_fields";
	public static final String IMP_SEP_CHOICE = "cxsImp_separatorChoice";

    /**
     * Shared instance, null until the first getInstance call and again after Factory.resetDS.
     */
    private static CxsImportDS instance;
    public static CxsImportDS getInstance() {
        if (instance == null) {
            instance = new CxsImportDS("cxsImportDS");
        }
        return instance;
    }

    protected CxsImportDS(String id) {
        super(id);
        setTableFields(generateAllFields());
    }
    /**
     * Copies the values of the map the base class generates for cxsImport into a new list, so
     * callers get their own list.
     */
    public static List<DataSourceField> generateAllFields() {
        Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsImport");
        return new ArrayList<DataSourceField>(generatedFieldsMap.values());
    }
    /**
     * Limited to id, name and object name, the same three attributes copyTableMini copies.
     * CxsImportDetailDS adds these fields to its own so a detail record can show its parent
     * import.
     */
    public static List<DataSourceField> generateMinFields() {
        Map<String, DataSourceField> generatedFieldsMap = generateSelFieldsMap("cxsImport", Arrays.asList(new String[]{IMP_ID, IMP_NAME, IMP_OBJECT_NAME}));
        return new ArrayList<DataSourceField>(generatedFieldsMap.values());
    }
	@Override
	public void copyTableMini(Record source, CxsImportInfo target) {
		if (source == null || target == null)
			return;
		// The id is set only when the attribute is present, so a record without an id leaves the
		// target's existing id unchanged.
		if (source.getAttributeAsString(IMP_ID) != null) {
			target.setId(source.getAttributeAsInt(IMP_ID));
		}
		target.setName(source.getAttributeAsString(IMP_NAME));
		target.setObjectName(source.getAttributeAsString(IMP_OBJECT_NAME));
	}
	@Override
	public void copyTableOnly(Record source, CxsImportInfo target) {
		if (source == null || target == null)
			return;
		if (source.getAttributeAsString(IMP_ID) != null) {
			target.setId(source.getAttributeAsInt(IMP_ID));
		}
		target.setName(source.getAttributeAsString(IMP_NAME));
		target.setObjectName(source.getAttributeAsString(IMP_OBJECT_NAME));
		// The record holds the flag as a boolean and the info object holds it as an int: true
		// becomes 1 and false becomes 0. An absent attribute leaves the target's value as it was.
		if (source.getAttributeAsString(IMP_IGNOREFIRSTLINE) != null) {
			target.setIgnoreFirstLine(source.getAttributeAsBoolean(IMP_IGNOREFIRSTLINE) ? 1 : 0);
		}
		target.setSeparator(source.getAttributeAsString(IMP_SEPARATOR));
		target.setDecimalSeparator(source.getAttributeAsString(IMP_DECIMAL_SEPARATOR));
		target.setThousandSeparator(source.getAttributeAsString(IMP_THOUSAND_SEPARATOR));
		target.setDateFormat(source.getAttributeAsString(IMP_DATE_FORMAT));
	}
	@Override
	public void copyTableMini(CxsImportInfo source, Record target) {
		if (source == null || target == null)
			return;
		target.setAttribute(IMP_ID, source.getId());
		target.setAttribute(IMP_NAME, source.getName());
		target.setAttribute(IMP_OBJECT_NAME, source.getObjectName());
	}
	@Override
	public void copyTableOnly(CxsImportInfo source, Record target) {
		if (source == null || target == null)
			return;
		target.setAttribute(IMP_ID, source.getId());
		target.setAttribute(IMP_NAME, source.getName());
		target.setAttribute(IMP_OBJECT_NAME, source.getObjectName());
		// Turns the stored int back into a boolean through the base class's toBoolean, reversing
		// the mapping used in copyTableOnly(Record, ...).
		target.setAttribute(IMP_IGNOREFIRSTLINE, toBoolean(source.getIgnoreFirstLine()));
		target.setAttribute(IMP_SEPARATOR, source.getSeparator());
		target.setAttribute(IMP_DECIMAL_SEPARATOR, source.getDecimalSeparator());
		target.setAttribute(IMP_THOUSAND_SEPARATOR, source.getThousandSeparator());
		target.setAttribute(IMP_DATE_FORMAT, source.getDateFormat());
	}
	@Override
	public void copyTableDetail(Record source, CxsImportInfo target) {
		if (source == null || target == null)
			return;
		copyTableOnly(source, target);
		// Each nested Record under cxsImp_fields becomes a CxsImportDetailInfo filled by
		// CxsImportDetailDS.copyValues and is then passed to addField. That call also sets the
		// detail's parent import when the nested record carries cxsImp_id. Without the attribute,
		// the target's field list is not touched.
		if (source.getAttribute(IMP_FIELDS) != null) {
			Record[] arrLignes = source.getAttributeAsRecordArray(IMP_FIELDS);
			for (int i = 0; i < arrLignes.length; i++) {
				CxsImportDetailInfo ligne = new CxsImportDetailInfo();
				CxsImportDetailDS.getInstance().copyValues(arrLignes[i], ligne);
				target.addField(ligne);
			}
		}
	}

	@Override
	public void copyTableDetail(CxsImportInfo source, Record target) {
		if (source == null || target == null)
			return;
		copyTableOnly(source, target);
		// A null or empty field list writes nothing, so any cxsImp_fields value already on the
		// target record is kept. Otherwise each detail becomes a ListGridRecord filled by
		// CxsImportDetailDS.copyValues.
		if (source.getFields() != null && source.getFields().size() > 0) {
			Record[] arrFields = new Record[source.getFields().size()];
			int i = 0;
			for (CxsImportDetailInfo ligne : source.getFields()) {
				arrFields[i] = new ListGridRecord();
				CxsImportDetailDS.getInstance().copyValues(ligne, arrFields[i]);
				//Add a negative id for the detail if not set yet
				if (arrFields[i].getAttribute(CxsImportDetailDS.IMD_ID) == null) {
					arrFields[i].setAttribute(CxsImportDetailDS.IMD_ID, CxfClientUtils.generateNegativeId());
				}
				i++;
			}
			// The cast selects the setAttribute overload that takes a DataClass array, which
			// stores the records as a nested array.
			target.setAttribute(IMP_FIELDS, (DataClass[]) arrFields);
		}
	}
	@Override
	public CxsImportInfo getNewDataObjectInstance() {
		return new CxsImportInfo();
	}
	@Override
	public CxsImportServiceAsync getServiceAsync() {
		return GWT.create(CxsImportService.class);
	}
	@Override
	public String getCxObjectName() {
		return "cxsImport";
	}
	@Override
	public String getCxPKAttribute() {
		return IMP_ID;
	}	
	@Override
	public String getCxTitleAttribute() {
		return IMP_NAME;
	}	
	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}
	public static class Factory implements IDSFactory {
		@Override
		public void resetDS() {
			if (instance == null)
				return;
			// Destroying before clearing the reference lets the next getInstance build a new data
			// source with the same id, cxsImportDS.
			instance.destroy();
			instance = null;
		}
		@Override
		public CxfGwtRpcDataSource getDS() {
			return CxsImportDS.getInstance();
		}
	}
}
