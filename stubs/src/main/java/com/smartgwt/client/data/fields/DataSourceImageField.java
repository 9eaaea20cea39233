// Stand-in for the SmartGWT class DataSourceImageField.
package com.smartgwt.client.data.fields;

import com.smartgwt.client.data.DataSourceField;

/**
 * Type stays null here, unlike SmartGWT's image type.
 */
public class DataSourceImageField extends DataSourceField {

    public DataSourceImageField() {
        super(null, null);
    }

    public DataSourceImageField(String name) {
        super(name, null);
    }

    public DataSourceImageField(String name, String title) {
        super(name, null, title);
    }
}
