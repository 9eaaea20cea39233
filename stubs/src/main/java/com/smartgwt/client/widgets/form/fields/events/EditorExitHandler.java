// Stand-in for the SmartGWT class EditorExitHandler.
package com.smartgwt.client.widgets.form.fields.events;

public interface EditorExitHandler {
    void onEditorExit(EditorExitEvent event);
}
