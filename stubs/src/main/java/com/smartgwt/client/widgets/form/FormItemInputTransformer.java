// Stand-in for the SmartGWT class FormItemInputTransformer.
package com.smartgwt.client.widgets.form;

import com.smartgwt.client.widgets.form.fields.FormItem;

public interface FormItemInputTransformer {
    Object transformInput(DynamicForm form, FormItem item, Object value, Object oldValue);
}
