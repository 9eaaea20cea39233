/*
 * Text data source field typed as a password and edited with a CXPasswordItem.
 */
package com.jalreria.framework.client.forms;

import com.smartgwt.client.data.fields.DataSourceTextField;
import com.smartgwt.client.types.FieldType;

public class CXDataSourcePasswordField extends DataSourceTextField {

	public CXDataSourcePasswordField(String name) {
		super(name);

		setEditorProperties(new CXPasswordItem());
		setType(FieldType.PASSWORD);
	}

}
