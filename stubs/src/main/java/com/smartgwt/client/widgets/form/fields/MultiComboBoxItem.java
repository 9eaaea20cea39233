// Stand-in for the SmartGWT class MultiComboBoxItem.
package com.smartgwt.client.widgets.form.fields;

public class MultiComboBoxItem extends FormItem {

    public MultiComboBoxItem() {
    }

    public MultiComboBoxItem(String name) {
        super(name);
    }

    public MultiComboBoxItem(String name, String title) {
        super(name, title);
    }
}
