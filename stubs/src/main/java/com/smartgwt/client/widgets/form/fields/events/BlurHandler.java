// Stand-in for the SmartGWT class BlurHandler.
package com.smartgwt.client.widgets.form.fields.events;

public interface BlurHandler {
    void onBlur(BlurEvent event);
}
