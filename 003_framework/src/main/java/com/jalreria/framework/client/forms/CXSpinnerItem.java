/*
 * Spinner form item built like the slider: doInit applies the shared defaults and a "*" width. It
 * is built from a name and title, with optional required flag and span, or from a datasource
 * field. cxSetMin chains a minimum value.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.widgets.form.fields.SpinnerItem;

public class CXSpinnerItem extends SpinnerItem {
	public CXSpinnerItem() {
		doInit();
	}

	public CXSpinnerItem(String name, String title) {
		this(name, title, false,null);
	};

	public CXSpinnerItem(String name, String title, boolean required) {
		this(name, title, required,null);
	};

	public CXSpinnerItem(String name, String title, String colSpan) {
		this(name, title, false,colSpan);
	};
	public CXSpinnerItem(String name, String title, boolean required, String colSpan) {
		super(name, title);
		doInit();
		this.setRequired(required);
		if (colSpan!=null) this.setColSpan(colSpan);
	};

	/**
	 * The field must exist in ds, because its name is read from it. The width stays "*" unless the
	 * width constructor overrides it.
	 */
	public CXSpinnerItem(CxfGwtRpcDataSource ds, String fieldName) {
		doInit();
		DataSourceField dsField = ds.getField(fieldName);
		this.setName(dsField.getName());
		this.setTitle(ds.getCxFieldTitle(fieldName));
	}
	public CXSpinnerItem(CxfGwtRpcDataSource ds, String fieldName, int width) {
		this(ds,fieldName);
		this.setWidth(width);
	}

	public CXSpinnerItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan) {
		this(ds, fieldName);
		// An empty span string is ignored, like null.
		if (colSpan!=null && colSpan.length() > 0) this.setColSpan(colSpan);
	}

	protected void doInit() {
	  CXDynamicForm.initCommonProperties(this);
	  this.setWidth("*");
	}

	/***
	 * CXSpinnerItem cxSetMin (Integer minValue)
	 * 
	 * @param minValue
	 * @return
	 */
	public CXSpinnerItem cxSetMin(Integer minValue) {
		this.setMin(minValue);
		return this;
	}
}
