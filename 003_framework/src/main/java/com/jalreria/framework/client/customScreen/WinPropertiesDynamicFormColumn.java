/*
 * Builds the form of the column formatting window, laid out with two columns. It holds a width, a
 * height, a mode picked from the translated "all.mode" choices, a column count, free-text column
 * widths and an autoFocus flag. The window, its initial values and its callback come from
 * WinSelectProperties.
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
 * Window used to edit column formatting properties.
 */
public class WinPropertiesDynamicFormColumn extends WinSelectProperties {

    public WinPropertiesDynamicFormColumn(String title, Map<String, Object> initialValues, IMapCallback callback) {
        super(title, 0, initialValues, callback, 400, 200);
    }

    @Override
    protected void doInitForm() {
        theForm.setWidth(200);
        theForm.setNumCols(2);
        // The column count offers only the choices 1 to 5 from getColsValueMap(1, 5), while the
        // column widths stay unchecked text.
        theForm.setFields(new CXTextItem("width", CxfTraductClient.getString("all.width")),
                new CXTextItem("height", CxfTraductClient.getString("all.height")),
                new CXSelectItem("mode", CxfTraductClient.getString("all.mode")).cxSetValueMapKey("all.mode"),
                new CXComboBoxItem("cols", CxfTraductClient.getString("all.cols")).cxSetValueMap(CxfClientUtils
                        .getColsValueMap(1, 5)),
                new CXTextItem("colw", CxfTraductClient.getString("all.colWidths")),
                new CXCheckboxItem("autoFocus", CxfTraductClient.getString("cxsCustomScreen.section.autoFocus")));
    }
}
