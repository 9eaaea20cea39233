// Stand-in for the SmartGWT class HiddenItem.
package com.smartgwt.client.widgets.form.fields;

public class HiddenItem extends FormItem {

    public HiddenItem() {
    }

    public HiddenItem(String name) {
        super(name);
    }

    public HiddenItem(String name, String title) {
        super(name, title);
    }
}
