/*
 * Builds a full-size rich-text form item for one data source field. The item name comes from that
 * field and the title comes from the source's CX title lookup, and then doInit sets the layout.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.widgets.form.fields.RichTextItem;

public class CXRichTextItem extends RichTextItem {
	public CXRichTextItem(CxfGwtRpcDataSource ds, String fieldName) {
		this(ds, fieldName, null);
	}

	public CXRichTextItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan) {
		DataSourceField dsField = ds.getField(fieldName);
		setName(dsField.getName());
		setTitle(ds.getCxFieldTitle(fieldName));

		doInit();
	}
	
	protected void doInit() {
		setShowTitle(true);
		setWidth("100%");
		setHeight("100%");
	}

}
