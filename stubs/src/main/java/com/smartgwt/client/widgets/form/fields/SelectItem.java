// Stand-in for the SmartGWT class SelectItem.
package com.smartgwt.client.widgets.form.fields;

public class SelectItem extends FormItem implements PickList {

    public SelectItem() {
    }

    public SelectItem(String name) {
        super(name);
    }

    public SelectItem(String name, String title) {
        super(name, title);
    }
}
