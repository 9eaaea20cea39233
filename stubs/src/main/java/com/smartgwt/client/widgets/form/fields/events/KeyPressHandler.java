// Stand-in for the SmartGWT class KeyPressHandler.
package com.smartgwt.client.widgets.form.fields.events;

public interface KeyPressHandler {
    void onKeyPress(KeyPressEvent event);
}
