/*
 * Lists application licenses over the shared CxsApplicationLicenseDS instance. The columns cover
 * owner, generator, key, options and expiry and creation dates. A Factory lets the framework
 * create the view from an init handler.
 */
package com.jalreria.framework.client.business.tabViews;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.business.CxsApplicationLicenseDS;
import com.jalreria.framework.client.listgrid.CXDateListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.jalreria.framework.client.views.CxfListViewObject;
import com.jalreria.framework.client.views.IListViewFactory;
import com.jalreria.framework.client.views.IListViewInit;
import com.smartgwt.client.widgets.grid.ListGridField;

public class ListViewCxsApplicationLicense extends CxfListViewObject {

	public ListViewCxsApplicationLicense(IListViewInit initHandler)
	{
		super(CxsApplicationLicenseDS.getInstance(), initHandler);
		if (CxfClientLog.isLogEnabled()) {
			CxfClientLog.logEvent("CREATE ListViewObject " + this.listDS.getCxObjectName(), "end");
		}
	}

	
	public static class Factory implements IListViewFactory {
		@Override
		public CxfListViewObject getListView(IListViewInit initHandler) {
			return new ListViewCxsApplicationLicense(initHandler);
		}
	}


	@Override
	public ListGridField[] getListeColumns() {
		// Both date fields use CXDateListField; the other four are text columns, and all six pass
		// the same two boolean options.
		return new ListGridField[] {
				new CXTextListField(listDS, "cxsApp_owner", true, false),
				new CXTextListField(listDS, "cxsApp_generatedBy", true, false),
				new CXDateListField(listDS, "cxsApp_expiryDate", true, false),
				new CXDateListField(listDS, "cxsApp_createdDate", true, false),
				new CXTextListField(listDS, "cxsApp_options", true, false),
				new CXTextListField(listDS, "cxsApp_licenseKey", true, false)
				
		};
	}
}
