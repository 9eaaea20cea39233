/*
 * Date data source field that displays the framework's date-only format and edits through a
 * CXDateItem; the title constructor delegates first, then sets the title.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfClientDateUtils;
import com.smartgwt.client.data.fields.DataSourceDateField;

public class CXDataSourceDateField extends DataSourceDateField {

	public CXDataSourceDateField(String name) {
		super(name);

		setDateFormatter(CxfClientDateUtils.getDateOnlyDisplayFormat());
		setEditorProperties(new CXDateItem());
	}

	public CXDataSourceDateField(String name, String title) {
		this(name);
		setTitle(title);
	}

}
