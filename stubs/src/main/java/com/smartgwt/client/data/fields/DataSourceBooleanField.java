// Stand-in for the SmartGWT class DataSourceBooleanField.
package com.smartgwt.client.data.fields;

import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.types.FieldType;

public class DataSourceBooleanField extends DataSourceField {

    public DataSourceBooleanField() {
        super(null, FieldType.BOOLEAN);
    }

    public DataSourceBooleanField(String name) {
        super(name, FieldType.BOOLEAN);
    }

    public DataSourceBooleanField(String name, String title) {
        super(name, FieldType.BOOLEAN, title);
    }
}
