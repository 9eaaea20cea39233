// Stand-in for the SmartGWT class RadioGroupItem.
package com.smartgwt.client.widgets.form.fields;

public class RadioGroupItem extends FormItem {

    public RadioGroupItem() {
    }

    public RadioGroupItem(String name) {
        super(name);
    }

    public RadioGroupItem(String name, String title) {
        super(name, title);
    }
}
