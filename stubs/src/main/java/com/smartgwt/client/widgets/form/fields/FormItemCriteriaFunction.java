// Stand-in for the SmartGWT class FormItemCriteriaFunction.
package com.smartgwt.client.widgets.form.fields;

import com.smartgwt.client.data.Criteria;

public interface FormItemCriteriaFunction {
    Criteria getCriteria(FormItemFunctionContext itemContext);
}
