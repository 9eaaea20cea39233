// Stand-in for the SmartGWT class Record.
package com.smartgwt.client.data;

import java.util.Map;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.core.DataClass;

public class Record extends DataClass {

    public Record() {
    }

    public Record(Map<?, ?> values) {
        super(values);
    }

    /** No JavaScript runs here: a JavaScript array holds no records. */
    public static Record[] convertToRecordArray(JavaScriptObject jsArray) {
        return new Record[0];
    }

    public Record[] getAttributeAsRecordArray(String property) {
        Object v = getAttributeAsObject(property);
        if (v instanceof RecordList) {
            return ((RecordList) v).toArray();
        }
        return (Record[]) v;
    }
}
