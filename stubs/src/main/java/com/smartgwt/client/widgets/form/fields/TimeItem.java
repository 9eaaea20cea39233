// Stand-in for the SmartGWT class TimeItem.
package com.smartgwt.client.widgets.form.fields;

public class TimeItem extends FormItem {

    public TimeItem() {
    }

    public TimeItem(String name) {
        super(name);
    }

    public TimeItem(String name, String title) {
        super(name, title);
    }
}
