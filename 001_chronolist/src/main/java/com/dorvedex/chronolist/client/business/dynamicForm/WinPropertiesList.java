/*
 * Settings window for a list component. It fills the inherited form of the base properties window
 * with a required list-type radio group and a show-in-popup checkbox, stored under the keys
 * jsonListType and jsonListPopup.
 */
package com.dorvedex.chronolist.client.business.dynamicForm;

import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXRadioGroupItem;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.windows.WinSelectProperties;
import com.smartgwt.client.widgets.form.fields.FormItem;

import java.util.Map;

public class WinPropertiesList extends WinSelectProperties {

	public WinPropertiesList(String title, Integer mode, Map<String, Object> initValues, IMapCallback callback) {
		super(title, mode, initValues, callback, 400, 150);
	}

	/**
	 * The base window calls this hook to build the inherited form. The radio group takes its
	 * options from the translated value map under the same key as its label. Because it is
	 * required, the form will not validate until a list type is chosen.
	 */
	@Override
	protected void doInitForm() {
		theForm.setWidth(300);
		theForm.setNumCols(2);
		theForm.setFields(new FormItem[] {
				new CXRadioGroupItem("jsonListType",CxfTraductClient.getString("cdsScreen.list.type")),
				new CXCheckboxItem("jsonListPopup", CxfTraductClient.getString("cdsScreen.list.showInPopup"))
				});
		theForm.getItem("jsonListType").setRequired(true);
		theForm.getItem("jsonListType").setValueMap(
				CxfTraductClient.getValueMap("cdsScreen.list.type"));
	}
}
