/*
 * Defines the list grid for update-group detail rows, with three columns: an object name, an
 * integer action and a condition. One constructor uses the CxsUpdateGroupDetailDS singleton; the
 * other accepts any CxfGwtRpcDataSource, and getListeColumns reads the same attribute names from
 * whichever source was given. The nested Factory always uses the singleton.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsUpdateGroupDetailDS;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.listgrid.CXIntegerListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;

public class ListViewCxsUpdateGroupDetail extends CxfListViewObject {
	/**
	 * The factory goes through the singleton constructor; callers that need another source must
	 * call the two-argument constructor directly.
	 */
	public static class Factory implements IListViewFactory {
		@Override
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsUpdateGroupDetail(initHandler);
		}
	}

	public ListViewCxsUpdateGroupDetail(IListViewInit initHandler) {
		super(CxsUpdateGroupDetailDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
	}

	/**
	 * Columns are looked up by name on the supplied source, so that source must expose the
	 * cxsUpgd_ attributes.
	 */
	public ListViewCxsUpdateGroupDetail(CxfGwtRpcDataSource ds, IListViewInit initHandler) {
		super(ds, initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
		}
	}
	
	@Override
	public ListGridField[] getListeColumns() {
		// The object-name column is given the width argument 150 and two boolean flags.
		ListGridField cxsUpgd_objectName = new CXTextListField(listDS, "cxsUpgd_objectName", 150, true, false);
		// The action attribute is shown through an integer field, given the number 100.
		ListGridField cxsUpgd_action = new CXIntegerListField(listDS, "cxsUpgd_action", 100);
		ListGridField cxsUpgd_condition = new CXTextListField(listDS, "cxsUpgd_condition");

		return new ListGridField[] { cxsUpgd_objectName, cxsUpgd_action, cxsUpgd_condition };
	}
}
