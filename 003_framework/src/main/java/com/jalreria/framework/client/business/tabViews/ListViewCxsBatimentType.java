/*
 * Provides the list view for building types, bound to the building-type data source singleton. Its
 * nested factory creates instances for callers that only hold an IListViewFactory.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsBatimentTypeDS;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;

public class ListViewCxsBatimentType extends CxfListViewObject {

	public static class Factory implements IListViewFactory {
		@Override
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsBatimentType(initHandler);
		}
	}

	public ListViewCxsBatimentType(IListViewInit initHandler) {
		super(CxsBatimentTypeDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
	}

	@Override
	public ListGridField[] getListeColumns() {
		// Only the type name column is shown, with no width or flag arguments.
		return new ListGridField[] { new CXTextListField(listDS, "cxsBatt_nom") };
	}

}
