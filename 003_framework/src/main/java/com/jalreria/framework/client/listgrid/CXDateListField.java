package com.jalreria.framework.client.listgrid;

import com.jalreria.framework.client.CxfClientDateUtils;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.smartgwt.client.types.DateDisplayFormat;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.widgets.form.fields.MiniDateRangeItem;

/**
 * Liste pour les dates seulement
 */
public class CXDateListField extends CXTextListField {

	public CXDateListField() {
		super();
	}

	/**
	 * @param fieldName
	 * @param title
	 */
	public CXDateListField(String fieldName, String title) {
		super(fieldName, title);
		doInit();
	}

	/**
	 * @param listDS
	 * @param fieldName
	 */
	public CXDateListField(CxfGwtRpcDataSource listDS, String fieldName) {
		super(listDS, fieldName);
		doInit();
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param visible
	 */
	public CXDateListField(CxfGwtRpcDataSource listDS, String fieldName, boolean visible) {
		super(listDS, fieldName, visible);
		doInit();
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param visible
	 * @param canEdit
	 */
	public CXDateListField(CxfGwtRpcDataSource listDS, String fieldName, boolean visible, boolean canEdit) {
		super(listDS, fieldName, visible, canEdit);
		doInit();
	}

	/**
	 * Uses the user's date-only display format for both the cell and the filter editor, so dates
	 * are shown and typed the same way.
	 */
	private void doInit() {
		setType(ListGridFieldType.DATE);
		// formatter selon les préférence de l'utilisateur
		DateDisplayFormat userDateDisplayFormat = CxfClientDateUtils.getDateOnlyDisplayFormat();
		setDateFormatter(userDateDisplayFormat);
		// pour les filtre
		MiniDateRangeItem filterEditorType = new MiniDateRangeItem();
		filterEditorType.setDateDisplayFormat(userDateDisplayFormat);
		filterEditorType.setDateFormatter(userDateDisplayFormat);
		// The format is set on the item before it is registered, so the filter editor is built
		// with it.
		setFilterEditorProperties(filterEditorType);
		// Fixed at 85 px, which is narrower than the 100 px used by the date-time column.
		setWidth(85);
	}

}
