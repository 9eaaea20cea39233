/*
 * Builds a time entry item with a mask whose value is today's date carrying the typed hours and
 * minutes. Any mask underscores still present in the text count as zeros. doInit is called by
 * every constructor and sets the mask, the padded 24-hour display and the parser. setInViewMode
 * and setInEditMode switch the mask, style and editability between a read-only display and normal
 * entry.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfClientDateUtils;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.types.TimeDisplayFormat;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.FormItemValueParser;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.TimeItem;

/**
 * Rempli automatiquement avec 0 si pas completement saisi.
 */

public class CXTimeItem extends TimeItem implements ICXItem {

	//----------------------------------------------------
	// Constructors
	//----------------------------------------------------

	public CXTimeItem() {
		super();
		doInit();
	}
	
	public CXTimeItem(String name) {
		super(name);
		doInit();
	}
	
	public CXTimeItem(String name, String title) {
		super(name, title);
		doInit();
	}
	
	public CXTimeItem(CxfGwtRpcDataSource ds, String fieldName) {
		this(ds, fieldName, null);
	}

	public CXTimeItem(CxfGwtRpcDataSource ds, String fieldName, int width) {
		this(ds, fieldName, null);
		this.setWidth(width);
	}

	public CXTimeItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan) {
		// This constructor expects fieldName to be a field of ds, because the item's name and
		// required flag are read from that field.
		DataSourceField dsField = ds.getField(fieldName);
		this.setName(dsField.getName());
		this.setTitle(ds.getCxFieldTitle(fieldName));
		this.setRequired(dsField.getRequired());
		if(colSpan != null && colSpan.length()>0) {
			this.setColSpan(colSpan);
		}
		doInit();
	}

	//----------------------------------------------------
	// doInit
	//----------------------------------------------------

	/**
	 * Set general CXDynamicForm properties.
	 */
	protected void doInit() {
		CXDynamicForm.initCommonProperties(this);
		this.setWidth(40);
		this.setUseTextField(true);
		this.setUseMask(true);
		this.setTimeFormatter(TimeDisplayFormat.TOSHORTPADDED24HOURTIME);
		this.setSelectOnFocus(true); 
		this.setSelectOnClick(true);
		this.setShowHint(false);
		this.setShowDisabled(false);
		
		// The inner text field is configured through a CXTextItem, so it receives the common
		// properties with its height fixed at 22.
		CXTextItem textFieldProperties = new CXTextItem();
		textFieldProperties.setHeight(22);
		this.setTextFieldProperties(textFieldProperties);
		
		// manage when we have '_' in mask
		setEditorValueParser(new FormItemValueParser() {

			public Object parseValue(String value, DynamicForm form, FormItem item) {
				if (value == null || value.length() == 0) return null;
				
				// Unfilled mask positions become zeros. For example, "1_:3_" becomes "10:30",
				// which the split turns into hours 10 and minutes 30, giving today at 10:30:00.
				if (value.indexOf('_') != -1) {
					value = value.replaceAll("_", "0");
				}
				
				String[] timeParts = value.split(":");
				// With no colon, only hours are read, so "9" gives today at 09:00:00. A blank hour
				// or minute part counts as 0. Non-numeric parts make Integer.parseInt throw
				// NumberFormatException.
				if (timeParts.length == 1) {
					int hours = (timeParts[0].trim().length() == 0) ? 0 : Integer.parseInt(timeParts[0].trim());
					return CxfClientDateUtils.getTodayWithTimepart(hours,0,0);
				} else {
					int hours = (timeParts[0].trim().length() == 0) ? 0 : Integer.parseInt(timeParts[0].trim());
					int minutes = (timeParts[1].trim().length() == 0) ? 0 : Integer.parseInt(timeParts[1].trim());
					return CxfClientDateUtils.getTodayWithTimepart(hours,minutes,0);
				}
			}
		});
	}

	//----------------------------------------------------
	// ICXItem implements
	//----------------------------------------------------

	/** switch the item to a read-only display without mask */
	@Override
	public void setInViewMode() {
		// The mask is turned off so the stored time shows as plain text while editing is disabled.
		this.setUseMask(false);
		this.setTextBoxStyle("cxTextItemInspect");
		this.setCanEdit(false);
	}

	/** will be executed when we toogle from inViewMode to inEditMode */
	@Override
	public void setInEditMode() {
		// This mirrors setInViewMode, restoring the mask, the "textItem" style and editing.
		this.setUseMask(true);
		this.setTextBoxStyle("textItem");
		this.setCanEdit(true);
	}

}
