/*
 * Slider form item that gets the shared form defaults from doInit. It is built either from a name
 * and title, with optional required flag and column span, or from a datasource field with an
 * optional width or span. Chainable setters adjust rounding and the value range.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.widgets.form.fields.SliderItem;

public class CXSliderItem extends SliderItem {
	public CXSliderItem() {
		doInit();
	}

	public CXSliderItem(String name, String title) {
		this(name, title, false,null);
	};

	public CXSliderItem(String name, String title, boolean required) {
		this(name, title, required,null);
	};

	public CXSliderItem(String name, String title, String colSpan) {
		this(name, title, false,colSpan);
	};
	/**
	 * Target of the name-based constructors, which pass false and null when required or colSpan
	 * are omitted. A null colSpan keeps the span set by the defaults.
	 */
	public CXSliderItem(String name, String title, boolean required, String colSpan) {
		super(name, title);
		doInit();
		this.setRequired(required);
		if (colSpan!=null) this.setColSpan(colSpan);
	};

	/**
	 * The field must exist in ds, as its name is read from it. The width is then fixed at 100
	 * pixels, replacing the "*" set by doInit.
	 */
	public CXSliderItem(CxfGwtRpcDataSource ds, String fieldName) {
		doInit();
		DataSourceField dsField = ds.getField(fieldName);
		this.setName(dsField.getName());
		this.setTitle(ds.getCxFieldTitle(fieldName));
		this.setWidth(100);
	}
	public CXSliderItem(CxfGwtRpcDataSource ds, String fieldName, int width) {
		this(ds,fieldName);
		this.setWidth(width);
	}
	public CXSliderItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan) {
		this(ds, fieldName);
		// An empty span string is treated like null.
		if (colSpan!=null && colSpan.length() > 0) this.setColSpan(colSpan);
	}
	
	protected void doInit() {
	  CXDynamicForm.initCommonProperties(this);
	  this.setWidth("*");
	}

	/***
	 * CXSliderItem cxSetRoundedValues (boolean shouldRoundValues)
	 * 
	 * @param shouldRoundValues
	 * @return
	 */
	public CXSliderItem cxSetRoundedValues(boolean shouldRoundValues) {
		// Returns this so calls can be chained.
		this.setRoundValues(shouldRoundValues);
		return this;
	}

	/***
	 * CXSliderItem cxSetMinValue (double minValue)
	 * 
	 * @param minValue
	 * @return
	 */
	public CXSliderItem cxSetMinValue(double minValue) {
		this.setMinValue(minValue);
		return this;
	}

	/***
	 * CXSliderItem cxSetMaxValue (double maxValue)
	 * 
	 * @param maxValue
	 * @return
	 */
	public CXSliderItem cxSetMaxValue(double maxValue) {
		this.setMaxValue(maxValue);
		return this;
	}
}
