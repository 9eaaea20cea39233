// Stand-in for the SmartGWT class ColorPickerItem.
package com.smartgwt.client.widgets.form.fields;

public class ColorPickerItem extends FormItem {

    public ColorPickerItem() {
    }

    public ColorPickerItem(String name) {
        super(name);
    }

    public ColorPickerItem(String name, String title) {
        super(name, title);
    }
}
