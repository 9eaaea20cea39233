// Stand-in for the SmartGWT class EditCompleteEvent.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.data.DSResponse;
import com.smartgwt.client.widgets.events.BrowserEvent;

public class EditCompleteEvent extends BrowserEvent<EditCompleteHandler> {
    public EditCompleteEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(EditCompleteHandler handler) {
        handler.onEditComplete(this);
    }

    public DSResponse getDsResponse() {
        return (DSResponse) values.get("dsResponse");
    }
}
