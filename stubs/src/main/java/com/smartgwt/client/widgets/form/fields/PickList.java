// Stand-in for the SmartGWT class PickList.
package com.smartgwt.client.widgets.form.fields;

import com.smartgwt.client.data.DataSource;

public interface PickList {
    DataSource getOptionDataSource();
}
