/*
 * Client-side SmartGWT data source for the field definitions of an import. It maps Records keyed
 * by cxsImd_ names to CxsImportDetailInfo and back. Its records also carry the parent import's id,
 * name and object name. The constructor adds those fields from CxsImportDS.generateMinFields, and
 * the copyValues overrides copy them through CxsImportDS.copyTableMini. Like CxsImportDS, it keeps
 * one instance built on first use that Factory.resetDS destroys.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsImportDetailInfo;
import com.jalreria.framework.shared.info.CxsImportInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsImportDetailDS extends CxfGenericGwtRpcDataSource<CxsImportDetailInfo, CxsImportDetailServiceAsync> {
    public static final String IMD_ID = "cxsImd_id";
    public static final String IMD_FIELDNAME = "cxsImd_fieldName";
    public static final String IMD_ORDER = "cxsImd_order";
    public static final String IMD_STARTPOSITION = "cxsImd_startPosition";
    public static final String IMD_ENDPOSITION = "cxsImd_endPosition";

    private static CxsImportDetailDS instance;
    public static CxsImportDetailDS getInstance() {
        if (instance == null) {
            instance = new CxsImportDetailDS("cxsImportDetailDS");
        }
        return instance;
    }

    protected CxsImportDetailDS(String id) {
        super(id);
        setTableFields(generateAllFields());
        // Adds the parent import's id, name and object name under the cxsImport object name, so a
        // detail record can hold them next to its own fields.
        addCXFields(CxsImportDS.generateMinFields(), 2, "cxsImport");
    }
    public static List<DataSourceField> generateAllFields() {
        Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsImportDetail");
        return new ArrayList<DataSourceField>(generatedFieldsMap.values());
    }
	@Override
	public void copyTableMini(Record source, CxsImportDetailInfo target) {
		if (source == null || target == null)
			return;
    	// The mini copy takes only the id and the field name. The id is skipped when absent, so an
    	// unset attribute does not overwrite the target.
    	if(source.getAttributeAsString(IMD_ID)!=null){ target.setId(source.getAttributeAsInt(IMD_ID));}
    	target.setFieldName(source.getAttributeAsString(IMD_FIELDNAME));
	}
	@Override
	public void copyTableOnly(Record source, CxsImportDetailInfo target) {
		if (source == null || target == null)
			return;
    	if(source.getAttributeAsString(IMD_ID)!=null){ target.setId(source.getAttributeAsInt(IMD_ID));}
    	target.setFieldName(source.getAttributeAsString(IMD_FIELDNAME));
    	// Each integer is copied only when present, so a record missing the order or a position
    	// leaves that value on the target unchanged.
    	if(source.getAttributeAsString(IMD_ORDER)!=null){ target.setOrder(source.getAttributeAsInt(IMD_ORDER));}
    	if(source.getAttributeAsString(IMD_STARTPOSITION)!=null){ target.setStartPosition(source.getAttributeAsInt(IMD_STARTPOSITION));}
    	if(source.getAttributeAsString(IMD_ENDPOSITION)!=null){ target.setEndPosition(source.getAttributeAsInt(IMD_ENDPOSITION));}
	}
	@Override
	public void copyTableMini(CxsImportDetailInfo source, Record target) {
		if (source == null || target == null)
			return;
    	target.setAttribute(IMD_ID, source.getId());
    	target.setAttribute(IMD_FIELDNAME, source.getFieldName());
	}
	@Override
	public void copyTableOnly(CxsImportDetailInfo source, Record target) {
		if (source == null || target == null)
			return;
    	target.setAttribute(IMD_ID, source.getId());
    	target.setAttribute(IMD_FIELDNAME, source.getFieldName());
    	target.setAttribute(IMD_ORDER, source.getOrder());
    	target.setAttribute(IMD_STARTPOSITION, source.getStartPosition());
    	target.setAttribute(IMD_ENDPOSITION, source.getEndPosition());
	}
	@Override
	public void copyValues(CxsImportDetailInfo source, Record target) {
		if (source == null || target == null)
			return;
		// Copies the detail's own fields through the base class's copyTableDetail, then writes the
		// parent import's id, name and object name onto the same record. If the parent is null,
		// copyTableMini returns without writing anything.
		copyTableDetail(source, target);
		CxsImportDS.getInstance().copyTableMini(source.getCxsImport(), target);
	}
	@Override
	public void copyValues(Record source, CxsImportDetailInfo target) {
		if (source == null || target == null)
			return;
		copyTableDetail(source, target);
		// A parent import is built only if the record has cxsImp_id; otherwise the target keeps
		// whatever parent it had. The new CxsImportInfo receives only the mini fields.
		if(source.getAttributeAsString(CxsImportDS.IMP_ID)!=null){ target.setCxsImport(new CxsImportInfo());CxsImportDS.getInstance().copyTableMini(source, target.getCxsImport()); }
	}
	@Override
	public CxsImportDetailInfo getNewDataObjectInstance() {
		return new CxsImportDetailInfo();
	}
	@Override
	public CxsImportDetailServiceAsync getServiceAsync() {
		return GWT.create(CxsImportDetailService.class);
	}
	@Override
	public String getCxObjectName() {
		return "cxsImportDetail";
	}
	@Override
	public String getCxPKAttribute() {
		return IMD_ID;
	}	
	@Override
	public String getCxTitleAttribute() {
		return IMD_FIELDNAME;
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
			// Destroying before clearing lets the next getInstance build a fresh instance with the
			// same id, cxsImportDetailDS.
			instance.destroy();
			instance = null;
		}
		@Override
		public CxfGwtRpcDataSource getDS() {
			return CxsImportDetailDS.getInstance();
		}
	}
}
