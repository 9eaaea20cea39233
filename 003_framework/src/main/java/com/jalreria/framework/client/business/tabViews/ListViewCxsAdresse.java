/*
 * Shows address records in a grid backed by the shared CxsAdresseDS instance. A Factory lets the
 * framework create the view from an init handler.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsAdresseDS;
import com.jalreria.framework.client.business.CxsCountryDS;
import com.jalreria.framework.client.business.CxsStateDS;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;

public class ListViewCxsAdresse extends CxfListViewObject {

	public ListViewCxsAdresse(IListViewInit initHandler)
	{
		super(CxsAdresseDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + this.listDS.getCxObjectName(), "end");
		}
	}

	public static class Factory implements IListViewFactory {
		@Override
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsAdresse(initHandler);
		}
	}

	@Override
	public ListGridField[] getListeColumns() {
		// The columns cover usage type, both address lines, postal code and city. The state and
		// country id columns are given CxsStateDS and CxsCountryDS along with their field names.
		return new ListGridField[] {
			new CXTextListField(listDS, "cxsAdr_usageType"),
			new CXTextListField(listDS, "cxsAdr_adr1"),
			new CXTextListField(listDS, "cxsAdr_adr2"),
			new CXTextListField(listDS, "cxsAdr_cp"),
			new CXTextListField(listDS, "cxsAdr_ville"),
			new CXTextListField(listDS, "cxsSta_id", CxsStateDS.getInstance()),
			new CXTextListField(listDS, "cxsCou_id", CxsCountryDS.getInstance())
		};
	}
}
