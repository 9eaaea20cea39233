/*
 * A form button item that sizes itself to its content and sits inline, neither starting nor ending
 * a row, with an optional fixed width and chainable setters.
 */
package com.jalreria.framework.client.forms;

import com.smartgwt.client.widgets.Button;
import com.smartgwt.client.widgets.form.fields.ButtonItem;

public class CXButtonItem extends ButtonItem {
	
	public CXButtonItem() {
		super();
		doInit();
	}
	
	public CXButtonItem(String name, String title) {
		super(name, title);
		doInit();
	}
	
	/**
	 * With an icon, a button properties template places the icon on the left and keeps one image
	 * for the disabled, down, focused and rollover states.
	 */
	public CXButtonItem(String name, String title, String icon) {
		super(name, title);
		if (icon != null) {
			this.setIcon(icon);
			Button buttonProperties = new Button();
			buttonProperties.setIconAlign("left");
			buttonProperties.setShowDisabledIcon(false);
			buttonProperties.setShowDownIcon(false);
			buttonProperties.setShowFocusedIcon(false);
			buttonProperties.setShowRollOverIcon(false);
			this.setButtonProperties(buttonProperties);
		}
		doInit();
	}
	
	/**
	 * Common initialisation.
	 */
	protected void doInit() {
		this.setAutoFit(true);
		this.setStartRow(false);
		this.setEndRow(false);
	}
	
	/**
	 * Set width.
	 * 
	 * @param width the width
	 * @return this
	 */
	public CXButtonItem cxSetWidth(int width) {
		// Auto-fit, turned on by doInit, is switched off so that the given width applies.
		this.setAutoFit(false);
		this.setWidth(width);
		
		return this;
	}
	
	/**
	 * Set column span.
	 * 
	 * @param colSpan the colSpan
	 * @return this
	 */
	public CXButtonItem cxSetColSpan(int colSpan) {
		this.setColSpan(colSpan);
		
		return this;
	}
	
}
