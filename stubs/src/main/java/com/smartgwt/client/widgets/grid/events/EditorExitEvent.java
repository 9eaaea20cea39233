// Stand-in for the SmartGWT class EditorExitEvent.
package com.smartgwt.client.widgets.grid.events;

import com.google.gwt.core.client.JavaScriptObject;
import com.smartgwt.client.widgets.events.BrowserEvent;
import com.smartgwt.client.widgets.grid.ListGridRecord;

public class EditorExitEvent extends BrowserEvent<EditorExitHandler> {
    public EditorExitEvent(JavaScriptObject jsObj) {
        super(jsObj);
    }

    @Override
    protected void dispatch(EditorExitHandler handler) {
        handler.onEditorExit(this);
    }

    public ListGridRecord getRecord() {
        return (ListGridRecord) values.get("record");
    }

    public Object getNewValue() {
        return values.get("newValue");
    }
}
