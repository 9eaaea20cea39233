// Stand-in for the SmartGWT class PasswordItem.
package com.smartgwt.client.widgets.form.fields;

public class PasswordItem extends FormItem {

    public PasswordItem() {
    }

    public PasswordItem(String name) {
        super(name);
    }

    public PasswordItem(String name, String title) {
        super(name, title);
    }
}
