// Stand-in for the SmartGWT class EditorEnterEvent.
package com.smartgwt.client.widgets.form.fields.events;

import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.widgets.form.fields.FormItem;

/** Holds what the event is about; nothing fires it here (nothing is drawn). */
public class EditorEnterEvent extends DataClass {

    public FormItem getItem() {
        return (FormItem) getAttributeAsObject("item");
    }
}
