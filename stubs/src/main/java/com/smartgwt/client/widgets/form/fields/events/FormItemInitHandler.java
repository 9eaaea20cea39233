// Stand-in for the SmartGWT class FormItemInitHandler.
package com.smartgwt.client.widgets.form.fields.events;

import com.smartgwt.client.widgets.form.fields.FormItem;

public interface FormItemInitHandler {
    void onInit(FormItem event);
}
