/*
 * Defines a narrow, untitled column that shows the same fixed icon in every row and takes no part
 * in editing, filtering, sorting, grouping or freezing.
 */
package com.jalreria.framework.client.listgrid;

import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.widgets.grid.ListGridField;

/**
 * Icon de liste
 */
public class CXIconListField extends ListGridField {

	/**
	 * @param fieldName
	 * @param icon
	 */
	public CXIconListField(String fieldName, String icon) {
		super(fieldName);
		setTitle("");
		setType(ListGridFieldType.ICON);
		setCanEdit(false);
		setCanFilter(false);
		setCanSort(false);
		setCanGroupBy(false);
		setCanFreeze(false);
		setCellIcon(icon);
		setWidth(20);
	}
}
