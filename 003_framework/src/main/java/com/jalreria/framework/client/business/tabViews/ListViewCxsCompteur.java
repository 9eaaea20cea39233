/*
 * Provides the list view over the counter data source, created through its nested factory. For
 * each counter record it shows the field name, prefix, suffix, digit count and next value.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsCompteurDS;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;

public class ListViewCxsCompteur extends CxfListViewObject {

	public static class Factory implements IListViewFactory {
		@Override
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsCompteur(initHandler);
		}
	}

	public ListViewCxsCompteur(IListViewInit initHandler) {
		super(CxsCompteurDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled())
			CxfClientLog.logEvent("CREATE ListViewObject " + listDS.getCxObjectName(), "end");
	}

	@Override
	public ListGridField[] getListeColumns() {
		// The five columns appear in this order and all use the plain CXTextListField form with no
		// width or flags, including the digits and next-value fields.
		return new ListGridField[] { new CXTextListField(listDS, "cxsCpt_fieldName"), new CXTextListField(listDS, "cxsCpt_prefix"),
				new CXTextListField(listDS, "cxsCpt_suffix"), new CXTextListField(listDS, "cxsCpt_digits"), new CXTextListField(listDS, "cxsCpt_nextValue") };
	}

}
