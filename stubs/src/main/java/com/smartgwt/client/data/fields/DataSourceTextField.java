// Stand-in for the SmartGWT class DataSourceTextField.
package com.smartgwt.client.data.fields;

import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.types.FieldType;

public class DataSourceTextField extends DataSourceField {

    public DataSourceTextField() {
        super(null, FieldType.TEXT);
    }

    public DataSourceTextField(String name) {
        super(name, FieldType.TEXT);
    }

    public DataSourceTextField(String name, String title) {
        super(name, FieldType.TEXT, title);
    }
}
