// Stand-in for the SmartGWT class FilterBuilder.
package com.smartgwt.client.widgets.form;

import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.fields.ComboBoxItem;

public class FilterBuilder extends Canvas {

    public void setAllowEmpty(boolean allowEmpty) {
        set("allowEmpty", allowEmpty);
    }

    public void setCriteria(AdvancedCriteria criteria) {
        set("criteria", criteria);
    }

    public void setDataSource(DataSource dataSource) {
        set("dataSource", dataSource);
    }

    public void setFieldDataSource(DataSource fieldDataSource) {
        set("fieldDataSource", fieldDataSource);
    }

    public void setFieldPickerProperties(ComboBoxItem fieldPickerProperties) {
        set("fieldPickerProperties", fieldPickerProperties);
    }

    public AdvancedCriteria getCriteria() {
        // Returns the object last passed to setCriteria, unlike SmartGWT, which builds the
        // criteria from the clauses the user has entered.
        return (AdvancedCriteria) get("criteria");
    }

    public DataSource getFieldDataSource() {
        return (DataSource) get("fieldDataSource");
    }

    public void clearCriteria() {
        set("criteria", null);
    }
}
