// Stand-in for the SmartGWT class SpacerItem.
package com.smartgwt.client.widgets.form.fields;

public class SpacerItem extends FormItem {

    public SpacerItem() {
    }

    public SpacerItem(String name) {
        super(name);
    }

    public SpacerItem(String name, String title) {
        super(name, title);
    }
}
