// Stand-in for the SmartGWT class SliderItem.
package com.smartgwt.client.widgets.form.fields;

public class SliderItem extends FormItem {

    public SliderItem() {
    }

    public SliderItem(String name) {
        super(name);
    }

    public SliderItem(String name, String title) {
        super(name, title);
    }
}
