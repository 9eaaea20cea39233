package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.widgets.form.fields.TextAreaItem;

/**
 * TextAreaItem class.
 */

public class CXTextAreaItem extends TextAreaItem {
	//----------------------------------------------------
	// Constructors
	//----------------------------------------------------

	/** default constructor */
	public CXTextAreaItem() {
		super();
		doInit();
	}

	public CXTextAreaItem(String name, String title) {
		this(name, title, false, null);
	}
	/** constructeur avec titre deja traduit et required.*/
	public CXTextAreaItem(String name, String title, boolean required) {
		this(name, title, required, null);
	}
	/** constructeur avec titre et colSpan directs.*/
	public CXTextAreaItem(String name, String title, String colSpan) {
		this(name, title, false, colSpan);
	}
	/** constructeur avec titre, colSpan et hauteur directs.*/
	public CXTextAreaItem(String name, String title, String colSpan, int height) {
		this(name, title, false, colSpan);
		// The height is set after delegation; doInit would otherwise reset it to 50.
		this.setHeight(height);
	}
	/** constructeur avec titre et colSpan deja traduit.*/
	public CXTextAreaItem(String name, String title, boolean required, String colSpan) {
		super(name,title);
		this.setRequired(required);
		if(colSpan != null) {
			this.setColSpan(colSpan);
		}
		doInit();
	}

	/** constructeur avec lien vers DS pour le title */
	public CXTextAreaItem(CxfGwtRpcDataSource ds, String fieldName) {
		this(ds, fieldName, null);
	}

	/**
	 * Constructeur avec width specifiee dans le constructeur.
	 * @param ds
	 * @param fieldName
	 * @param width
	 */
	public CXTextAreaItem(CxfGwtRpcDataSource ds, String fieldName, int width) {
		this(ds, fieldName, null);
		this.setWidth(width);
	}

	/** constructeur avec lien vers DS pour le title et colSpan direct*/
	public CXTextAreaItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan) {
		this.setName(fieldName);
		this.setTitle(ds.getCxFieldTitle(fieldName));
		DataSourceField dsField = ds.getField(fieldName);
		if(dsField != null) setRequired(dsField.getRequired());
		// An empty colSpan string is treated like null and leaves the default span.
		if(colSpan != null && colSpan.length()>0) {
			this.setColSpan(colSpan);
		}
		// doInit runs last and sets width "*" and height 50, so callers change these only after
		// construction.
		doInit();
	}

	public CXTextAreaItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan, int rowSpan) {
		this(ds, fieldName, colSpan);
		this.setRowSpan(rowSpan);
	}

	public CXTextAreaItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan, int rowSpan, int height) {
		this(ds, fieldName, colSpan);
		this.setRowSpan(rowSpan);
		// Row span and height are applied after doInit so they are not overwritten.
		this.setHeight(height);
	}

	//----------------------------------------------------
	// insubstantial methods
	//----------------------------------------------------

	public CXTextAreaItem cxSetWidth(int width) {
		this.setWidth(width);
		return this;
	}

	public CXTextAreaItem cxSetTitleKey(String titleKey) {
		this.setTitle(CxfTraductClient.getString(titleKey));
		return this;
	}

	public CXTextAreaItem cxSetColSpan(int colspan) {
		this.setColSpan(colspan);
		return this;
	}

	//----------------------------------------------------
	// doInit
	//----------------------------------------------------

	/** Initialisation interne */
	protected void doInit() {
		CXDynamicForm.initCommonProperties(this);
		this.setWidth("*");
		this.setHeight(50);
	} 

}
