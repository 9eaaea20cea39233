// Stand-in for the SmartGWT class ChangeHandler.
package com.smartgwt.client.widgets.form.fields.events;

public interface ChangeHandler {
    void onChange(ChangeEvent event);
}
