/*
 * Client-side SmartGWT data source for export detail lines (cxsExportDetail), mapping grid records
 * to and from CxsExportDetailInfo. Besides its own cxsExd_ attributes, its records also carry the
 * parent export's cxsExp_ id, name and object name. This is why the constructor adds the minimal
 * export fields and copyValues moves the parent alongside the line. CxsExportDS calls copyValues
 * for every nested field when it copies an export in detail, and CxsExportDetailDSClient reuses
 * this instance's field setup.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsExportDetailInfo;
import com.jalreria.framework.shared.info.CxsExportInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsExportDetailDS extends CxfGenericGwtRpcDataSource<CxsExportDetailInfo, CxsExportDetailServiceAsync> {
    public static final String EXD_ID = "cxsExd_id";
    public static final String EXD_FIELDNAME = "cxsExd_fieldName";
    public static final String EXD_FORMULA = "cxsExd_formula";
    public static final String EXD_DESCRIPTION = "cxsExd_description";
    public static final String EXD_ORDER = "cxsExd_order";
    public static final String EXD_LENGTH = "cxsExd_length";
    public static final String EXD_ALIGN = "cxsExd_align";
    public static final String EXD_PADDING = "cxsExd_padding";

    /**
     * Shared instance; it is null until the first getInstance call and again after
     * Factory.resetDS.
     */
    private static CxsExportDetailDS instance;

    public static CxsExportDetailDS getInstance() {
        if (instance == null) {
            instance = new CxsExportDetailDS("cxsExportDetailDS");
        }
        return instance;
    }

    protected CxsExportDetailDS(String id) {
        super(id);
        setTableFields(generateAllFields());
        // The parent export's id, name and object name fields are added after this data source's
        // own fields. Calling the static generateMinFields does not build the CxsExportDS
        // singleton.
        addCXFields(CxsExportDS.generateMinFields(), 2, "cxsExport");
    }

    public static List<DataSourceField> generateAllFields() {
        Map<String, DataSourceField> generatedFieldsMap = CxfGenericGwtRpcDataSource
                .generateAllFieldsMap("cxsExportDetail");
        return new ArrayList<DataSourceField>(generatedFieldsMap.values());
    }

    @Override
    public void copyTableMini(Record from, CxsExportDetailInfo to) {
        if (from == null || to == null) {
            return;
        }
        // Numeric attributes are read only when present: id here, and order, length and align
        // below. A missing value leaves the target's current number in place. String attributes
        // are copied unconditionally and become null when absent.
        if (from.getAttributeAsString(EXD_ID) != null) {
            to.setId(from.getAttributeAsInt(EXD_ID));
        }
        to.setFieldName(from.getAttributeAsString(EXD_FIELDNAME));
    }

    @Override
    public void copyTableOnly(Record from, CxsExportDetailInfo to) {
        if (from == null || to == null) {
            return;
        }
        if (from.getAttributeAsString(EXD_ID) != null) {
            to.setId(from.getAttributeAsInt(EXD_ID));
        }
        to.setFieldName(from.getAttributeAsString(EXD_FIELDNAME));
        to.setFormula(from.getAttributeAsString(EXD_FORMULA));
        to.setDescription(from.getAttributeAsString(EXD_DESCRIPTION));
        if (from.getAttributeAsString(EXD_ORDER) != null) {
            to.setOrder(from.getAttributeAsInt(EXD_ORDER));
        }
        if (from.getAttributeAsString(EXD_LENGTH) != null) {
            to.setLength(from.getAttributeAsInt(EXD_LENGTH));
        }
        if (from.getAttributeAsString(EXD_ALIGN) != null) {
            to.setAlign(from.getAttributeAsInt(EXD_ALIGN));
        }
        to.setPadding(from.getAttributeAsString(EXD_PADDING));
    }

    @Override
    public void copyTableMini(CxsExportDetailInfo from, Record to) {
        if (from == null || to == null) {
            return;
        }
        to.setAttribute(EXD_ID, from.getId());
        to.setAttribute(EXD_FIELDNAME, from.getFieldName());
    }

    @Override
    public void copyTableOnly(CxsExportDetailInfo from, Record to) {
        if (from == null || to == null) {
            return;
        }
        to.setAttribute(EXD_ID, from.getId());
        to.setAttribute(EXD_FIELDNAME, from.getFieldName());
        to.setAttribute(EXD_FORMULA, from.getFormula());
        to.setAttribute(EXD_DESCRIPTION, from.getDescription());
        to.setAttribute(EXD_ORDER, from.getOrder());
        to.setAttribute(EXD_LENGTH, from.getLength());
        to.setAttribute(EXD_ALIGN, from.getAlign());
        to.setAttribute(EXD_PADDING, from.getPadding());
    }

    @Override
    public void copyValues(Record from, CxsExportDetailInfo to) {
        if (from == null || to == null) {
            return;
        }
        // The detail-level copy runs first. The parent export is then read from the same flat
        // record using its cxsExp_ keys. The parent is created only when cxsExp_id is present, so
        // a record without it leaves the target's current parent untouched.
        copyTableDetail(from, to);
        if (from.getAttributeAsString(CxsExportDS.EXP_ID) != null) {
            to.setCxsExport(new CxsExportInfo());
            // Only the parent's mini fields, id, name and object name, are filled here; the
            // parent's other fields stay unset.
            CxsExportDS.getInstance().copyTableMini(from, to.getCxsExport());
        }
    }

    @Override
    public void copyValues(CxsExportDetailInfo from, Record to) {
        if (from == null || to == null) {
            return;
        }
        copyTableDetail(from, to);
        // When the line has no parent, copyTableMini returns at once through its null guard, and
        // no cxsExp_ attributes are written.
        CxsExportDS.getInstance().copyTableMini(from.getCxsExport(), to);
    }

    @Override
    public CxsExportDetailInfo getNewDataObjectInstance() {
        return new CxsExportDetailInfo();
    }

    @Override
    public CxsExportDetailServiceAsync getServiceAsync() {
        return GWT.create(CxsExportDetailService.class);
    }

    @Override
    public String getCxObjectName() {
        return "cxsExportDetail";
    }

    @Override
    public String getCxPKAttribute() {
        // The primary key is the detail id. CxsExportDS gives new lines a negative id here before
        // they are stored in a record.
        return EXD_ID;
    }

    @Override
    public String getCxTitleAttribute() {
        return EXD_FIELDNAME;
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
            return CxsExportDetailDS.getInstance();
        }
    }
}
