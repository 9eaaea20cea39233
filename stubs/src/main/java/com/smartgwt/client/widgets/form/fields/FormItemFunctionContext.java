// Stand-in for the SmartGWT class FormItemFunctionContext.
package com.smartgwt.client.widgets.form.fields;

import com.smartgwt.client.core.DataClass;

public class FormItemFunctionContext extends DataClass {

    public FormItem getFormItem() {
        return (FormItem) getAttributeAsObject("formItem");
    }
}
