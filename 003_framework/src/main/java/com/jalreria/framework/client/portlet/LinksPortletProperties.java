/*
 * Settings window for LinksPortlet: a two-column form whose url and content fields use the keys
 * LinksPortlet.setProperties reads, plus title and height.
 */
package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.forms.CXHttpItem;
import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.windows.WinSelectProperties;

import java.util.Map;

public class LinksPortletProperties extends WinSelectProperties {
	public LinksPortletProperties(String title, Integer mode, Map<String, Object> initValues, IMapCallback callback) {
		super(title, mode, initValues, callback, 400, 200);
	}

	@Override
	protected void doInitForm() {
		// The form is 300 wide inside the 400 by 200 window set in the constructor.
		theForm.setWidth(300);
		theForm.setNumCols(2);
		// LinksPortlet shows the page at url whenever that value is not blank, and shows content
		// only otherwise.
		theForm.setFields(
			new CXTextItem("title", CxfTraductClient.getString("all.titre")),
			new CXHttpItem("url", CxfTraductClient.getString("all.http")),
			new CXTextAreaItem("content", CxfTraductClient.getString("all.value")),
			new CXIntegerItem("height", CxfTraductClient.getString("all.height"))
		);
	}
}
