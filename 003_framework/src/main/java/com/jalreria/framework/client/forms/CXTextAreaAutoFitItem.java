package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.widgets.form.fields.AutoFitTextAreaItem;

/**
 * TextAreaAutoFitItem class.
 * default properties :<br>
 * -  Set general CXDynamicForm properties.<br>
 */

public class CXTextAreaAutoFitItem extends AutoFitTextAreaItem {

	//----------------------------------------------------
	// Constructors
	//----------------------------------------------------

	/** default constructor */
	public CXTextAreaAutoFitItem() {
		super();
		doInit();
	}

	public CXTextAreaAutoFitItem(String name, String title) {
		this(name, title, false, null);
	}
	/** constructeur avec titre deja traduit et required.*/
	public CXTextAreaAutoFitItem(String name, String title, boolean required) {
		this(name, title, required, null);
	}
	/** constructeur avec titre et colSpan directs.*/
	public CXTextAreaAutoFitItem(String name, String title, String colSpan) {
		this(name, title, false, colSpan);
	}
	/** constructeur avec titre et colSpan directs.*/
	public CXTextAreaAutoFitItem(String name, String title, boolean required, String colSpan) {
		super(name,title);
		// Required and colSpan are set before doInit, so doInit must not reset them.
		this.setRequired(required);
		if(colSpan != null) {
			this.setColSpan(colSpan);
		}
		// Common properties come last here, unlike the no-arg constructor where doInit runs right
		// after super().
		doInit();
	}

	/** constructeur avec lien vers DS pour le title */
	public CXTextAreaAutoFitItem(CxfGwtRpcDataSource ds, String fieldName) {
		this(ds, fieldName, null);
	}

	/**
	 * Constructeur avec width specifiee dans le constructeur.
	 * @param ds
	 * @param fieldName
	 * @param width
	 */
	public CXTextAreaAutoFitItem(CxfGwtRpcDataSource ds, String fieldName, int width) {
		this(ds, fieldName, null);
		// The width is applied after the delegated constructor, because doInit there resets it to
		// "*".
		this.setWidth(width);
	}


	/** constructeur avec lien vers DS pour le title et colSpan direct*/
	public CXTextAreaAutoFitItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan) {
		this.setName(fieldName);
		this.setTitle(ds.getCxFieldTitle(fieldName));
		DataSourceField dsField = ds.getField(fieldName);
		if(dsField != null) setRequired(dsField.getRequired());
		// An empty colSpan string is ignored just like null, whereas the title-based constructor
		// only checks for null.
		if(colSpan != null && colSpan.length()>0) {
			this.setColSpan(colSpan);
		}
		// doInit sets width "*", which replaces any width set earlier; the width constructors
		// therefore set width after this.
		doInit();
	}

	public CXTextAreaAutoFitItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan, int rowSpan) {
		this(ds, fieldName, colSpan);
		this.setRowSpan(rowSpan);
	}

	//----------------------------------------------------
	// insubstantial methods
	//----------------------------------------------------

	public CXTextAreaAutoFitItem cxSetWidth(int width) {
		this.setWidth(width);
		return this;
	}

	public CXTextAreaAutoFitItem cxSetTitleKey(String titleKey) {
		this.setTitle(CxfTraductClient.getString(titleKey));
		return this;
	}

	public CXTextAreaAutoFitItem cxSetColSpan(int colspan) {
		this.setColSpan(colspan);
		return this;
	}

	//----------------------------------------------------
	// doInit
	//----------------------------------------------------

	/** Initialisation interne Set general CXDynamicForm properties.*/
	protected void doInit() {
		CXDynamicForm.initCommonProperties(this);
		this.setWidth("*");
		// The area starts one line high and grows with its content up to 75 pixels, after which it
		// scrolls.
		this.setHeight(20);
		this.setMaxHeight(75);
	} 

}
