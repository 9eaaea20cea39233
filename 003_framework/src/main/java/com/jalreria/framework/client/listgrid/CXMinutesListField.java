package com.jalreria.framework.client.listgrid;

import com.jalreria.framework.client.CxfClientDateUtils;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;

/**
 * Colonne pour les champ en nombre d'heures
 */
public class CXMinutesListField extends ListGridField implements CellFormatter {

	public CXMinutesListField() {
		super();
		doInit();
	}

	/**
	 * @param fieldName
	 * @param title
	 */
	public CXMinutesListField(String fieldName, String title) {
		super(fieldName, title);
		doInit();
	}

	/**
	 * @param fieldName
	 * @param title
	 * @param width
	 */
	public CXMinutesListField(String fieldName, String title, int width) {
		// super already receives width, but doInit resets it to 60, so it is set again afterwards.
		super(fieldName, title, width);
		doInit();
		setWidth(width);
	}

	/**
	 * @param listDS
	 * @param fieldName
	 */
	public CXMinutesListField(CxfGwtRpcDataSource listDS, String fieldName) {
		// The data source only supplies the title here; value maps and decimal settings are not
		// read.
		super(fieldName, listDS.getCxFieldTitle(fieldName));
		doInit();
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param width
	 */
	public CXMinutesListField(CxfGwtRpcDataSource listDS, String fieldName, int width) {
		this(listDS, fieldName);
		setWidth(width);
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param visible
	 */
	public CXMinutesListField(CxfGwtRpcDataSource listDS, String fieldName, boolean visible) {
		this(listDS, fieldName);
		setHidden(!visible);
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param visible
	 * @param canEdit
	 */
	public CXMinutesListField(CxfGwtRpcDataSource listDS, String fieldName, boolean visible, boolean canEdit) {
		this(listDS, fieldName);
		setHidden(!visible);
		setCanEdit(canEdit);
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param width
	 * @param visible
	 * @param canEdit
	 */
	public CXMinutesListField(CxfGwtRpcDataSource listDS, String fieldName, int width, boolean visible, boolean canEdit) {
		this(listDS, fieldName);
		setWidth(width);
		setHidden(!visible);
		setCanEdit(canEdit);
	}

	private void doInit() {
		setAlign(Alignment.RIGHT);
		setType(ListGridFieldType.INTEGER);
		setWidth(60);
		// The field formats its own cells. A later cxSetCellFormatter call replaces this, and the
		// hours-and-minutes display is then lost.
		setCellFormatter(this);
	}

	/**
	 * 
	 * Assigne le formatter personnaliser
	 * 
	 * @param newFormatter
	 * @return l'objet
	 */
	public CXMinutesListField cxSetCellFormatter(CellFormatter newFormatter) {
		setCellFormatter(newFormatter);
		return this;
	}

	/**
	 * Assigne le titre
	 * 
	 * @param title
	 * @return this
	 */
	public CXMinutesListField cxSetTitle(String title) {
		setTitle(title);
		return this;
	}

	/**
	 * Supprime la possibilité du trie
	 * 
	 * @return this
	 */
	public CXMinutesListField cxSetNotSort() {
		setCanSort(false);
		return this;
	}

	@Override
	public String format(Object value, ListGridRecord record, int rowNum, int colNum) {
		if (value == null)
			return null;
		try {
			String javaValue = value.toString();
			// enlève les espace Unicode
			// Pour l'affichage seulement .... déchiffrage
			javaValue = javaValue.replaceAll("[\\s\\u00A0]+", "");
			return CxfClientDateUtils.getMinutesAsHM(Integer.parseInt(javaValue));
		} catch (Exception e) {
			// Values that are not whole numbers, such as "1.5" or text, are shown unchanged.
			return value.toString();
		}
	}
}
