/*
 * Lists alert generators over the shared CxsAlertGeneratorDS instance. The columns cover object
 * name, trigger, name, condition, action type and destination, plus a checkbox column for the
 * inactive flag. A Factory lets the framework create the view.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsAlertGeneratorDS;
import com.jalreria.framework.client.listgrid.CXCheckboxListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;

public class ListViewCxsAlertGenerator extends CxfListViewObject {

	public ListViewCxsAlertGenerator(IListViewInit initHandler)
	{
		super(CxsAlertGeneratorDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + this.listDS.getCxObjectName(), "end");
		}
	}

	public static class Factory implements IListViewFactory {
		@Override
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsAlertGenerator(initHandler);
		}
	}


	@Override
	public ListGridField[] getListeColumns() {
		return new ListGridField[] {
				new CXTextListField(listDS, "cxsAlg_objectName", 150, true, false),
				new CXTextListField(listDS, "cxsAlg_when", 100),
				new CXTextListField(listDS, "cxsAlg_name"),
				new CXTextListField(listDS, "cxsAlg_condition"),
				new CXTextListField(listDS, "cxsAlg_actionType", 150),
				new CXTextListField(listDS, "cxsAlg_destination"),
				new CXCheckboxListField(listDS, "cxsAlg_inactif")
		};	
	}
}
