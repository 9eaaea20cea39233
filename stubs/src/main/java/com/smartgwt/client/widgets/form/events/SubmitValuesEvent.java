// Stand-in for the SmartGWT class SubmitValuesEvent.
package com.smartgwt.client.widgets.form.events;

import com.smartgwt.client.core.DataClass;

/** Built by ValuesManager.submit: source and values. */
public class SubmitValuesEvent extends DataClass {

    public Object getSource() {
        return getAttributeAsObject("source");
    }
}
