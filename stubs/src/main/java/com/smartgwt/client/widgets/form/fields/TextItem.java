// Stand-in for the SmartGWT class TextItem.
package com.smartgwt.client.widgets.form.fields;

public class TextItem extends FormItem {

    public TextItem() {
    }

    public TextItem(String name) {
        super(name);
    }

    public TextItem(String name, String title) {
        super(name, title);
    }
}
