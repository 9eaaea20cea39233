package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.business.CxuSuggestDS;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.form.fields.ComboBoxItem;

/**
 * SuggestItem class.<br>
 */

public class CXSuggestUniqueItem extends ComboBoxItem {

	//-----------------------------------
	// Constructors
	//-----------------------------------

	/**
	 * Create a SuggestItem for a DS
	 * @param ds la datasource du field fournissant les parametres.
	 * @param fieldName le nom du champs associé à ce GUI components
	 */
	public CXSuggestUniqueItem(CxfGwtRpcDataSource ds, String fieldName) {
		this(ds, fieldName, null, null);
	}

	/**
	 * Create a SuggestItem for a DS<br>
	 * @param ds la datasource du field fournissant les parametres.
	 * @param fieldName le nom du champs associé à ce GUI components
	 * @param searchedFileName file we would like to search values.
	 */
	public CXSuggestUniqueItem(CxfGwtRpcDataSource ds, String fieldName, String searchedFileName) {
		this(ds, fieldName, searchedFileName, null);
	}

	/**
	 * Create a SuggestItem for a DS with a given colSpan.
	 * @param ds la datasource du field fournissant les parametres.
	 * @param fieldName le nom du champs associé à ce GUI components
	 * @param searchedFileName file we would like to search values, fieldName if null.
	 * @param colSpan the number of columns the item has to be displayed on
	 */
	public CXSuggestUniqueItem(CxfGwtRpcDataSource ds, String fieldName, String searchedFileName, String colSpan) {
		// The field must exist in ds, because dsField is dereferenced with no null check.
		DataSourceField dsField = ds.getField(fieldName);
		this.setName(dsField.getName());
		this.setTitle(ds.getCxFieldTitle(fieldName));
		doInit();
		this.setRequired(dsField.getRequired());
		if(colSpan != null) {
			this.setColSpan(colSpan);
		}
		// Without a searched file name, the field name itself selects the suggest source and its
		// prefix.
		String suggestFileName = searchedFileName==null?fieldName:searchedFileName;
        // The chosen name must contain an underscore, or substring throws. For example "abc_code"
        // gives prefix "abc".
        String prefix = suggestFileName.substring(0,suggestFileName.indexOf('_'));
		String objectName = CxfSharedUtils.getObjectNameForPrefix(prefix);
		// objectName may be null when the prefix is unknown; it is passed on as it is.
		CxuSuggestDS suggestItemDS = new CxuSuggestDS(objectName, suggestFileName);
		this.setOptionDataSource(suggestItemDS);
		String suggestReponse = "sug_value";
		this.setValueField(suggestReponse);
		this.setDisplayField(suggestReponse);
	}

	//-----------------------------------
	// Interne
	//-----------------------------------

	/**
	 * Hide the picker icon and the empty pick list.<br>
	 * Set a message shown when the suggestItem doesn't have any element.
	 */
	protected void doInit() {
		this.setWidth("*");
		this.setWrapTitle(false);
		this.setTitleAlign(Alignment.LEFT);
		this.setShowPickerIcon(false);
		// Unlike CXSuggestItem, tab completes the value from the pick list.
		this.setCompleteOnTab(true);
		this.setHideEmptyPickList(true);
		this.setTextBoxStyle("textItem");
		this.setEmptyPickListMessage(CxfTraductClient.getString("parListe.noItemsToShow"));
	}

}
