// Stand-in for the SmartGWT class StaticTextItem.
package com.smartgwt.client.widgets.form.fields;

public class StaticTextItem extends FormItem {

    public StaticTextItem() {
    }

    public StaticTextItem(String name) {
        super(name);
    }

    public StaticTextItem(String name, String title) {
        super(name, title);
    }
}
