// Stand-in for the SmartGWT class EditorEnterHandler.
package com.smartgwt.client.widgets.form.fields.events;

public interface EditorEnterHandler {
    void onEditorEnter(EditorEnterEvent event);
}
