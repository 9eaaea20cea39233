// Stand-in for the SmartGWT class ShowValueEvent.
package com.smartgwt.client.widgets.form.fields.events;

import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.data.RecordList;

/** Holds what the event is about; nothing fires it here (nothing is drawn). */
public class ShowValueEvent extends DataClass {

    public Object getDataValue() {
        return getAttributeAsObject("dataValue");
    }

    public RecordList getDataValueAsRecordList() {
        return (RecordList) getAttributeAsObject("dataValue");
    }
}
