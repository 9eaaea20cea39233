/*
 * Settings window for a screen section. It fills the base properties window's inherited form with
 * three checkboxes whose values are kept under closedInView, closedInEdit and searchOnly.
 */
package com.dorvedex.chronolist.client.business.dynamicForm;

import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.windows.WinSelectProperties;
import com.smartgwt.client.widgets.form.fields.FormItem;

import java.util.Map;

public class WinPropertiesSection extends WinSelectProperties {

	public WinPropertiesSection(String title, Integer mode, Map<String, Object> initValues, IMapCallback callback) {
		super(title, mode, initValues, callback, 400, 200);
	}

	/**
	 * No item here is required, so the form accepts any mix of the three flags, including none
	 * checked. The labels come from translation keys, not from the field names.
	 */
	@Override
	protected void doInitForm() {
		theForm.setWidth(300);
		theForm.setNumCols(2);
		theForm.setFields(new FormItem[] { 
				new CXCheckboxItem("closedInView", CxfTraductClient.getString("cxsCustomScreen.section.closedInView")),
				new CXCheckboxItem("closedInEdit", CxfTraductClient.getString("cxsCustomScreen.section.closedInEdit")),
				new CXCheckboxItem("searchOnly", CxfTraductClient.getString("cxsCustomScreen.section.onlyShowInSearch"))
				} );
	}
}
