// Stand-in for the SmartGWT class FormItemClickHandler.
package com.smartgwt.client.widgets.form.fields.events;

public interface FormItemClickHandler {
    void onFormItemClick(FormItemIconClickEvent event);
}
