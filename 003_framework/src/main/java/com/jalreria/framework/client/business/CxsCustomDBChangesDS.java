/*
 * Converts change-log entries of the "cxsCustomDBChanges" object between SmartGWT records and
 * CxsCustomDBChangesInfo objects for a GWT-RPC data source. One shared instance is built lazily by
 * getInstance, and its fields are generated when it is constructed. The nested Factory can destroy
 * that instance so that it gets rebuilt. The copy methods run in both directions: the mini
 * variants carry only the id, while the table-only variants carry all six attributes.
 */
package com.jalreria.framework.client.business;

import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IDSFactory;
import com.jalreria.framework.shared.info.CxsCustomDBChangesInfo;
import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CxsCustomDBChangesDS extends CxfGenericGwtRpcDataSource<CxsCustomDBChangesInfo, CxsCustomDBChangesServiceAsync> {
	
	/**
	 * These attribute names are used by every copy method, and CUDB_ID serves as both the
	 * primary-key attribute and the title attribute.
	 */
	public static final String CUDB_ID = "cxsCudb_id";
	
	public static final String CUDB_CHANGELOG = "cxsCudb_changeLog";
	
	public static final String CUDB_CREATEDBY = "cxsCudb_createdBy";
	
	public static final String CUDB_CREATEDDATE = "cxsCudb_createdDate";
	
	public static final String CUDB_LASTUPDATEDBY = "cxsCudb_lastUpdatedBy";
	
	public static final String CUDB_LASTUPDATEDDATE = "cxsCudb_lastUpdatedDate";

	/**
	 * Created lazily by getInstance and cleared by Factory.resetDS.
	 */
	private static CxsCustomDBChangesDS instance;

	public static CxsCustomDBChangesDS getInstance() {
		if (instance == null)
		instance = new CxsCustomDBChangesDS("cxsCustomDBChangesDS");
	return instance;
	}

	/**
	 * Fields are generated here, once per instance, so an instance rebuilt after a reset gets a
	 * freshly generated field list.
	 */
	protected CxsCustomDBChangesDS(String ID) {
		super(ID);
		setTableFields(generateAllFields());
	}

	public static List<DataSourceField> generateAllFields() {
		// Only the map's values are kept, and the key is the same object name that getCxObjectName
		// returns.
		Map<String, DataSourceField> generatedFieldsMap = generateAllFieldsMap("cxsCustomDBChanges");
		return new ArrayList<DataSourceField>(generatedFieldsMap.values());
	}

	@Override
	public void copyTableMini(Record from, CxsCustomDBChangesInfo to) {
		if (from == null || to == null) {
			return;
		}
		// The id is set only when the record holds one. Testing the string form first means an
		// absent id leaves the target's id unchanged.
		if (from.getAttributeAsString(CUDB_ID) != null) {
			to.setId(from.getAttributeAsInt(CUDB_ID));
		}
	}

	@Override
	public void copyTableOnly(Record from, CxsCustomDBChangesInfo to) {
		if (from == null || to == null) {
			return;
		}
		if (from.getAttributeAsString(CUDB_ID) != null) {
			to.setId(from.getAttributeAsInt(CUDB_ID));
		}
		// Text attributes are copied even when absent, so a null overwrites any value already in
		// the target. The dates, like the id, are set only when present.
		to.setChangeLog(from.getAttributeAsString(CUDB_CHANGELOG));
		to.setCreatedBy(from.getAttributeAsString(CUDB_CREATEDBY));
		if (from.getAttributeAsString(CUDB_CREATEDDATE) != null) {
			to.setCreatedDate(validateDateTime(from.getAttributeAsDate(CUDB_CREATEDDATE)));
		}
		to.setLastUpdatedBy(from.getAttributeAsString(CUDB_LASTUPDATEDBY));
		if (from.getAttributeAsString(CUDB_LASTUPDATEDDATE) != null) {
			to.setLastUpdatedDate(validateDateTime(from.getAttributeAsDate(CUDB_LASTUPDATEDDATE)));
		}
	}

	@Override
	public void copyTableMini(CxsCustomDBChangesInfo from, Record to) {
		if (from == null || to == null) {
			return;
		}
		to.setAttribute(CUDB_ID, from.getId());
		to.setAttribute(CUDB_ID, from.getId());
	}

	@Override
	public void copyTableOnly(CxsCustomDBChangesInfo from, Record to) {
		if (from == null || to == null) {
			return;
		}
		// All six attributes are written, null values included, which mirrors copyTableOnly in the
		// other direction.
		to.setAttribute(CUDB_ID, from.getId());
		to.setAttribute(CUDB_CHANGELOG, from.getChangeLog());
		to.setAttribute(CUDB_CREATEDBY, from.getCreatedBy());
		to.setAttribute(CUDB_CREATEDDATE, from.getCreatedDate());
		to.setAttribute(CUDB_LASTUPDATEDBY, from.getLastUpdatedBy());
		to.setAttribute(CUDB_LASTUPDATEDDATE, from.getLastUpdatedDate());
	}

	@Override
	public CxsCustomDBChangesInfo getNewDataObjectInstance() {
		return new CxsCustomDBChangesInfo();
	}

	@Override
	public CxsCustomDBChangesServiceAsync getServiceAsync() {
		// A new proxy is requested on each call, and nothing here caches it.
		return (CxsCustomDBChangesServiceAsync) GWT.create(CxsCustomDBChangesService.class);
	}

	@Override
	public String getCxObjectName() {
		return "cxsCustomDBChanges";
	}

	@Override
	public String getCxPKAttribute() {
		return CUDB_ID;
	}

	@Override
	public String getCxTitleAttribute() {
		return CUDB_ID;
	}
	
	@Override
	public ListGridRecord getNewRecordInstance() {
		return new ListGridRecord();
	}
	
    public static class Factory implements IDSFactory {
        @Override
        public void resetDS() {
            if (CxsCustomDBChangesDS.instance == null) {
                return;
            }
            // The data source is destroyed before the reference is cleared, so the next getDS call
            // can register a new one under the same ID.
            CxsCustomDBChangesDS.instance.destroy();
            CxsCustomDBChangesDS.instance = null;
        }

        @Override
        public CxfGwtRpcDataSource getDS() {
            return CxsCustomDBChangesDS.getInstance();
        }
    }
}
