/*
 * Combo box item whose constructors lead to two main ones: a plain field, and a field bound to an
 * option data source with a value field and a display field. Both take the title and required flag
 * from the form's data source, run doInit, then apply colSpan when it is not null. Width
 * constructors set the width after delegating, replacing the "*" that doInit sets. The cx methods
 * return this for chaining.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.types.TitleOrientation;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.form.fields.ComboBoxItem;

public class CXComboBoxItem extends ComboBoxItem {

	public CXComboBoxItem() {
		super();
		doInit();
	}

	public CXComboBoxItem(String name, String title) {
		super(name, title);
		doInit();
	}

	public CXComboBoxItem(String fieldName, String title, int width) {
		super(fieldName, title);
		doInit();
		setWidth(width);
	}

	public CXComboBoxItem(CxfGwtRpcDataSource ds, String fieldName) {
		// The cast selects the String colSpan constructor; a bare null would be ambiguous with the
		// option data source overload.
		this(ds, fieldName, (String) null);
	}

	public CXComboBoxItem(CxfGwtRpcDataSource ds, String fieldName, int width) {
		// The width is set after delegation so it replaces the "*" set by doInit.
		this(ds, fieldName, (String) null);
		setWidth(width);
	}
	

	public CXComboBoxItem(CxfGwtRpcDataSource ds, String fieldName,
			String colSpan, int width) {
		this(ds, fieldName, colSpan);
		setWidth(width);
	}

	public CXComboBoxItem(CxfGwtRpcDataSource ds, String fieldName,
			String colSpan) {
		super(fieldName);

		setTitle(ds.getCxFieldTitle(fieldName));

		DataSourceField dsField = ds.getField(fieldName);
		if (dsField != null) {
			this.setRequired(dsField.getRequired());
		}

		doInit();

		if (colSpan != null) {
			setColSpan(colSpan);
		}
	}

	/**
	 * Crée une comboboxitem pour liées à un autre data source
	 * 
	 * @param ds
	 * @param fieldName
	 * @param optionDS
	 */
	public CXComboBoxItem(CxfGwtRpcDataSource ds, String fieldName,
			CxfGwtRpcDataSource optionDS) {
		// The option data source supplies the defaults, its primary-key attribute as value and its
		// title attribute as display; it is dereferenced at once, so it must not be null.
		this(ds, fieldName, null, optionDS, optionDS.getCxPKAttribute(),
				optionDS.getCxTitleAttribute());
	}

	public CXComboBoxItem(CxfGwtRpcDataSource ds, String fieldName,
			String colSpan, CxfGwtRpcDataSource optionDS) {
		this(ds, fieldName, colSpan, optionDS, optionDS.getCxPKAttribute(),
				optionDS.getCxTitleAttribute());
	}

	/**
	 * Crée une comboboxitem pour liées à un autre data source et spécifie le
	 * champ valeur et l'affichage
	 * 
	 * @param ds
	 * @param fieldName
	 * @param optionDS
	 */
	public CXComboBoxItem(CxfGwtRpcDataSource ds, String fieldName,
			CxfGwtRpcDataSource optionDS, String valueField, String displayField) {
		this(ds, fieldName, null, optionDS, valueField, displayField);
	}

	public CXComboBoxItem(CxfGwtRpcDataSource ds, String fieldName,
			String colSpan, CxfGwtRpcDataSource optionDS, String valueField,
			String displayField) {
		super(fieldName);

		setTitle(ds.getCxFieldTitle(fieldName));

		DataSourceField dsField = ds.getField(fieldName);
		if (dsField != null) {
			this.setRequired(dsField.getRequired());
		}

		// Picking an option stores its valueField attribute as the field value and shows its
		// displayField attribute.
		setOptionDataSource(optionDS);
		setValueField(valueField);
		setDisplayField(displayField);

		doInit();

		if (colSpan != null) {
			setColSpan(colSpan);
		}
	}

	// fait l'initialisation des propriétés courantes communes à tous les
	// comboboxitem
	protected void doInit() {
		// Applies the shared form properties, completes on Tab, hides an empty pick list, and sets
		// a 1000 ms fetch delay and a translated empty-list message.
		CXDynamicForm.initCommonProperties(this);
		setWidth("*");
		setCompleteOnTab(true);
		setHideEmptyPickList(true);
		setFetchDelay(1000);
		setHoverWidth(400);

		setEmptyPickListMessage(CxfTraductClient
				.getString("parListe.noItemsToShow"));
	}

	/**
	 * Sets the fields used to filter the option data source.
	 */
	public CXComboBoxItem cxSetFilterFields(String... filterFields) {
		setFilterFields(filterFields);
		return this;
	}

	public CXComboBoxItem cxSetTitle(String title) {
		setTitle(title);
		return this;
	}

	public CXComboBoxItem cxSetTitleKey(String titleKey) {
		setTitle(CxfTraductClient.getString(titleKey));
		return this;
	}

	public CXComboBoxItem cxSetValueMap(String[] valueMap) {
		setValueMap(valueMap);
		return this;
	}

	public CXComboBoxItem cxHideTitle() {
		setShowTitle(false);
		return this;
	}

	public CXComboBoxItem cxSetTitleOnTop() {
		setTitleOrientation(TitleOrientation.TOP);
		return this;
	}

	public CXComboBoxItem cxSetColSpan(int colSpan) {
		setColSpan(colSpan);
		return this;
	}

	public CXComboBoxItem cxSetTitleVAlignTop() {
		setTitleVAlign(VerticalAlignment.TOP);
		return this;
	}

	/**
	 * Turning off unknown values keeps the combo box from adding typed text that matches no
	 * pick-list entry.
	 */
	public CXComboBoxItem cxMustChooseAValue() {
		setAddUnknownValues(false);
		return this;
	}
}
