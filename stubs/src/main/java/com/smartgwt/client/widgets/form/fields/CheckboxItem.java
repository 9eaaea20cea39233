// Stand-in for the SmartGWT class CheckboxItem.
package com.smartgwt.client.widgets.form.fields;

public class CheckboxItem extends FormItem {

    public CheckboxItem() {
    }

    public CheckboxItem(String name) {
        super(name);
    }

    public CheckboxItem(String name, String title) {
        super(name, title);
    }
}
