// Stand-in for the SmartGWT class FormItemValueFormatter.
package com.smartgwt.client.widgets.form;

import com.smartgwt.client.data.Record;
import com.smartgwt.client.widgets.form.fields.FormItem;

public interface FormItemValueFormatter {
    String formatValue(Object value, Record record, DynamicForm form, FormItem item);
}
