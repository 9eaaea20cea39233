/*
 * Text date input that parses typed day/month/year fragments itself, filling any missing month or
 * year from the current date, and that shows as static read-only text in view mode. Every
 * constructor ends in doInit, which subclasses override to add their own setup; the data-source
 * constructors first copy the name, title and required flag from the field. A key-down handler
 * cancels typing while the enclosing CXDynamicForm is in view mode. setInEditMode and
 * setInViewMode switch the picker icon and whether the item can be edited.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfClientDateUtils;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.types.ReadOnlyDisplayAppearance;
import com.smartgwt.client.util.DateUtil;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.FormItemValueParser;
import com.smartgwt.client.widgets.form.fields.DateItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.events.KeyDownEvent;
import com.smartgwt.client.widgets.form.fields.events.KeyDownHandler;

import java.util.Date;

/**
 * Control form Date
 *
 */
public class CXDateItem extends DateItem implements ICXItem {
    public CXDateItem() {
        doInit();
    }

    public CXDateItem(String name, String title) {
        super(name, title);
        doInit();
    }

    public CXDateItem(CxfGwtRpcDataSource ds, String fieldName) {
        this(ds, fieldName, (String) null);
    }

    public CXDateItem(CxfGwtRpcDataSource ds, String fieldName, int width) {
        this(ds, fieldName, (String) null);
        // Applied after the delegated constructor has run doInit, so this width replaces the
        // default of 85 set there.
        setWidth(width);
    }

    public CXDateItem(CxfGwtRpcDataSource ds, String fieldName, String colSpan) {
        DataSourceField dsField = ds.getField(fieldName);
        setName(dsField.getName());
        setTitle(ds.getCxFieldTitle(fieldName));
        setRequired(dsField.getRequired());
        // A null or empty colSpan leaves the item's default column span.
        if (colSpan != null && colSpan.length() > 0) {
            setColSpan(colSpan);
        }
        doInit();
    }

    protected void doInit() {
        CXDynamicForm.initCommonProperties(this);
        setUseTextField(true);
        setWidth(85);
        setReadOnlyDisplay(ReadOnlyDisplayAppearance.STATIC);
        setReadOnlyTextBoxStyle("cxTextItemInspect");
        setSelectOnFocus(true);
        setSelectOnClick(true);
        setUseMask(true);
        setInputFormat(CxfClientDateUtils.getDateOnlyInputFormat());
        setDisplayFormat(CxfClientDateUtils.getDateOnlyDisplayFormat());
        setShowFocusedPickerIcon(false);
        setEditorValueParser(new FormItemValueParser() {
			public Object parseValue(String value, DynamicForm form, FormItem item) {
				if (value==null) return null;
				// Values holding a "${" placeholder are returned as the raw string, unparsed.
				if (value.indexOf("${")!=-1) return value;
				
				String dateSeparator = "/";
				// With no slash the text is split on dots. split takes a regex, so the dot is
				// bracketed to match only a literal dot. If neither separator is present, the
				// whole text becomes the day.
				if (value.indexOf(dateSeparator)==-1) dateSeparator = "[.]";
				
				String[] dateParts = value.split(dateSeparator);
				// For example, "/" splits to no parts and " /5" has a blank day; both give null.
				if (dateParts.length==0) 					return null;
				if (dateParts[0].trim().length() == 0) 		return null;
				
				// In any input format other than DMY the text is returned unchanged.
				if (!"DMY".equals(CXDateItem.this.getInputFormat())) return value;
				
				// As the parser is called only for DMY we work in DMY
				Date now = new Date();
				// Day
				int date = Integer.parseInt(dateParts[0].trim());
				// Month
				int month=now.getMonth();
				if (dateParts.length >= 2 && dateParts[1].trim().length() > 0) {
					// Typed months are 1-based while the date API counts from 0, so "3" becomes 2.
					// Without a month, the current one is kept.
					month = Integer.parseInt(dateParts[1].trim())-1; 
				}
				// Year
				int year;
				int nowYear = now.getYear() + 1900;
				year = nowYear;
				if (dateParts.length >= 3 && dateParts[2].trim().length() > 0) {
					year = Integer.parseInt(dateParts[2].trim());
					// Two-digit years pivot at ten years past the current year. With nowYear 2040
					// the limit is 50, so "45" gives 2045 and "55" gives 1955. Three-digit years
					// take the current millennium, so "123" gives 2123.
					if (year < 100) {
						if (year<10 + (nowYear%100)) {
							year = (nowYear/100)*100 + year;
						} else {
							year = ((nowYear/100)-1)*100 + year;
						}
					} else if (year < 1000) {
						year = (nowYear/1000)*1000 + year;
					}
				}
				
		    	// Built as a logical date with no time part; for example, "5/3" gives the 5th of
		    	// March of the current year.
		    	return DateUtil.createLogicalDate(year,month,date);
			}
        });

        addKeyDownHandler(new KeyDownHandler() {
            public void onKeyDown(KeyDownEvent event) {
                // check if there is a Form
                DynamicForm form = event.getItem().getForm();
                // Only a CXDynamicForm has a view mode; items in other forms keep their keys.
                if (form instanceof CXDynamicForm) {
                    // if inspect mode, forget
                    if (((CXDynamicForm) (event.getForm())).isInViewMode()) {
                        event.cancel();
                    }
                }
            }
        });
    }

    /**
     * Set the item in edit mode
     */
    @Override
    public void setInEditMode() {
        setShowPickerIcon(true);
        setShowFocusedPickerIcon(false);
        setDisabled(false);
        setCanEdit(true);
    }

    /**
     * Set the item in inspection mode
     */
    @Override
    public void setInViewMode() {
        setTextBoxStyle("cxTextItemInspect");
        setShowPickerIcon(false);
        setDisabled(true);
        // Turns off the disabled styling, so the value is not shown greyed out.
        setShowDisabled(false);
    }
}
