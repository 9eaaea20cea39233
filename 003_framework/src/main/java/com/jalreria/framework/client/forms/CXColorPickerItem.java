/*
 * Color picker item that applies the shared form properties through doInit in each constructor.
 * The data-source constructor takes its title from the data source and copies the required flag
 * from the matching field, logging a debug line when that field is missing.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.widgets.form.fields.ColorPickerItem;

public class CXColorPickerItem extends ColorPickerItem {

	public CXColorPickerItem() {
		super();
		doInit();
	}

	public CXColorPickerItem(String name, String title) {
		super(name, title);
		doInit();
	}

	public CXColorPickerItem(CxfGwtRpcDataSource ds, String fieldName) {
		super(fieldName, ds.getCxFieldTitle(fieldName));

		// The required flag is copied only when the field exists; otherwise it stays at its
		// default.
		DataSourceField dsField = ds.getField(fieldName);
		if (dsField != null) {
			this.setRequired(dsField.getRequired());
		} else {
			if (CxfClientLog.isLogEnabled()) {
				CxfClientLog
						.logDebug("CXColorPickerItem : Field not found in datasource : "
								+ fieldName);
			}
		}

		doInit();
	}

	// fait l'initialisation des propriétés courantes communes à tous les
	// colorpickeritem
	protected void doInit() {
		CXDynamicForm.initCommonProperties(this);
	}

	/**
	 * Resolves the title through the translation key; returns this so calls can be chained.
	 */
	public CXColorPickerItem cxSetTitleKey(String titleKey) {
		setTitle(CxfTraductClient.getString(titleKey));
		return this;
	}
}
