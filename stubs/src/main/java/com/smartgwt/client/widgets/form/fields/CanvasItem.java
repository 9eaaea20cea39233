// Stand-in for the SmartGWT class CanvasItem.
package com.smartgwt.client.widgets.form.fields;

public class CanvasItem extends FormItem {

    public CanvasItem() {
    }

    public CanvasItem(String name) {
        super(name);
    }

    public CanvasItem(String name, String title) {
        super(name, title);
    }

    public void storeValue(Object value) {
        setValue(value);
    }
}
