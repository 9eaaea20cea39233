/*
 * Spacer form item whose constructors can set a name and the number of columns it spans.
 */
package com.jalreria.framework.client.forms;

import com.smartgwt.client.widgets.form.fields.SpacerItem;

public class CXSpacerItem extends SpacerItem {
	public CXSpacerItem() {
	}

	public CXSpacerItem(int colspan) {
		this();
		this.setColSpan(colspan);
	}

	public CXSpacerItem(String name) {
		super(name);
	}

	public CXSpacerItem(String name, int colspan) {
		super(name);
		this.setColSpan(colspan);
	}
}
