/*
 * Builds the form of the window that edits a dynamic form field: its title, how many columns and
 * rows it spans, its width and whether it is disabled. The colspan choices depend on the maxCols
 * entry of the initial values, which the caller must supply.
 */
package com.jalreria.framework.client.customScreen;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXComboBoxItem;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.windows.WinSelectProperties;

import java.util.Map;

/**
 * Window used to edit dynamic form fields properties.
 */
public class WinPropertiesDynamicFormField extends WinSelectProperties {

    public WinPropertiesDynamicFormField(String title, Map<String, Object> initialValues, IMapCallback callback) {
        super(title, 0, initialValues, callback, 300, 200);
    }

    @Override
    protected void doInitForm() {
        theForm.setWidth(250);
        theForm.setColWidths("*", "*", "*", "*");
        theForm.setNumCols(4);
        // maxCols must be present and an Integer, or the unboxing fails. With maxCols 3, colspan
        // offers 1 to 3, while rowSpan always offers 1 to 10.
        int maxColspanAvailable = (Integer) initialValues.get("maxCols");
        theForm.setFields(new CXTextItem("title", CxfTraductClient.getString("all.titre"), "3"),
                new CXComboBoxItem("colspan", CxfTraductClient.getString("all.cols")).cxSetValueMap(CxfClientUtils.getColsValueMap(1, maxColspanAvailable)),
                new CXSelectItem("rowSpan", CxfTraductClient.getString("all.rows")).cxSetValueMap(CxfClientUtils.getColsValueMap(1, 10)),
                new CXTextItem("width", CxfTraductClient.getString("all.width")),
                new CXCheckboxItem("disabled", CxfTraductClient.getString("all.disabled")));

        // maxCols only sizes the colspan list, so it is taken out of the initial values once the
        // fields exist.
        initialValues.remove("maxCols");

    }

}
