// Stand-in for the SmartGWT class LinkItem.
package com.smartgwt.client.widgets.form.fields;

public class LinkItem extends FormItem {

    public LinkItem() {
    }

    public LinkItem(String name) {
        super(name);
    }

    public LinkItem(String name, String title) {
        super(name, title);
    }
}
