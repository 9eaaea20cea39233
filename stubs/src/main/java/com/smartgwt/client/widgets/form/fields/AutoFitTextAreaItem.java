// Stand-in for the SmartGWT class AutoFitTextAreaItem.
package com.smartgwt.client.widgets.form.fields;

public class AutoFitTextAreaItem extends TextAreaItem {

    public AutoFitTextAreaItem() {
    }

    public AutoFitTextAreaItem(String name) {
        super(name);
    }

    public AutoFitTextAreaItem(String name, String title) {
        super(name, title);
    }
}
