package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfClientLog;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.widgets.form.fields.TextItem;

/**
 * TextItem class.
 */

public class CXTextItem extends TextItem {

	//----------------------------------------------------
	// Constructors
	//----------------------------------------------------

	public CXTextItem() {
		super();
		doInit();
	}
	
	/**
	 * The title stays null, so the item shows no title text unless one is set later.
	 */
	public CXTextItem(String name) {
		this(name, null, false, null);
	}
	
	/** constructeur avec titre en dur */
	public CXTextItem(String atName, String atTitle) {
		this(atName, atTitle, false, null);
	}
	
	/** constructeur avec titre deja traduit et required.*/
	public CXTextItem(String atName, String atTitle, boolean required) {
		this(atName, atTitle, required, null);
	}
	
	/** constructeur avec titre et colSpan directs.*/
	public CXTextItem(String atName, String atTitle, String colSpan) {
		this(atName, atTitle, false, colSpan);
	}
	
	/** constructeur avec titre et colSpan deja traduit.*/
	public CXTextItem(String atName, String atTitle, boolean required, String colSpan) {
		super(atName, atTitle);
		this.setRequired(required);
		// colSpan is only checked for null here; an empty string is still passed on to setColSpan.
		if(colSpan != null) this.setColSpan(colSpan);
		doInit();
	}

	/** constructeur avec lien vers DS pour le title */
	public CXTextItem(CxfGwtRpcDataSource ds, String fieldName) {
		this(ds, fieldName, null);
	}

	/**
	 * Constructeur avec width specifiee dans le constructeur.
	 * @param ds
	 * @param fieldName
	 * @param width
	 */
	public CXTextItem(CxfGwtRpcDataSource ds, String fieldName, int width) {
		this(ds, fieldName, null);
		// Set after delegation so that the "*" width from doInit does not override it.
		this.setWidth(width);
	}

	/**
	 * Constructeur avec colSpan et width specifiees dans le constructeur.
	 * @param ds
	 * @param fieldName
	 * @param colSpan
	 * @param width
	 */
	public CXTextItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan, int width) {
		this(ds, fieldName, colSpan);
		this.setWidth(width);
	}

	/** constructeur avec lien vers DS pour le title et colSpan direct*/
	public CXTextItem(CxfGwtRpcDataSource listDS, String fieldName, String colSpan) {
		// The implicit super() gives no name, so name, title and required state are taken from the
		// data source.
		setName(fieldName);
		setTitle(listDS.getCxFieldTitle(fieldName));
		DataSourceField dsField = listDS.getField(fieldName);
		// A missing field only logs at debug level; the item is still built as not required.
		if(dsField != null) setRequired(dsField.getRequired());
		else if(CxfClientLog.isLogEnabled()) CxfClientLog.logDebug("CXTextItem : Field not found in datasource : " + fieldName);
		if(colSpan != null && colSpan.length()>0) setColSpan(colSpan);
		// doInit runs last and resets width to "*", so the width constructors apply their width
		// after this call.
		doInit();
	}

	//----------------------------------------------------
	// doInit
	//----------------------------------------------------

	/** Initialisation interne */
	protected void doInit() {
		// Set general CXDynamicForm properties.
		CXDynamicForm.initCommonProperties(this);
		// default behaviors
		this.setWidth("*");
	}


	//----------------------------------------------------
	// enchainé methods
	// On choisi de toujours avoir des methodes enchainés
	// plutot que des methodes classiques avec parametre
	//----------------------------------------------------

	/** will hide the title associated to this item */
	public CXTextItem cxHideTitle() {
		this.setShowTitle(false);
		return this;
	}
	
	public CXTextItem cxSetTitleKey(String titleKey) {
		this.setTitle(CxfTraductClient.getString(titleKey));
		return this;
	}
	
	public CXTextItem cxSetTitle(String title) {
		this.setTitle(title);
		return this;
	}
	
	public CXTextItem cxSetDefaultValue(String defaultValue) {
		this.setDefaultValue(defaultValue);
		return this;
	}

	public CXTextItem cxSetRowSpan(int rowSpan) {
		this.setRowSpan(rowSpan);
		return this;
	}

	public CXTextItem cxSetColSpan(int colSpan) {
		this.setColSpan(colSpan);
		return this;
	} 
	public CXTextItem cxSetHint(String hint) {
		this.setHint(hint);
		return this;
	} 
}
