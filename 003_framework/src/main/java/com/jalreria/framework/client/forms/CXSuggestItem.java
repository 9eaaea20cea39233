package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.business.CxuSuggestDS;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.types.TextMatchStyle;
import com.smartgwt.client.widgets.form.fields.ComboBoxItem;
import com.smartgwt.client.widgets.form.fields.TextItem;

/**
 * SuggestItem class.<br>
 * 
 */

public class CXSuggestItem extends ComboBoxItem implements ICXItem {
	
	//-----------------------------------
	// Constructors
	//-----------------------------------

	/** default CXSuggestItem */
	public CXSuggestItem() {
		super();
		doInit();
	}

	/**
	 * Create a SuggestItem whose suggestions come from the object
	 * matching the prefix of the name (or from custom attributes).
	 */
	public CXSuggestItem(String name, String title) {
		super(name, title);
		// doInit runs before the data source is chosen, so the settings below are applied on top
		// of the common defaults.
		doInit();
		String searchedFileName = null;
		// Check Custom Attribute
		if(name.startsWith("_CA_")) {
			searchedFileName = "cxsCustomAttribute";
		} else {
			// The prefix is the text before the first underscore; a name with no underscore makes
			// indexOf return -1 and substring throws. For example "abc_name" gives prefix "abc".
			String prefix = name.substring(0,name.indexOf('_'));
			searchedFileName = CxfSharedUtils.getObjectNameForPrefix(prefix);
		}
		// When no object matches the prefix, the item has no option data source and offers no
		// suggestions.
		if(searchedFileName != null) {
			CxuSuggestDS suggestItemDS = new CxuSuggestDS(searchedFileName, name);
			this.setOptionDataSource(suggestItemDS);
			// The suggest source returns a single column, used both as the stored value and as the
			// displayed text.
			String suggestReponse = "sug_value";
			this.setValueField(suggestReponse);
			this.setDisplayField(suggestReponse);
		}
	}

	/** 
	 * Create a SuggestItem for a DS.<br>
	 * @param ds la datasource du field fournissant les parametres.
	 * @param fieldName le nom du champs associé à ce GUI components
	 */
	public CXSuggestItem(CxfGwtRpcDataSource ds, String fieldName) {
		this(ds, fieldName, (String) null);
	}

	/** 
	 * Create a SuggestItem for a DS
	 * @param ds la datasource du field fournissant les parametres.
	 * @param fieldName le nom du champs associé à ce GUI components
	 * @param width width of the item
	 */
	public CXSuggestItem(CxfGwtRpcDataSource ds, String fieldName, int width) {
		this(ds, fieldName, (String) null);
		this.setWidth(width);
	}

	/** 
	 * Create a SuggestItem for a DS
	 * @param ds la datasource du field fournissant les parametres.
	 * @param fieldName le nom du champs associé à ce GUI components
	 * @param colSpan the number of column the item has toi be placed on
	 * @param width width of the item
	 */
	public CXSuggestItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan, int width) {
		this(ds, fieldName, colSpan);
		this.setWidth(width);
	}

	/**
	 * Create a SuggestItem for a DS with a given colSpan.
	 * @param ds la datasource du field fournissant les parametres.
	 * @param fieldName le nom du champs associé à ce GUI components
	 * @param colSpan the number of columns the item has to be displayed on
	 */
	public CXSuggestItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan) {
		// The super() constructor runs implicitly, so the name and title are set here rather than
		// passed to the parent.
		this.setName(fieldName);
		this.setTitle(ds.getCxFieldTitle(fieldName));
		DataSourceField dsField = ds.getField(fieldName);
		// A field missing from the data source leaves the required flag at its default.
		if(dsField != null) setRequired(dsField.getRequired());
		doInit();
		if(colSpan != null) {
			setColSpan(colSpan);
		}
	}

	/**
	 * Create a SuggestItem for a given DS linked with another datasource.
	 * This suggestItem derivate toward another datasource like comboBoxItem.<br>
	 * @param ds the main DS.
	 * @param fieldName the name of the field of the main DS.
	 * @param optionDS the optional DS where to find display/value of this field.
	 */
	public CXSuggestItem(CxfGwtRpcDataSource ds, String fieldName, CxfGwtRpcDataSource optionDS) {
		// optionDS must not be null, because its key and title attributes are read before
		// delegating.
		this(ds, fieldName, (String)null, optionDS, optionDS.getCxPKAttribute(), optionDS.getCxTitleAttribute());
	}

	/**
	 * Create a SuggestItem for a given DS linked with another datasource.
	 * This suggestItem derivate toward another datasource like comboBoxItem.<br>
	 * @param ds the main DS.
	 * @param fieldName the name of the field of the main DS.
	 * @param colSpan the number of columns the item has to be displayed on
	 * @param optionDS the optional DS where to find display/value of this field.
	 */
	public CXSuggestItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan, CxfGwtRpcDataSource optionDS) {
		this(ds, fieldName, colSpan, optionDS, optionDS.getCxPKAttribute(), optionDS.getCxTitleAttribute());
	}

	/**
	 * Create a SuggestItem for a given DS linked with another datasource.
	 * @param ds the main DS.
	 * @param fieldName the name of the field of the main DS.
	 * @param optionDS the optional DS where to find display/value of this field.
	 * @param valueName is the name of the field in the optionDS to which the comboBoxItem will bind its valueField. 
	 * @param displayName is the name of the field in the optionDS used as displayField.
	 */
	public CXSuggestItem(CxfGwtRpcDataSource ds, String fieldName, CxfGwtRpcDataSource optionDS, String valueName, String displayName) {
		this(ds, fieldName, (String) null, optionDS, valueName, displayName);
	}

	/**
	 * Create a SuggestItem for a given DS linked with another datasource.
	 * @param ds the main DS.
	 * @param fieldName the name of the field of the main DS.
	 * @param colSpan the number of columns the item has to be displayed on
	 * @param optionDS the optional DS where to find display/value of this field.
	 * @param valueName is the name of the field in the optionDS to which the comboBoxItem will bind its valueField. 
	 * @param displayName is the name of the field in the optionDS used as displayField.
	 */
	public CXSuggestItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan, CxfGwtRpcDataSource optionDS, String valueName, String displayName) {
		this(ds, fieldName, colSpan);
		this.setOptionDataSource(optionDS);
		this.setValueField(valueName);
		this.setDisplayField(displayName);
	}
	
	//-----------------------------------
	// Interne
	//-----------------------------------

	/**
	 * Hide the picker icon and the empty pick list, filter on the server by substring.<br>
	 * Set a message shown when the suggestItem doesn't have any element.
	 * Set general CXDynamicForm properties.<br>
	 */
	protected void doInit() {
		CXDynamicForm.initCommonProperties(this);
		this.setWidth("*");
		this.setShowPickerIcon(false);
		this.setCompleteOnTab(false);
		this.setHideEmptyPickList(true);
		this.setTextMatchStyle(TextMatchStyle.SUBSTRING);
		// Filtering stays on the server: the pick list is fetched again as the user types, and no
		// client-side filtering is done.
		this.setFilterLocally(false);
		this.setUseClientFiltering(false);
		this.setTextBoxStyle("textItem");
	    this.setEmptyPickListMessage(CxfTraductClient.getString("parListe.noItemsToShow"));
	}

	//-----------------------------------
	// ICXItem implements
	//-----------------------------------

	/** convert the item into readOnly and TextItem class */
	@Override
	public void setInViewMode() {
		this.setTextBoxStyle("cxTextItemInspect");
		this.setAttribute("readOnly", true);
		// The editor type can only be changed as an attribute before the item is created; after
		// creation only the editor properties are replaced.
		if (!this.isCreated()) {
			this.setAttribute("editorType", "TextItem");
			this.setEditorProperties(new TextItem());
		} else {
			this.setEditorProperties(new TextItem());
		}
		// A zero pick list height, with no option source, display field or value field, stops any
		// list from appearing in view mode.
		this.setPickListHeight(0);
		this.setCanEdit(false);
		this.setShowPickerIcon(false);
		this.setCanFocus(false);
		this.setOptionDataSource(null);
		this.setDisplayField(null);
		this.setValueField(null);
	}

	/** will be executed when we toogle from inViewMode to inEditMode */
	@Override
	public void setInEditMode() {
	}

}
