// Stand-in for the SmartGWT class FormItemIconClickEvent.
package com.smartgwt.client.widgets.form.fields.events;

import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.FormItemIcon;

/** Holds what the event is about; nothing fires it here (nothing is drawn). */
public class FormItemIconClickEvent extends DataClass {

    public FormItem getItem() {
        return (FormItem) getAttributeAsObject("item");
    }

    public DynamicForm getForm() {
        return (DynamicForm) getAttributeAsObject("form");
    }

    public FormItemIcon getIcon() {
        return (FormItemIcon) getAttributeAsObject("icon");
    }
}
