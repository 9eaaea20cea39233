/*
 * Provides a read-only list view over the custom database change records, built through its nested
 * factory. It shows each change log with its creator, creation date, last updater and last update
 * date. All three permission checks return false.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsCustomDBChangesDS;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.grid.ListGridField;

public class ListViewCxsCustomDBChanges extends CxfListViewObject {

	public static class Factory implements IListViewFactory {
		@Override
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsCustomDBChanges(initHandler);
		}
	}

	public ListViewCxsCustomDBChanges(IListViewInit initHandler) {
		super(CxsCustomDBChangesDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
	}

	@Override
	public ListGridField[] getListeColumns() {
		// All five columns use the plain CXTextListField form, the two date columns included.
		return new ListGridField[] { new CXTextListField(listDS, "cxsCudb_changeLog"), new CXTextListField(listDS, "cxsCudb_createdBy"),
				new CXTextListField(listDS, "cxsCudb_createdDate"), new CXTextListField(listDS, "cxsCudb_lastUpdatedBy"),
				new CXTextListField(listDS, "cxsCudb_lastUpdatedDate") };
	}


	@Override
	public boolean canCreate() {
		// The create, update and delete checks all return false without looking at the record or
		// the user, so no one can modify these rows through this view.
		return false;
	}

	@Override
	public boolean canUpdate(Record theRecord) {
		return false;
	}

	@Override
	public boolean canDelete(Record theRecord) {
		return false;
	}

}
