/*
 * Wraps the DynamicTableDS of one table descriptor as a separate client-side data source with its
 * own generated id. The constructor copies field definitions, links, field types and prefix from
 * that data source. Every other method delegates to it, so formulas, the service proxy and table
 * metadata all come from the one underlying instance.
 */
package com.dorvedex.chronolist.client.business;

import com.jalreria.framework.client.forms.CXValuesManager;
import com.jalreria.framework.client.gwtrpc.CxfClientDataSourceInfo;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.CxfGenericGwtRpcServiceAsync;
import com.jalreria.framework.client.gwtrpc.IGenericCallback;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.gwtrpc.IMapStringStringCallback;
import com.jalreria.framework.client.gwtrpc.IRecordArrayCallback;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.form.ValuesManager;
import com.dorvedex.chronolist.shared.info.CdsTableInfo;
import com.dorvedex.chronolist.shared.info.DynamicTableInfo;

import java.util.Map;
import java.util.Set;

public class DynamicTableDSClient extends CxfClientDataSourceInfo<DynamicTableInfo> {

	private DynamicTableDS mainDS;

	public DynamicTableDSClient(Integer tableDescId) {
		// SC.generateID makes the id unique, so several clients for the same table id can exist
		// side by side.
		super(SC.generateID("DynamicTableDS_" + tableDescId + "_Client"));
		mainDS = DynamicTableDS.getInstance(tableDescId);
		// These values are assigned once, at construction, and no method below refreshes them.
		setFields(mainDS.getFields());
		this.allFields = mainDS.getAllFields();
		this.allLiens = mainDS.getAllLiens();
		this.fieldsType = mainDS.getFieldsType();
		this.prefix = mainDS.getPrefix();
	}

	public Integer getTableDescId() {
		return mainDS.getTableDescId();
	}

	public CdsTableInfo getTableDescInfo() {
		return mainDS.getTableDescInfo();
	}

	public String getFieldPrefix() {
		return mainDS.getFieldPrefix();
	}

	@Override
	public void getInitValues(Record initFrom, boolean duplicate, Map<String, String> params, IMapCallback ivCallback) {
		// A null start record is replaced by a fresh record instance before the framework computes
		// the initial values.
		if (initFrom == null) {
			initFrom = getNewRecordInstance();
		}
		super.getInitValues(initFrom, duplicate, params, ivCallback);
	}

	public void recalculateFormulas(ValuesManager vm, String changedFieldName, Map<String, Object> oldValues, IGenericCallback<Set<String>> changedFieldsCallback) {
		// Formula evaluation runs in the main data source, which receives this client's values
		// manager.
		mainDS.recalculateFormulas(vm, changedFieldName, oldValues, changedFieldsCallback);
	}

	/**
	 * Returns the underlying data source rather than this client, and the same holds for the
	 * metadata getters above.
	 */
	public CxfGenericGwtRpcDataSource<DynamicTableInfo, ?> getDataSource() {
		return mainDS;
	}

	public String getFieldChildList() {
		return mainDS.getFieldChildList();
	}

	public void recalculateChildFormulasWithParent(CXValuesManager currentVm, IRecordArrayCallback iRecordArrayCallback) {
		mainDS.recalculateChildFormulasWithParent(currentVm, iRecordArrayCallback);
	}

	public void evaluateCustomFormulas(CXValuesManager currentVm, Map<String, String> componentVisibleFormula, IMapStringStringCallback iMapCallback) {
		mainDS.evaluateCustomFormulas(currentVm, componentVisibleFormula, iMapCallback);
	}

	public CxfGenericGwtRpcServiceAsync<DynamicTableInfo> getServiceAsync() {
		return mainDS.getServiceAsync();
	}
}
