/*
 * Makes a text column whose hover shows the whole cell value wrapped at 400 pixels and whose
 * in-grid editor is a 70-pixel-high text area. Only the constructors that take arguments call
 * doInit; the no-argument one keeps the plain CXTextListField settings.
 */
package com.jalreria.framework.client.listgrid;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.smartgwt.client.widgets.form.fields.TextAreaItem;
import com.smartgwt.client.widgets.grid.HoverCustomizer;
import com.smartgwt.client.widgets.grid.ListGridRecord;

/**
 * Liste pour les Textarea
 */
public class CXTextAreaListField extends CXTextListField {

	public CXTextAreaListField() {
		super();
	}

	/**
	 * @param fieldName
	 * @param title
	 */
	public CXTextAreaListField(String fieldName, String title) {
		super(fieldName, title);
		doInit();
	}

	/**
	 * @param listDS
	 * @param fieldName
	 */
	public CXTextAreaListField(CxfGwtRpcDataSource listDS, String fieldName) {
		super(listDS, fieldName);
		doInit();
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param visible
	 */
	public CXTextAreaListField(CxfGwtRpcDataSource listDS, String fieldName, boolean visible) {
		super(listDS, fieldName, visible);
		doInit();
	}

	/**
	 * Init des valeurs par defaut
	 */
	private void doInit() {
		setShowHover(true);
		setHoverWrap(true);
		setHoverWidth(400);
		setHoverCustomizer(new HoverCustomizer() {
			@Override
			public String hoverHTML(Object value, ListGridRecord record, int rowNum, int colNum) {
				// String.valueOf turns a null value into the text "null" instead of failing.
				return String.valueOf(value);
			}
		});
		TextAreaItem textAreaItem = new TextAreaItem();
		textAreaItem.setHeight(70);
		// These properties apply when a cell is edited in the grid, not to the filter row.
		setEditorProperties(textAreaItem);

	}
}
