/*
 * Text data source field edited with a CXPhoneItem.
 */
package com.jalreria.framework.client.forms;

import com.smartgwt.client.data.fields.DataSourceTextField;

public class CXDataSourcePhoneField extends DataSourceTextField {

	public CXDataSourcePhoneField(String name) {
		super(name);

		setEditorProperties(new CXPhoneItem());
	}

}
