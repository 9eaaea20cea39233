/*
 * Maps language rows between SmartGWT records and CxsLangueInfo objects, and exposes one shared
 * datasource backed by the CxsLangueService RPC interface. getInstance builds the datasource on
 * first use, with fields generated for the "cxsLangue" object. The nested Factory either hands
 * that instance out or destroys it, so the next getInstance call rebuilds it. The four copy
 * methods work in two directions at two depths: "mini" carries id and abbreviation, and "only"
 * adds the description and the default flag, which is kept as 1 or 0 in the object and as a
 * boolean in the record.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsLangueInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class is the datasource for business object : cxsLangueInfo.
 *
 */
public class CxsLangueDS extends CxfGenericGwtRpcDataSource<CxsLangueInfo, CxsLangueServiceAsync> {

    /**
     * Record attribute names used by every copy method; the key and title getters below return the
     * id and description names.
     */
    public static final String LAN_ID = "cxsLan_id";
    public static final String LAN_ABREVIATION = "cxsLan_abreviation";
    public static final String LAN_DESCRIPTION = "cxsLan_description";
    public static final String LAN_TEM_DEFAULT = "cxsLan_temDefault";

    // Singleton instance

    private static CxsLangueDS instance;

    /**
     * Creates the single shared datasource with ID "cxsLangueDS" on first call; it lives until
     * Factory.resetDS clears it.
     */
    public static CxsLangueDS getInstance() {
        if (instance == null) {
            instance = new CxsLangueDS("cxsLangueDS");
        }
        return instance;
    }

    protected CxsLangueDS(String id) {
        super(id);

        // Fields are set before the instance is handed out, because every later copy reads and
        // writes these attribute names.
        setTableFields(generateAllFields());
    }

    public static List<DataSourceField> generateAllFields() {
        Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsLangue");
        return new ArrayList<>(generatedFieldsMap.values());
    }

    @Override
    public void copyTableMini(Record from, CxsLangueInfo to) {
        if (from == null || to == null) {
            return;
        }

        // Checks presence through the string form first, so a record without an id leaves the
        // target's id unchanged instead of converting a missing value.
        if (from.getAttributeAsString(LAN_ID) != null) {
            to.setId(from.getAttributeAsInt(LAN_ID));
        }

        to.setAbreviation(from.getAttributeAsString(LAN_ABREVIATION));
    }

    @Override
    public void copyTableOnly(Record from, CxsLangueInfo to) {
        if (from == null || to == null) {
            return;
        }

        if (from.getAttributeAsString(LAN_ID) != null) {
            to.setId(from.getAttributeAsInt(LAN_ID));
        }

        to.setAbreviation(from.getAttributeAsString(LAN_ABREVIATION));

        to.setDescription(from.getAttributeAsString(LAN_DESCRIPTION));

        // Presence-checked like the id; true becomes 1 and false becomes 0, so a record holding
        // true sets temDefault to 1.
        if (from.getAttributeAsString(LAN_TEM_DEFAULT) != null) {
            to.setTemDefault(from.getAttributeAsBoolean(LAN_TEM_DEFAULT) ? 1 : 0);
        }
    }

    @Override
    public void copyTableMini(CxsLangueInfo from, Record to) {
        if (from == null || to == null) {
            return;
        }

        to.setAttribute(LAN_ID, from.getId());

        to.setAttribute(LAN_ABREVIATION, from.getAbreviation());

        // Unlike the record-to-object mini copy, this direction also writes the description.
        to.setAttribute(LAN_DESCRIPTION, from.getDescription());
    }

    @Override
    public void copyTableOnly(CxsLangueInfo from, Record to) {
        if (from == null || to == null) {
            return;
        }

        to.setAttribute(LAN_ID, from.getId());

        to.setAttribute(LAN_ABREVIATION, from.getAbreviation());

        to.setAttribute(LAN_DESCRIPTION, from.getDescription());

        // The integer flag is turned back into a boolean through the inherited toBoolean helper,
        // to match the 1/0 encoding used when reading.
        to.setAttribute(LAN_TEM_DEFAULT, toBoolean(from.getTemDefault()));
    }

    @Override
    public CxsLangueInfo getNewDataObjectInstance() {
        return new CxsLangueInfo();
    }

    @Override
    public CxsLangueServiceAsync getServiceAsync() {
        // GWT.create yields the client proxy for CxsLangueService, whose relative path is
        // ".cxsLangue".
        return (CxsLangueServiceAsync) GWT.create(CxsLangueService.class);
    }

    @Override
    public String getCxObjectName() {
        return "cxsLangue";
    }

    @Override
    public String getCxPKAttribute() {
        return LAN_ID;
    }

    @Override
    public String getCxTitleAttribute() {
        return LAN_DESCRIPTION;
    }

    @Override
    public ListGridRecord getNewRecordInstance() {
        return new ListGridRecord();
    }

    public static class Factory implements IDSFactory {

        @Override
        public void resetDS() {
            // If no instance was built there is nothing to tear down. Otherwise it is destroyed
            // and the field cleared, so getInstance creates a fresh one.
            if (CxsLangueDS.instance == null) {
                return;
            }

            CxsLangueDS.instance.destroy();
            CxsLangueDS.instance = null;
        }

        @Override
        public CxfGwtRpcDataSource getDS() {
            return CxsLangueDS.getInstance();
        }
    }

}
