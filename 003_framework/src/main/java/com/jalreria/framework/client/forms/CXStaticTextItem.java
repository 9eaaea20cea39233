/*
 * Shows a field as a text box the user can neither edit nor focus, styled for inspection. Every
 * constructor reaches a CXTextItem constructor that calls doInit. That call dispatches to the
 * override here, so the read-only settings apply whichever constructor is used. validate always
 * passes, so the item never blocks a form's validation.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.smartgwt.client.types.Alignment;

/**
 * TextItem en readOnly
 */

public class CXStaticTextItem extends CXTextItem {

	//----------------------------------------------------
	// Constructors
	//----------------------------------------------------

	public CXStaticTextItem() { super();}

	public CXStaticTextItem(String name) {
		super(name);
	}
	public CXStaticTextItem(String name, String title) {
		super(name, title);
	}
	public CXStaticTextItem(CxfGwtRpcDataSource ds, String fieldName) {
		super(ds, fieldName);
	}
	/** displayName is used for displayField value*/
	public CXStaticTextItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan, String displayName) {
		super(ds, fieldName, colSpan);
		// The display field is set after the super constructor, so displayName names the field
		// whose value is shown in place of fieldName's value.
		this.setDisplayField(displayName);
	}
	public CXStaticTextItem(CxfGwtRpcDataSource ds, String fieldName, int width) {
		super(ds, fieldName, width);
	}
	public CXStaticTextItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan) {
		super(ds, fieldName, colSpan);
	}
	public CXStaticTextItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan, int width) {
		super(ds, fieldName, colSpan, width);
	}

	//----------------------------------------------------
	// validate
	//----------------------------------------------------

	/**
	 * Override validate - always returns true.
	 * @return boolean pass
	 */
	@Override
	public Boolean validate() {
		// CXTextItem's datasource constructors copy the field's required flag. This override stops
		// such a read-only value from failing validation.
		return true;
	}
	
	//----------------------------------------------------
	// doInit
	//----------------------------------------------------

	/** Initialisation interne */
	@Override
	protected void doInit() {
		// super.doInit runs first for the common properties and the "*" width, so the read-only
		// style and flags below are applied last.
		super.doInit();
		setTextBoxStyle("cxTextItemInspect");
		setAttribute("readOnly", true);
		setCanEdit(false);
		setCanFocus(false);
	}

	//----------------------------------------------------
	// insubstantial methods
	//----------------------------------------------------


	public CXStaticTextItem cxSetAlignRight() {
		// This sets both the text alignment inside the box and the item's own alignment. It
		// returns this so calls can be chained.
		setTextAlign(Alignment.RIGHT);
		setAlign(Alignment.RIGHT);
		return this;
	}

}
