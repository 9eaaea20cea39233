// Stand-in for the SmartGWT class DataSourceFloatField.
package com.smartgwt.client.data.fields;

import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.types.FieldType;

public class DataSourceFloatField extends DataSourceField {

    public DataSourceFloatField() {
        super(null, FieldType.FLOAT);
    }

    public DataSourceFloatField(String name) {
        super(name, FieldType.FLOAT);
    }

    public DataSourceFloatField(String name, String title) {
        super(name, FieldType.FLOAT, title);
    }
}
