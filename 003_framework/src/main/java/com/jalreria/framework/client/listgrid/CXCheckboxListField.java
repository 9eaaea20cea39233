package com.jalreria.framework.client.listgrid;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.widgets.form.fields.SelectItem;

import java.util.LinkedHashMap;

/**
 * Liste de type case à cocher
 */
public class CXCheckboxListField extends CXTextListField {

	/**
	 * This constructor leaves out the boolean type, the select filter and the EQUALS operator that
	 * the other constructors apply.
	 */
	public CXCheckboxListField() {
		super();
	}

	/**
	 * @param fieldName
	 * @param title
	 */
	public CXCheckboxListField(String fieldName, String title) {
		super(fieldName, title);
		doInit();
	}

	/**
	 * @param listDS
	 * @param fieldName
	 */
	public CXCheckboxListField(CxfGwtRpcDataSource listDS, String fieldName) {
		super(listDS, fieldName);
		doInit();
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param visible
	 */
	public CXCheckboxListField(CxfGwtRpcDataSource listDS, String fieldName, boolean visible) {
		super(listDS, fieldName, visible);
		doInit();
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param visible
	 * @param canEdit
	 */
	public CXCheckboxListField(CxfGwtRpcDataSource listDS, String fieldName, boolean visible, boolean canEdit) {
		super(listDS, fieldName, visible, canEdit);
		doInit();
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param width
	 * @param visible
	 * @param canEdit
	 */
	public CXCheckboxListField(CxfGwtRpcDataSource listDS, String fieldName, int width, boolean visible, boolean canEdit) {
		super(listDS, fieldName, width, visible, canEdit);
		doInit();
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param width
	 */
	public CXCheckboxListField(CxfGwtRpcDataSource listDS, String fieldName, int width) {
		super(listDS, fieldName, width);
		doInit();
	}

	/**
	 * @param listDS
	 * @param fieldName
	 * @param width
	 * @param visible
	 */
	public CXCheckboxListField(CxfGwtRpcDataSource listDS, String fieldName, int width, boolean visible) {
		super(listDS, fieldName, width, visible);
		doInit();
	}

	/**
	 * Shows the column as a read-only checkbox with a three-choice select as its filter.
	 */
	private void doInit() {
		setType(ListGridFieldType.BOOLEAN);
		// Clicking a cell does not flip its value.
		setCanToggle(false);
		setShowHover(false);
		// A LinkedHashMap keeps the order blank, "0", "1" in the select. The blank first entry is
		// the choice that leaves the column unfiltered.
		LinkedHashMap<String, String> statutValues = new LinkedHashMap<String, String>();
		statutValues.put("", "");
		statutValues.put("0", CxfTraductClient.getValueMapValue(0, "all.noyes"));
		statutValues.put("1", CxfTraductClient.getValueMapValue(1, "all.noyes"));
		//filtre par défaut
		setFilterEditorValueMap(statutValues);
		setFilterEditorProperties(new SelectItem());
		// An exact match, so only records whose value is "0" or "1" pass the filter.
		setFilterOperator(OperatorId.EQUALS);
	}
}
