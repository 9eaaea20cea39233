// Stand-in for the SmartGWT class ListGridEditorContext.
package com.smartgwt.client.widgets.grid;

import com.smartgwt.client.core.DataClass;
import com.smartgwt.client.widgets.form.fields.FormItem;

public class ListGridEditorContext extends DataClass {
    public ListGridField getEditField() {
        return (ListGridField) getAttributeAsObject("editField");
    }

    public ListGridRecord getEditedRecord() {
        return (ListGridRecord) getAttributeAsObject("editedRecord");
    }

    public FormItem getDefaultProperties() {
        return (FormItem) getAttributeAsObject("defaultProperties");
    }
}
