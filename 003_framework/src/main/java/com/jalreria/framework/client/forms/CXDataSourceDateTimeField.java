/*
 * Date-time data source field displayed with the framework's date-time format; the title
 * constructor delegates first, then sets the title.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfClientDateUtils;
import com.smartgwt.client.data.fields.DataSourceDateTimeField;

public class CXDataSourceDateTimeField extends DataSourceDateTimeField {

	public CXDataSourceDateTimeField(String name) {
		super(name);

		setDateFormatter(CxfClientDateUtils.getDateTimeDisplayFormat());
	}

	public CXDataSourceDateTimeField(String name, String title) {
		this(name);
		setTitle(title);
	}

}
