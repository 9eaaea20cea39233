// Stand-in for the SmartGWT class ButtonItem.
package com.smartgwt.client.widgets.form.fields;

public class ButtonItem extends FormItem {

    public ButtonItem() {
    }

    public ButtonItem(String name) {
        super(name);
    }

    public ButtonItem(String name, String title) {
        super(name, title);
    }
}
