// Stand-in for the SmartGWT class SpinnerItem.
package com.smartgwt.client.widgets.form.fields;

public class SpinnerItem extends FormItem {

    public SpinnerItem() {
    }

    public SpinnerItem(String name) {
        super(name);
    }

    public SpinnerItem(String name, String title) {
        super(name, title);
    }
}
