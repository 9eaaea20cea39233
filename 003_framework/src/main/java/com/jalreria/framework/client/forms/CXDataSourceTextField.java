/*
 * Text data source field that can force uppercase entry through its editor.
 */
package com.jalreria.framework.client.forms;

import com.smartgwt.client.data.fields.DataSourceTextField;
import com.smartgwt.client.types.CharacterCasing;
import com.smartgwt.client.widgets.form.fields.TextItem;

public class CXDataSourceTextField extends DataSourceTextField {

	public CXDataSourceTextField(String name) {
		this(name, false);
	}

	public CXDataSourceTextField(String name, boolean upperCase) {
		super(name);

		if (upperCase) {
			// The anonymous TextItem's instance initializer sets uppercase casing; without the
			// flag no editor properties are set.
			setEditorProperties(new TextItem() {
				{
					this.setCharacterCasing(CharacterCasing.UPPER);
				}
			});
		}
	}

}
