// Stand-in for the SmartGWT class EditorValueMapFunction.
package com.smartgwt.client.widgets.grid;

import java.util.Map;

public interface EditorValueMapFunction {
    @SuppressWarnings("rawtypes")
    Map getEditorValueMap(Map values, ListGridField field, ListGrid grid);
}
