// Stand-in for the SmartGWT class DataSourceIntegerField.
package com.smartgwt.client.data.fields;

import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.types.FieldType;

public class DataSourceIntegerField extends DataSourceField {

    public DataSourceIntegerField() {
        super(null, FieldType.INTEGER);
    }

    public DataSourceIntegerField(String name) {
        super(name, FieldType.INTEGER);
    }

    public DataSourceIntegerField(String name, String title) {
        super(name, FieldType.INTEGER, title);
    }
}
