// Stand-in for the SmartGWT class DataSourceDateField.
package com.smartgwt.client.data.fields;

import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.types.FieldType;

public class DataSourceDateField extends DataSourceField {

    public DataSourceDateField() {
        super(null, FieldType.DATE);
    }

    public DataSourceDateField(String name) {
        super(name, FieldType.DATE);
    }

    public DataSourceDateField(String name, String title) {
        super(name, FieldType.DATE, title);
    }
}
