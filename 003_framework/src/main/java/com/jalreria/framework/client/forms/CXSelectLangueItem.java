/*
 * Select item bound to the shared language datasource. Each language shows as a flag icon followed
 * by its description, both in the pick list and in the displayed value. The value field defaults
 * to the language primary key attribute when none is given, and the display field is its title
 * attribute.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.business.CxsLangueDS;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.listgrid.CXFlagListField;
import com.jalreria.framework.client.listgrid.CXTextListField;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.FormItemValueFormatter;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.grid.ListGridField;

public class CXSelectLangueItem extends CXSelectItem {

	public CXSelectLangueItem(CxfGwtRpcDataSource ds, String fieldName) {
		this(ds, fieldName, null);
	}

	public CXSelectLangueItem(CxfGwtRpcDataSource ds, String fieldName, String valueFieldName) {
		super(ds, fieldName, CxsLangueDS.getInstance(), valueFieldName != null ? valueFieldName : CxsLangueDS.getInstance()
				.getCxPKAttribute(), CxsLangueDS.getInstance().getCxTitleAttribute());
		setValueFormatter(new FormItemValueFormatter() {
			@Override
			public String formatValue(Object value, Record record, DynamicForm form, FormItem item) {
				// Gives no formatted text when there is no value or record, or when the matching
				// option record is not available yet.
				if (value == null || record == null)
					return null;
				Record optionalRecord = item.getSelectedRecord();
				if (optionalRecord == null) return null;
				// Example: abbreviation "fr" yields the icon HTML for flags/16/fr.png, then a
				// space and the language description.
				String formatValue = CxfClientUtils.getCXIconHTML("flags/16/"
						+ optionalRecord.getAttributeAsString("cxsLan_abreviation") + ".png");
				formatValue += " " + optionalRecord.getAttributeAsString("cxsLan_description");
				return formatValue;
			}
		});
		// A header height of 0 hides the pick list column headers.
		setPickListHeaderHeight(0);
		setPickListFields(new ListGridField[] { new CXFlagListField(ds, "cxsLan_abreviation"),
				new CXTextListField(ds, "cxsLan_description") });
	}
}
