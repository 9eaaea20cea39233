/*
 * Gives the list portlet properties window the same treatment of the "count" picker: if its option
 * data source is a CxfObjectNamesDS, deleteNotStartsWith is called on it with the prefix "dyn".
 */
package com.dorvedex.chronolist.client.business.tabViews;

import com.jalreria.framework.client.business.CxfObjectNamesDS;
import com.jalreria.framework.client.portlet.ListPortletProperties;
import com.jalreria.framework.client.views.IExtensionViewAdapter;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.form.fields.PickList;

public class ExtensionViewListPortletProperties extends IExtensionViewAdapter {

	public void extendWindow(Window window) {
		ListPortletProperties propWindow = (ListPortletProperties) window;
		PickList objectNameItem = (PickList) propWindow.getForm().getItem("count");
		// Any other option data source, or none, leaves the picker as it was.
		if (objectNameItem.getOptionDataSource()!=null && objectNameItem.getOptionDataSource() instanceof CxfObjectNamesDS) {
			((CxfObjectNamesDS) objectNameItem.getOptionDataSource()).deleteNotStartsWith("dyn");
		}
	}

}
