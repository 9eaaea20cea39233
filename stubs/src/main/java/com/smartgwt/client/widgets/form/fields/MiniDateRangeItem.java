// Stand-in for the SmartGWT class MiniDateRangeItem.
package com.smartgwt.client.widgets.form.fields;

public class MiniDateRangeItem extends FormItem {

    public MiniDateRangeItem() {
    }

    public MiniDateRangeItem(String name) {
        super(name);
    }

    public MiniDateRangeItem(String name, String title) {
        super(name, title);
    }
}
