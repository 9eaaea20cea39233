// Stand-in for the SmartGWT class DataSourceDateTimeField.
package com.smartgwt.client.data.fields;

import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.types.FieldType;

public class DataSourceDateTimeField extends DataSourceField {

    public DataSourceDateTimeField() {
        super(null, FieldType.DATETIME);
    }

    public DataSourceDateTimeField(String name) {
        super(name, FieldType.DATETIME);
    }

    public DataSourceDateTimeField(String name, String title) {
        super(name, FieldType.DATETIME, title);
    }
}
