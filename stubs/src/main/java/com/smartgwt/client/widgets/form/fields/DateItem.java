// Stand-in for the SmartGWT class DateItem.
package com.smartgwt.client.widgets.form.fields;

public class DateItem extends FormItem {

    public DateItem() {
    }

    public DateItem(String name) {
        super(name);
    }

    public DateItem(String name, String title) {
        super(name, title);
    }
}
