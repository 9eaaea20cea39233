/*
 * Settings window for a URL button. It fills the base properties window's inherited form with
 * name, action id, URL, parameter and visibility-formula fields, plus width and two checkboxes.
 * The window's initial values and the callback that gets the result are handed straight to the
 * base constructor, which owns how they are applied and returned.
 */
package com.dorvedex.chronolist.client.business.dynamicForm;

import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXSpacerItem;
import com.jalreria.framework.client.forms.CXTextAreaItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.windows.WinSelectProperties;
import com.smartgwt.client.widgets.form.fields.FormItem;

import java.util.Map;

public class WinPropertiesURLButton extends WinSelectProperties {

	public WinPropertiesURLButton(String title, Integer mode, Map<String, Object> initValues, IMapCallback callback) {
		super(title, mode, initValues, callback, 700, 400);
	}

	/**
	 * The form is 650 wide. The fixed columns take 360 + 100 + 100 = 560 pixels, so the "*" label
	 * column stretches to the 90 pixels left.
	 */
	@Override
	protected void doInitForm() {
		theForm.setWidth(650);
		theForm.setNumCols(4);
		theForm.setColWidths("*", 360, 100, 100);
		theForm.setFields(new FormItem[] {
				new CXTextItem("title", CxfTraductClient.getString("all.name")),
				new CXCheckboxItem("notVisibleInEdit", CxfTraductClient.getString("cdsScreen.component.hideInEdit")),
				new CXTextItem("actionID", CxfTraductClient.getString("cdsScreen.urlButton.actionId")),
				new CXCheckboxItem("executeOnServer", CxfTraductClient.getString("cdsScreen.urlButton.executeOnServer")),
				new CXSpacerItem(2),
				new CXIntegerItem("width", CxfTraductClient.getString("all.width")),
				new CXTextItem("url", CxfTraductClient.getString("all.http"), "3"),
				new CXTextAreaItem("params", CxfTraductClient.getString("cdsScreen.urlButton.urlParams"), "3", 150),
				new CXTextAreaItem("visibilityFormula", CxfTraductClient.getString("cdsScreen.urlButton.visibilityFormula"), "3")
				});
		// These three are marked required, so validation fails while any of them is empty. The
		// width, params, visibility formula and both checkboxes may stay blank.
		theForm.getItem("title").setRequired(true);
		theForm.getItem("actionID").setRequired(true);
		theForm.getItem("url").setRequired(true);
	}
}
