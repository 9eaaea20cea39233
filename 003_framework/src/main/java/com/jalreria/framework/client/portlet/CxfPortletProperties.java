/*
 * Properties dialog for a portlet, sized 400 by 200, whose two-column form edits a text "title"
 * and an integer "height", starting from the given initial values and reporting back through the
 * map callback.
 */
package com.jalreria.framework.client.portlet;

import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.windows.WinSelectProperties;

import java.util.Map;

public class CxfPortletProperties extends WinSelectProperties{

	public CxfPortletProperties(String title, Integer mode, Map<String, Object> initValues,
			IMapCallback callback) {
		super(title, mode, initValues, callback, 400, 200);
	}

	@Override
	protected void doInitForm() {
		theForm.setWidth(300);
		theForm.setNumCols(2);
		theForm.setFields(new CXTextItem("title",CxfTraductClient.getString("all.titre")),
						new CXIntegerItem("height",CxfTraductClient.getString("all.height")));
	}
}
