/*
 * Checkbox item whose constructors all end in doInit, which applies the shared form properties and
 * a fixed layout. Constructors given a data source take the title from it and copy the required
 * flag from its field, logging a debug line when the field is absent.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;

public class CXCheckboxItem extends CheckboxItem {

	public CXCheckboxItem() {
		super();
		doInit();
	}

	public CXCheckboxItem(String fieldName, String title) {
		super(fieldName, title);
		doInit();
	}

	/**
	 * colSpan is applied only when it is neither null nor empty.
	 */
	public CXCheckboxItem(String fieldName, String title, String colSpan) {
		this(fieldName, title);
		if ((colSpan != null) && (colSpan.length() > 0)) {
			setColSpan(colSpan);
		}
	}

	public CXCheckboxItem(CxfGwtRpcDataSource listDS, String fieldName) {
		this(listDS, fieldName, null);
	}

	public CXCheckboxItem(CxfGwtRpcDataSource listDS, String fieldName,
			boolean isEditable) {
		// setCanEdit runs after the full data-source setup, so the isEditable argument decides
		// whether the box can be edited.
		this(listDS, fieldName, null);
		setCanEdit(isEditable);
	}

	public CXCheckboxItem(CxfGwtRpcDataSource listDS, String fieldName,
			int width) {
		// doInit sets the width to "*", so these constructors set the width after delegating to
		// override it.
		this(listDS, fieldName, null);
		setWidth(width);
	}

	public CXCheckboxItem(CxfGwtRpcDataSource listDS, String fieldName,
			String colSpan, int width) {
		this(listDS, fieldName, colSpan);
		setWidth(width);
	}

	public CXCheckboxItem(CxfGwtRpcDataSource listDS, String fieldName,
			String colSpan) {
		super();

		setName(fieldName);
		setTitle(listDS.getCxFieldTitle(fieldName));
		DataSourceField dsField = listDS.getField(fieldName);
		if (dsField != null) {
			// Copies the required flag from the data source field.
			this.setRequired(dsField.getRequired());
		} else {
			if (CxfClientLog.isLogEnabled()) {
				CxfClientLog
						.logDebug("CXCheckboxItem : Field not found in datasource : "
								+ fieldName);
			}
		}
		if ((colSpan != null) && (colSpan.length() > 0)) {
			setColSpan(colSpan);
		}

		doInit();
	}

	// fait l'initialisation des propriétés courantes communes à tous les
	// checkboxitem
	protected void doInit() {
		CXDynamicForm.initCommonProperties(this);
		setVAlign(VerticalAlignment.CENTER);
		setIconVAlign(VerticalAlignment.CENTER);
		setWidth("*");
		setHeight(22);
		setShowTitle(true);
	}

	/**
	 * Empties the title text as well as hiding it, unlike cxHideTitle, which only hides it.
	 */
	public CXCheckboxItem cxHideTitleAndLabel() {
		setTitle("");
		setShowTitle(false);
		return this;
	}

	public CXCheckboxItem cxHideTitle() {
		setShowTitle(false);
		return this;
	}

	public CXCheckboxItem cxSetTitle(String title) {
		setTitle(title);
		return this;
	}

	public CXCheckboxItem cxSetTitleKey(String titleKey) {
		setTitle(CxfTraductClient.getString(titleKey));
		return this;
	}

}
