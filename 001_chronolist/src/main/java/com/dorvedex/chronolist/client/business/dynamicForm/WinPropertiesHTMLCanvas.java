/*
 * Properties dialog for an HTML canvas component. It offers a screen picked from CdsScreenDS,
 * integer inputs for width, height and rowSpan, and a notVisibleInEdit checkbox, and it passes 400
 * and 200 to WinSelectProperties with the other settings.
 */
package com.dorvedex.chronolist.client.business.dynamicForm;

import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXSearchSelectItem;
import com.jalreria.framework.client.forms.CXValidatorInteger;
import com.jalreria.framework.client.forms.ISearchActionsAdapter;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.windows.WinSelectProperties;
import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.validator.Validator;
import com.dorvedex.chronolist.client.business.CdsScreenDS;

import java.util.Map;

public class WinPropertiesHTMLCanvas extends WinSelectProperties {

	public WinPropertiesHTMLCanvas(String title, Integer mode, Map<String, Object> initValues, IMapCallback callback) {
		super(title, mode, initValues, callback, 400, 200);
	}

	protected void doInitForm() {
		theForm.setWidth(300);
		theForm.setNumCols(4);
		theForm.setFields(new FormItem[] {
				new CXSearchSelectItem("screenId", CxfTraductClient.getString("cdsScreen"), "3", CdsScreenDS.getInstance(), new ISearchActionsAdapter(
						"screenId") {
					@Override
					public AdvancedCriteria getForcedCriteria(FormItem searchItem) {
						return new AdvancedCriteria("scr_type", OperatorId.EQUALS, Integer.valueOf(1));
					}
				}), new CXIntegerItem("width", CxfTraductClient.getString("all.width")), new CXIntegerItem("height", CxfTraductClient.getString("all.height")),
				new CXCheckboxItem("notVisibleInEdit", CxfTraductClient.getString("cdsScreen.component.hideInEdit")),
				new CXIntegerItem("rowSpan", "RowSpan") });
		// The screen, width and height must be filled before the form validates; rowSpan and the
		// checkbox stay optional.
		theForm.getItem("screenId").setRequired(true);
		theForm.getItem("width").setRequired(true);
		theForm.getItem("width").setValidators(new Validator[] { new CXValidatorInteger(10) });
		theForm.getItem("height").setRequired(true);
		theForm.getItem("height").setValidators(new Validator[] { new CXValidatorInteger(10) });
		// rowSpan gets a different validator argument from the one shared by width and height.
		theForm.getItem("rowSpan").setValidators(new Validator[] { new CXValidatorInteger(1) });
	}
}
