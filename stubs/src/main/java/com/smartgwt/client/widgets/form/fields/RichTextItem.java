// Stand-in for the SmartGWT class RichTextItem.
package com.smartgwt.client.widgets.form.fields;

public class RichTextItem extends FormItem {

    public RichTextItem() {
    }

    public RichTextItem(String name) {
        super(name);
    }

    public RichTextItem(String name, String title) {
        super(name, title);
    }
}
