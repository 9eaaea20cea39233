// Stand-in for the SmartGWT class EditorExitEvent.
package com.smartgwt.client.widgets.form.fields.events;

import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.form.fields.FormItem;

/** Holds what the event is about; nothing fires it here (nothing is drawn). */
public class EditorExitEvent extends DataClass {

    public FormItem getItem() {
        return (FormItem) getAttributeAsObject("item");
    }

    public Object getNewValue() {
        return getAttributeAsObject("newValue");
    }

    public Record getRecord() {
        return (Record) getAttributeAsObject("record");
    }
}
