/*
 * Integer data source field whose editor is a full-width CXIntegerItem.
 */
package com.jalreria.framework.client.forms;

import com.smartgwt.client.data.fields.DataSourceIntegerField;

public class CXDataSourceIntegerField extends DataSourceIntegerField {

	public CXDataSourceIntegerField(String name) {
		super(name);
		CXIntegerItem integerItem = new CXIntegerItem();
		integerItem.setWidth("*");
		setEditorProperties(integerItem);
	}

}
