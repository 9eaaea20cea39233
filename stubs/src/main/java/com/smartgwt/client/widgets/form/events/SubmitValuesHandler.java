// Stand-in for the SmartGWT class SubmitValuesHandler.
package com.smartgwt.client.widgets.form.events;

public interface SubmitValuesHandler {
    void onSubmitValues(SubmitValuesEvent event);
}
