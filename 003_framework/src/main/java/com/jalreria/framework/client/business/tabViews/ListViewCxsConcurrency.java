/*
 * Provides the list view over the concurrency data source, created through its nested factory.
 * Each row shows a record's key, logon ID, block date and remote IP.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsConcurrencyDS;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;

public class ListViewCxsConcurrency extends CxfListViewObject {

	public static class Factory implements IListViewFactory {
		@Override
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsConcurrency(initHandler);
		}
	}

	public ListViewCxsConcurrency(IListViewInit initHandler) {
		super(CxsConcurrencyDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
	}

	@Override
	public ListGridField[] getListeColumns() {
		// All four columns use the plain CXTextListField form, so none has a fixed width, flags or
		// formatter, the block date included.
		return new ListGridField[] { new CXTextListField(listDS, "cxsCon_key"), new CXTextListField(listDS, "cxsCon_logonID"),
				new CXTextListField(listDS, "cxsCon_blockDate"), new CXTextListField(listDS, "cxsCon_remoteIP") };
	}

}
