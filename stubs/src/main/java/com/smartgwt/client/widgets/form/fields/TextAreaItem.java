// Stand-in for the SmartGWT class TextAreaItem.
package com.smartgwt.client.widgets.form.fields;

public class TextAreaItem extends FormItem {

    public TextAreaItem() {
    }

    public TextAreaItem(String name) {
        super(name);
    }

    public TextAreaItem(String name, String title) {
        super(name, title);
    }
}
