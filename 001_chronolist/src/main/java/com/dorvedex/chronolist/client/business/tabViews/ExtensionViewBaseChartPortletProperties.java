/*
 * Hooks into the chart portlet properties window. If the "count" item's option data source is a
 * CxfObjectNamesDS, the hook calls its deleteNotStartsWith with the prefix "dyn".
 */
package com.dorvedex.chronolist.client.business.tabViews;

import com.jalreria.framework.client.business.CxfObjectNamesDS;
import com.jalreria.framework.client.portlet.BaseChartPortletProperties;
import com.jalreria.framework.client.views.IExtensionViewAdapter;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.form.fields.PickList;

public class ExtensionViewBaseChartPortletProperties extends IExtensionViewAdapter {

	@SuppressWarnings("unused")
	@Override
	public void extendWindow(Window window) {
		// The window is cast to BaseChartPortletProperties, and the item is cast to PickList to
		// reach its option data source.
		BaseChartPortletProperties propWindow = (BaseChartPortletProperties) window;
		PickList objectNameItem = (PickList) propWindow.getForm().getItem("count");
		if (objectNameItem.getOptionDataSource() != null && objectNameItem.getOptionDataSource() instanceof CxfObjectNamesDS)
				((CxfObjectNamesDS) objectNameItem.getOptionDataSource()).deleteNotStartsWith("dyn");
	}

}
