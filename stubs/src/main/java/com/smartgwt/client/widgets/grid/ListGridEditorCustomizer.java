// Stand-in for the SmartGWT class ListGridEditorCustomizer.
package com.smartgwt.client.widgets.grid;

import com.smartgwt.client.widgets.form.fields.FormItem;

public interface ListGridEditorCustomizer {
    FormItem getEditor(ListGridEditorContext context);
}
