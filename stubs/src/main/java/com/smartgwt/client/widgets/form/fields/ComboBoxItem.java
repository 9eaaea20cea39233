// Stand-in for the SmartGWT class ComboBoxItem.
package com.smartgwt.client.widgets.form.fields;

public class ComboBoxItem extends FormItem implements PickList {

    public ComboBoxItem() {
    }

    public ComboBoxItem(String name) {
        super(name);
    }

    public ComboBoxItem(String name, String title) {
        super(name, title);
    }
}
