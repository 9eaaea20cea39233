/*
 * Lists application license trace records over the shared CxsApplicationLicenseTraceDS instance. A
 * Factory lets the framework create the view from an init handler.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsApplicationLicenseTraceDS;
import com.jalreria.framework.client.listgrid.CXCheckboxListField;
import com.jalreria.framework.client.listgrid.CXDateTimeListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;

public class ListViewCxsApplicationLicenseTrace extends CxfListViewObject {

	public ListViewCxsApplicationLicenseTrace(IListViewInit initHandler)
	{
		super(CxsApplicationLicenseTraceDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + this.listDS.getCxObjectName(), "end");
		}
	}

	
	public static class Factory implements IListViewFactory {
		@Override
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsApplicationLicenseTrace(initHandler);
		}
	}


	@Override
	public ListGridField[] getListeColumns() {
		// After the creation date, creator and context columns, each traced value runs from owner
		// through value. Each value column is followed by a 40-wide checkbox column whose field
		// name is the same with a "TCH" suffix. The parent id column closes the list.
		return new ListGridField[] {
				new CXDateTimeListField(listDS, "cxsApp2_createdDate"),
				new CXTextListField(listDS, "cxsApp2_createdBy", 100),
				new CXTextListField(listDS, "cxsApp2_contextLabel", 100),
				new CXTextListField(listDS, "cxsApp2_contextDesc", 100, false),
				new CXTextListField(listDS, "cxsApp2_owner", 100),
				new CXCheckboxListField(listDS, "cxsApp2_ownerTCH", 40, false),
				new CXTextListField(listDS, "cxsApp2_generatedBy", 100),
				new CXCheckboxListField(listDS, "cxsApp2_generatedByTCH", 40, false),
				new CXTextListField(listDS, "cxsApp2_expiryDate", 100),
				new CXCheckboxListField(listDS, "cxsApp2_expiryDateTCH", 40, false),
				new CXTextListField(listDS, "cxsApp2_options", 100),
				new CXCheckboxListField(listDS, "cxsApp2_optionsTCH", 40, false),
				new CXTextListField(listDS, "cxsApp2_licenseKey", 100),
				new CXCheckboxListField(listDS, "cxsApp2_licenseKeyTCH", 40, false),
				new CXTextListField(listDS, "cxsApp2_value", 100),
				new CXCheckboxListField(listDS, "cxsApp2_valueTCH", 40, false),
				new CXTextListField(listDS, "cxsApp2_parentId", false, false)
				
		};
	}
}
