// Stand-in for the SmartGWT class FormItemValueParser.
package com.smartgwt.client.widgets.form;

import com.smartgwt.client.widgets.form.fields.FormItem;

public interface FormItemValueParser {
    Object parseValue(String value, DynamicForm form, FormItem item);
}
