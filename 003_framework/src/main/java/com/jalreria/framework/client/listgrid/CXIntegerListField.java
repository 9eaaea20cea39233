package com.jalreria.framework.client.listgrid;

import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.widgets.grid.CellFormatter;
import com.smartgwt.client.widgets.grid.ListGridField;

import java.util.LinkedHashMap;
import java.util.Map;

public class CXIntegerListField extends ListGridField {

	public CXIntegerListField() {
		super();
		doInit();
	}

	/**
	 * @param fieldName
	 * @param title
	 */
	public CXIntegerListField(String fieldName, String title) {
		super(fieldName, title);
		doInit();
	}

	/**
	 * @param fieldName
	 * @param title
	 * @param width
	 */
	public CXIntegerListField(String fieldName, String title, int width) {
		// doInit resets the width to 100, so the width given to super is set again afterwards.
		super(fieldName, title, width);
		doInit();
		setWidth(width);
	}

	/**
	 * @param listDS
	 * @param fieldName
	 */
	public CXIntegerListField(CxfGwtRpcDataSource listDS, String fieldName) {
		// When the data-source field has a value map, the column shows labels and gets a select
		// for filtering and editing. Without one, it stays a plain integer column.
		super(fieldName, listDS.getCxFieldTitle(fieldName));
		DataSourceField field = listDS.getField(getName());
		if (field != null) {
			try {
				if (field.getValueMap() != null) {
					Map<String, String> valuesMap = field.getValueMap();
					CXSelectItem filterEditorItem = new CXSelectItem();
					// The entries are copied into a LinkedHashMap, which keeps the iteration order
					// of the source map for the select.
					LinkedHashMap<String, String> linkedMap = new LinkedHashMap<String, String>();
					linkedMap.putAll(valuesMap);
					filterEditorItem.setValueMap(linkedMap);
					setFilterEditorProperties(filterEditorItem);
					// The same item instance is given as the filter editor and the cell editor.
					setEditorProperties(filterEditorItem);
					setValueMap(linkedMap);
				}
			} catch (Exception e) {
			}
		}
		// doInit runs last, so the RIGHT alignment, INTEGER type and 100 px width replace any
		// earlier values. The constructors that delegate here apply width and visibility
		// afterwards.
		doInit();
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param width
	 */
	public CXIntegerListField(CxfGwtRpcDataSource listDS, String fieldName, int width) {
		this(listDS, fieldName);
		setWidth(width);
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param visible
	 */
	public CXIntegerListField(CxfGwtRpcDataSource listDS, String fieldName, boolean visible) {
		this(listDS, fieldName);
		setHidden(!visible);
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param visible
	 * @param canEdit
	 */
	public CXIntegerListField(CxfGwtRpcDataSource listDS, String fieldName, boolean visible, boolean canEdit) {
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
	public CXIntegerListField(CxfGwtRpcDataSource listDS, String fieldName, int width, boolean visible, boolean canEdit) {
		this(listDS, fieldName);
		setWidth(width);
		setHidden(!visible);
		setCanEdit(canEdit);
	}

	private void doInit() {
		setAlign(Alignment.RIGHT);
		setType(ListGridFieldType.INTEGER);
		setWidth(100);
	}

	/**
	 * 
	 * Assigne le formatter personnaliser
	 * 
	 * @param newFormatter
	 * @return l'objet
	 */
	public CXIntegerListField cxSetCellFormatter(CellFormatter newFormatter) {
		// Replaces any formatter already set on the column.
		setCellFormatter(newFormatter);
		return this;
	}

	/**
	 * Assigne le titre
	 * 
	 * @param title
	 * @return this
	 */
	public CXIntegerListField cxSetTitle(String title) {
		setTitle(title);
		return this;
	}

	/**
	 * Supprime la possibilité du trie
	 * 
	 * @return this
	 */
	public CXIntegerListField cxSetNotSort() {
		setCanSort(false);
		return this;
	}
}
