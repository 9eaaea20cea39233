// Stand-in for the SmartGWT class ListGridRecord.
package com.smartgwt.client.widgets.grid;

import com.smartgwt.client.data.Record;

public class ListGridRecord extends Record {
    public ListGridRecord() {
    }

    public void setEnabled(boolean value) {
        setAttribute("enabled", value);
    }
}
