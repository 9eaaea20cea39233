/*
 * Date item whose built-in picker is replaced by an icon that opens a WinSelectDate window for
 * choosing date and time together. The window is built on the first click and reused afterwards.
 * Its callback stores the chosen Date as this item's value and then calls onDateTimeChanged, an
 * empty hook that subclasses override to react to the change.
 */
package com.jalreria.framework.client.forms;

import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.gwtrpc.CxfGwtRpcDataSource;
import com.jalreria.framework.client.gwtrpc.IGenericCallback;
import com.jalreria.framework.client.windows.WinSelectDate;
import com.smartgwt.client.widgets.form.fields.FormItemIcon;
import com.smartgwt.client.widgets.form.fields.events.FormItemClickHandler;
import com.smartgwt.client.widgets.form.fields.events.FormItemIconClickEvent;

import java.util.Date;

/**
 * This class is an extension of standard CXDateItem to provide the ability to
 * select the date and time through a dedicated window.
 *
 */
public class CXDateItemForDateTime extends CXDateItem {
    private WinSelectDate selectDateWindow = null;

    public CXDateItemForDateTime() {
        super();
    }

    public CXDateItemForDateTime(String name, String title) {
        super(name, title);
    }

    public CXDateItemForDateTime(CxfGwtRpcDataSource ds, String fieldName) {
        super(ds, fieldName);
    }

    public CXDateItemForDateTime(CxfGwtRpcDataSource ds, String fieldName, int width) {
        super(ds, fieldName, width);
    }

    public CXDateItemForDateTime(CxfGwtRpcDataSource ds, String fieldName, String colSpan) {
        super(ds, fieldName, colSpan);
    }

    @Override
    protected void doInit() {
        // The parent setup runs first, so the picker settings below override the ones made there.
        super.doInit();
        // configure the selection button
        FormItemIcon chooseDateTimeIcon = new FormItemIcon();
        chooseDateTimeIcon.setSrc("[SKIN]/DynamicForm/date_control.png");
        chooseDateTimeIcon.setWidth(CxfLookConstants.ICONS_WIDTH);
        chooseDateTimeIcon.setHeight(CxfLookConstants.ICONS_WIDTH - 2);
        chooseDateTimeIcon.addFormItemClickHandler(new FormItemClickHandler() {
            public void onFormItemClick(FormItemIconClickEvent event) {
                doSelectDateTimeValue();
            }
        });
        // The built-in picker is hidden, so only the icon added below opens a selector.
        setShowPickerIcon(false);
        setIcons(chooseDateTimeIcon);
    }

    protected void doSelectDateTimeValue() {
        // Blurs the form so that no field keeps focus while the dialog is open.
        getForm().blur();
        // Create if necessary
        if (selectDateWindow == null) {
            // Created once; later clicks reuse the same window and the same callback bound to this
            // item.
            selectDateWindow = new WinSelectDate(true, new IGenericCallback<Date>() {
                @Override
                public void execute(Date newDate) {
                    setValue(newDate);
                    // Called after setValue, so an override already sees the new value.
                    onDateTimeChanged();
                }
            });
        }
        // Show the window
        selectDateWindow.showDialog((Date) getValue());
    }

    /**
     * Will be called on a dateTimeChanged
     */
    public void onDateTimeChanged() {
        // can be overriden in other classes
    }
}
