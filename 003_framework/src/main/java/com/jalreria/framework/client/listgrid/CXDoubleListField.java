package com.jalreria.framework.client.listgrid;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.FieldType;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;

/**
 * Colonnes pour un nombre à decimal
 */
public class CXDoubleListField extends ListGridField implements CellFormatter {

	public CXDoubleListField() {
		super();
		doInit();
	}

	/**
	 * @param fieldName
	 * @param title
	 */
	public CXDoubleListField(String fieldName, String title) {
		super(fieldName, title);
		doInit();
	}

	/**
	 * @param fieldName
	 * @param title
	 * @param width
	 */
	public CXDoubleListField(String fieldName, String title, int width) {
		super(fieldName, title, width);
		doInit();
	}

	/**
	 * @param listDS
	 * @param fieldName
	 */
	public CXDoubleListField(CxfGwtRpcDataSource listDS, String fieldName) {
		// The title comes from the data source. The decimal pad is copied only when the
		// data-source field exists and is FLOAT; otherwise format falls back to 2 decimals.
		super(fieldName, listDS.getCxFieldTitle(fieldName));
		DataSourceField dsField = listDS.getField(fieldName);
		if (dsField != null && dsField.getType() == FieldType.FLOAT) {
			setDecimalPad(dsField.getDecimalPad());
		}
		doInit();
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param width
	 */
	public CXDoubleListField(CxfGwtRpcDataSource listDS, String fieldName, int width) {
		// Every constructor that takes a data source delegates here first, so doInit runs before
		// any width, visibility or edit setting. This lets width replace the 100 px default.
		this(listDS, fieldName);
		setWidth(width);
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param visible
	 */
	public CXDoubleListField(CxfGwtRpcDataSource listDS, String fieldName, boolean visible) {
		this(listDS, fieldName);
		setHidden(!visible);
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param visible
	 * @param canEdit
	 */
	public CXDoubleListField(CxfGwtRpcDataSource listDS, String fieldName, boolean visible, boolean canEdit) {
		this(listDS, fieldName);
		setHidden(!visible);
		setCanEdit(canEdit);
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param width
	 * @param visible
	 */
	public CXDoubleListField(CxfGwtRpcDataSource listDS, String fieldName, int width, boolean visible) {
		this(listDS, fieldName);
		setHidden(!visible);
		setWidth(width);
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param width
	 * @param visible
	 * @param canEdit
	 */
	public CXDoubleListField(CxfGwtRpcDataSource listDS, String fieldName, int width, boolean visible, boolean canEdit) {
		this(listDS, fieldName);
		setHidden(!visible);
		setCanEdit(canEdit);
		setWidth(width);
	}

	private void doInit() {
		setAlign(Alignment.RIGHT);
		setType(ListGridFieldType.FLOAT);
		// The field acts as its own formatter, and cxSetCellFormatter can replace it.
		setCellFormatter(this);
		setWidth(100);
	}

	/* (non-Javadoc)
	 * @see com.smartgwt.client.widgets.grid.CellFormatter#format(java.lang.Object, com.smartgwt.client.widgets.grid.ListGridRecord, int, int)
	 */
	@Override
	public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
		// Null stays null, so the grid shows an empty cell.
		if (value == null) {
			return null;
		}
		// format à partir d'un string langue de l'utilisateur
		try {
			String javaValue = value.toString();
			// enlève les espace Unicode
			// Pour l'affichage seulement .... déchiffrage
			javaValue = javaValue.replaceAll(",", ".");
			javaValue = javaValue.replaceAll("[\\s\\u00A0]+", "");
			return CxfTraductClient.formatDouble(Double.parseDouble(javaValue), getDecimalPad() != null ? getDecimalPad().intValue() : 2);
		} catch (Exception e) {
			// Any value that still fails to parse is shown as its raw text, so the grid does not
			// fail on such data.
			return value.toString();
		}

	}

	/**
	 * Assigne le formatter personnaliser
	 * 
	 * @param newFormatter
	 * @return
	 */
	public CXDoubleListField cxSetCellFormatter(CellFormatter newFormatter) {
		setCellFormatter(newFormatter);
		return this;
	}

}
