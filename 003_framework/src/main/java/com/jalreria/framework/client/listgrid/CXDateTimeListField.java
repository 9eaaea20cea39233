/*
 * Builds a grid column for date-time values, shown and filtered in the user's date-time format
 * from CxfClientDateUtils. Every constructor passes its arguments up to CXTextListField and then
 * calls doInit, which replaces the type, formatter, filter editor and width set so far.
 */
package com.jalreria.framework.client.listgrid;

import com.jalreria.framework.client.CxfClientDateUtils;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.smartgwt.client.types.DateDisplayFormat;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.widgets.form.fields.MiniDateRangeItem;

public class CXDateTimeListField extends CXTextListField {

	public CXDateTimeListField() {
		super();
		doInit();
	}

	/**
	 * @param fieldName
	 * @param title
	 */
	public CXDateTimeListField(String fieldName, String title) {
		super(fieldName, title);
		doInit();
	}

	/**
	 * @param listDS
	 * @param fieldName
	 */
	public CXDateTimeListField(CxfGwtRpcDataSource listDS, String fieldName) {
		super(listDS, fieldName);
		doInit();
	}

	/**
	 * The width argument is applied after doInit because doInit resets the width to 100; swapping
	 * the two lines would lose the caller's width.
	 */
	public CXDateTimeListField(CxfGwtRpcDataSource listDS, String fieldName, int width) {
		super(listDS, fieldName);
		doInit();
		setWidth(width);
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param visible
	 */
	public CXDateTimeListField(CxfGwtRpcDataSource listDS, String fieldName, boolean visible) {
		super(listDS, fieldName, visible);
		doInit();
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param visible
	 * @param canEdit
	 */
	public CXDateTimeListField(CxfGwtRpcDataSource listDS, String fieldName, boolean visible, boolean canEdit) {
		super(listDS, fieldName, visible, canEdit);
		doInit();
	}

	/**
	 * Protected, so a subclass override runs in its place from these constructors.
	 */
	protected void doInit() {
		setType(ListGridFieldType.DATETIME);
		DateDisplayFormat userDateDisplayFormat = CxfClientDateUtils.getDateTimeDisplayFormat();
		setDateFormatter(userDateDisplayFormat);
		// pour les filtre
		MiniDateRangeItem filterEditorType = new MiniDateRangeItem();
		// The filter row uses a range item, so users filter between two date-times rather than on
		// one exact value.
		filterEditorType.setDateFormatter(userDateDisplayFormat);
		setFilterEditorProperties(filterEditorType);
		setWidth(100);
	}

}
