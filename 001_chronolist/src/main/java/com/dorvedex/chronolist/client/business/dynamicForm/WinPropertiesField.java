/*
 * Properties dialog for a form field: it passes the title, mode, initial values, callback, 400 and
 * 200 to WinSelectProperties, and fills its form with four integer inputs named width, colSpan,
 * height and rowSpan.
 */
package com.dorvedex.chronolist.client.business.dynamicForm;

import com.jalreria.framework.client.forms.CXIntegerItem;
import com.jalreria.framework.client.forms.CXValidatorInteger;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.windows.WinSelectProperties;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.validator.Validator;

import java.util.Map;

public class WinPropertiesField extends WinSelectProperties {

	public WinPropertiesField(String title, Integer mode, Map<String, Object> initValues, IMapCallback callback) {
		super(title, mode, initValues, callback, 400, 200);
	}

	protected void doInitForm() {
		// Four form columns lay the items out as two label-and-input pairs per row: width beside
		// colSpan, then height beside rowSpan.
		theForm.setWidth(300);
		theForm.setNumCols(4);
		theForm.setFields(new FormItem[] { new CXIntegerItem("width", CxfTraductClient.getString("all.width")),
				new CXIntegerItem("colSpan", "ColSpan"), new CXIntegerItem("height", CxfTraductClient.getString("all.height")),
				new CXIntegerItem("rowSpan", "RowSpan") });
		// Width and height share one validator argument, and the two span items share another.
		theForm.getItem("width").setValidators(new Validator[] { new CXValidatorInteger(10) });
		theForm.getItem("height").setValidators(new Validator[] { new CXValidatorInteger(10) });
		theForm.getItem("colSpan").setValidators(new Validator[] { new CXValidatorInteger(2) });
		theForm.getItem("rowSpan").setValidators(new Validator[] { new CXValidatorInteger(2) });
	}
}
