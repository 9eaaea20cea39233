/*
 * Float data source field padded to 2 decimals by default, with a way to change both display
 * padding and the editor.
 */
package com.jalreria.framework.client.forms;

import com.smartgwt.client.data.fields.DataSourceFloatField;

public class CXDataSourceDoubleField extends DataSourceFloatField {

	public CXDataSourceDoubleField(String name) {
		super(name);

		// default, 2 decimals
		setDecimalPad(2);
	}

	public CXDataSourceDoubleField(String name, String title) {
		this(name);
		setTitle(title);
	}

	/**
	 * Pads the display to nbDecimals and installs a full-width CXDoubleItem editor with the same
	 * padding; without this call no editor properties are set.
	 */
	public void setNbDecimals(int nbDecimals) {
		setDecimalPad(nbDecimals);
		CXDoubleItem doubleItem = new CXDoubleItem();
		doubleItem.setWidth("*");
		doubleItem.setDecimalPad(nbDecimals);
		setEditorProperties(doubleItem);
	}
}
