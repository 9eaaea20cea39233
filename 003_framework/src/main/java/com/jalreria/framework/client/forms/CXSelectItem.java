package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.gwtrpc.CxfDSRequest;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.TitleOrientation;
import com.smartgwt.client.widgets.form.fields.SelectItem;

import java.util.LinkedHashMap;

/**
 * <b>Boite de choix</b> associee a une source de donnees (datasource). On ne
 * peut entrer que des donnees repertoriees dans la datasource. Choix sous
 * forme d'un menu deroulant.
 * 
 */
public class CXSelectItem extends SelectItem {
	public CXSelectItem() {
		doInit();
	}

	public CXSelectItem(String name, String title) {
		super(name, title);
		doInit();
	}

	/**
	 * Constructeur optimal pour un SelectItem sans CxDataSource: la largeur est d√©fini un nombre precis de pixels
	 * 
	 * @param name
	 * @param title
	 * @param width
	 */
	public CXSelectItem(String name, String title, int width) {
		super(name, title);
		doInit();
		this.setWidth(width);
	}

	/**
	 * Builds a select whose title and value map are copied from another datasource field; it has
	 * no option datasource.
	 */
	public CXSelectItem(String name, CxfGwtRpcDataSource ds, String likeDSFieldName) {
		this(name, ds, likeDSFieldName, false);
	}

	public CXSelectItem(String name, CxfGwtRpcDataSource ds, String likeDSFieldName, boolean showIcons) {
	    super(name);
		DataSourceField dsField = ds.getField(likeDSFieldName);
		if (dsField!=null) {
			this.setTitle(ds.getCxFieldTitle(likeDSFieldName));
			try {
				if (dsField.getValueMap()!=null) {
					// The cast expects a LinkedHashMap; any failure here, including in loading the
					// icons, is swallowed and leaves the item without a value map.
					this.setValueMap((LinkedHashMap<?, ?>) dsField.getValueMap());
					if (showIcons) {
					    this.setValueIcons(CxfClientUtils.getValueIcons(ds,likeDSFieldName));
					}
				}
			} catch (Exception ignored) {
				// ignored
			}
		}
		doInit();
	}

	public CXSelectItem(CxfGwtRpcDataSource ds, String fieldName) {
		this(ds, fieldName,(String)null);
	}

	public CXSelectItem(CxfGwtRpcDataSource ds, String fieldName, boolean showIcons) {
		// The icons come from the datasource field's value icons; they are applied after doInit
		// and so are not reset by it.
		this(ds, fieldName,(String)null);
		if (showIcons) {
		    this.setValueIcons(CxfClientUtils.getValueIcons(ds,fieldName));
		}
	}

	public CXSelectItem(CxfGwtRpcDataSource ds, String fieldName, int width) {
		this(ds, fieldName,(String)null);
		this.setWidth(width);
	}

	public CXSelectItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan, int width) {
		this(ds, fieldName, colSpan);
		this.setWidth(width);
	}
	/**
	 * Constructeur optimal pour un SelectItem avec CxDataSource: la largeur est fixee par colSpan.
	 * 
	 * @param ds
	 * @param fieldName
	 * @param colSpan
	 */
	public CXSelectItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan) {
		// The required flag follows the datasource field; the title is taken even when the field
		// is absent.
		this.setName(fieldName);
		this.setTitle(ds.getCxFieldTitle(fieldName));
		DataSourceField dsField = ds.getField(fieldName);
		if (dsField!=null) {
		  this.setRequired(dsField.getRequired());
		}
		doInit();
		// Col span is applied after doInit so the caller's value wins over the "*" width setting.
		if (colSpan != null) {
			this.setColSpan(colSpan);
		}
	}

	public CXSelectItem(CxfGwtRpcDataSource ds, String fieldName, CxfGwtRpcDataSource optionDS) {
		this(ds, fieldName, optionDS, null, optionDS.getCxPKAttribute(), optionDS.getCxTitleAttribute());
	}

	public CXSelectItem(CxfGwtRpcDataSource ds, String fieldName, CxfGwtRpcDataSource optionDS, String colSpan) {
		this(ds, fieldName, optionDS, colSpan, optionDS.getCxPKAttribute(), optionDS.getCxTitleAttribute());
	}

	public CXSelectItem(CxfGwtRpcDataSource ds, CxfGwtRpcDataSource optionDS, String colSpan) {
		// The option primary key doubles as the form field name, so the form field must share that
		// name.
		this(ds, optionDS.getCxPKAttribute(), optionDS, colSpan, optionDS.getCxPKAttribute(), optionDS.getCxTitleAttribute());
	}

	public CXSelectItem(CxfGwtRpcDataSource ds, String fieldName, CxfGwtRpcDataSource optionDS, String valueName,
			String displayName) {
		this(ds, fieldName, optionDS, null, valueName, displayName);
	}

	public CXSelectItem(CxfGwtRpcDataSource ds, String fieldName, CxfGwtRpcDataSource optionDS, String colSpan, String valueName,
			String displayName) {
		this(ds, fieldName, colSpan);
		this.setOptionDataSource(optionDS);
		this.setValueField(valueName);
		this.setDisplayField(displayName);
		// Filtering is done server-side, and values not yet loaded in the pick list are fetched so
		// their display text can be shown.
		this.setFilterLocally(false);
		this.setFetchMissingValues(true);
		this.setOpenOnDownArrow(true);
	}

	protected void doInit() {
		CXDynamicForm.initCommonProperties(this);
		this.setWidth("*");
		this.setShowPickerIcon(true);
		this.setHoverWidth(400);
		this.setEmptyPickListMessage(CxfTraductClient.getString("parListe.noItemsToShow"));
	}

	public void hidePrompt() {
		// An option filter context made from CxfDSRequest(false) is used for pick-list fetches;
		// what the false flag changes is set inside CxfDSRequest.
		this.setOptionFilterContext(new CxfDSRequest(false));
	}

	public CXSelectItem cxHideTitle() {
		setShowTitle(false);
		return this;
	}

	/***
	 * CXSelectItem cxSetTitle (String title)
	 * 
	 * @param title
	 * @return
	 */
	public CXSelectItem cxSetTitle(String title) {
		this.setTitle(title);
		return this;
	}

	/***
	 * CXSelectItem cxSetTitleKey (String titleKey)
	 * 
	 * @param titleKey
	 * @return
	 */
	public CXSelectItem cxSetTitleKey(String titleKey) {
		this.setTitle(CxfTraductClient.getString(titleKey));
		return this;
	}

	/***
	 * CXSelectItem cxSetHint (String hint)
	 * 
	 * @param hint
	 * @return
	 */
	public CXSelectItem cxSetHint(String hint) {
		this.setHint(hint);
		return this;
	}

	/***
	 * CXSelectItem cxSetValueMapKey (String valueMapKey)
	 * 
	 * @param valueMapKey
	 * @return
	 */
	public CXSelectItem cxSetValueMapKey(String valueMapKey) {
		this.setValueMap(CxfTraductClient.getValueMap(valueMapKey));
		return this;
	}

	/***
	 * CXSelectItem cxSetValueMap (String[] valueMap)
	 * 
	 * @param valueMap
	 * @return
	 */
	public CXSelectItem cxSetValueMap(String[] valueMap) {
		this.setValueMap(valueMap);
		return this;
	}

	/***
	 * CXSelectItem cxAllowEmptyValue ()
	 * 
	 * @return
	 */
	public CXSelectItem cxAllowEmptyValue() {
		this.setAllowEmptyValue(true);
		return this;
	}

	/***
	 * CXSelectItem cxSetDefaultToFirstOption (boolean firstOption)
	 * 
	 * @param firstOption
	 * @return
	 */
	public CXSelectItem cxSetDefaultToFirstOption(boolean firstOption) {
		this.setDefaultToFirstOption(firstOption);
		return this;
	}

	/***
	 * CXSelectItem cxSetTitleOnTop ()
	 * 
	 * @return
	 */
	public CXSelectItem cxSetTitleOnTop() {
		this.setTitleOrientation(TitleOrientation.TOP);
		return this;
	}

	public CXSelectItem cxSetColSpan(int colSpan) {
		this.setColSpan(colSpan);
		return this;
	}

	/***
	 * CXSelectItem cxSetAlignLeft ()
	 * 
	 * @return
	 */
	public CXSelectItem cxSetAlignLeft() {
		this.setTextAlign(Alignment.LEFT);
		this.setAlign(Alignment.LEFT);
		return this;
	}

	/***
	 * CXSelectItem cxSetDefaultValue (Integer defaultValue)
	 * 
	 * @param defaultValue
	 * @return
	 */
	public CXSelectItem cxSetDefaultValue(Integer defaultValue) {
		this.setDefaultValue(defaultValue);
		return this;
	}

	/***
	 * CXSelectItem cxSetDefaultValue (String defaultValue)
	 * 
	 * @param defaultValue
	 * @return
	 */
	public CXSelectItem cxSetDefaultValue(String defaultValue) {
		this.setDefaultValue(defaultValue);
		return this;
	}
}
