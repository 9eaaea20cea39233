/*
 * List actions for child lists. Each action opens a WinShowDetail on the inherited data source,
 * passing a different integer code. The search action does nothing. A double-click opens the view
 * or the update window according to the mode given to the constructor.
 */
package com.jalreria.framework.client.views;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.windows.WinShowDetail;
import com.smartgwt.client.data.Record;

public class IListViewActionsChildAdapter extends IListViewActionsLinkedAdapter {
	private int mode;

	public IListViewActionsChildAdapter(CxfGwtRpcDataSource objectDS, int mode) {
		super(objectDS);
		this.mode = mode;
	}

	@Override
	public void doView(Record listRecord) {
		// The record is turned into its primary-key value before the window opens, so the window
		// works from the key rather than from the list record.
		new WinShowDetail(objectDS, objectDS.getCxPKValue(listRecord), 0, false, false, null);
	}

	@Override
	public void doDblClick(Record record) {
		// A mode of 1 opens the read-only view. Every other value opens the update window.
		if (isModeView())
			doView(record);
		else
			doUpdate(record);
	}

	@Override
	public void doSearch() {

	}

	@Override
	public void doCreate() {
		// No key is passed here; the new window receives the initial values supplied by
		// getFormInitialValues.
		new WinShowDetail(objectDS, null, 1, getFormInitialValues());
	}

	@Override
	public void doDuplicate(Record listRecord) {
		new WinShowDetail(objectDS, objectDS.getCxPKValue(listRecord), 4, null);
	}

	@Override
	public void doUpdate(Record listRecord) {
		new WinShowDetail(objectDS, objectDS.getCxPKValue(listRecord), 2, null);
	}

	public boolean isModeView() {
		// Only the exact value 1 counts as view mode.
		if (mode == 1)
			return true;
		else
			return false;
	}
}
