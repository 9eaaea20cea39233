/*
 * Builds the form of the list properties window: a required list type chosen from radio buttons,
 * and a flag to show the list in a popup.
 */
package com.jalreria.framework.client.customScreen;

import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXRadioGroupItem;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.windows.WinSelectProperties;

import java.util.Map;

/**
 * Window for custom screen's list properties.
 */
public class WinPropertiesList extends WinSelectProperties{
    /**
     * Unlike the other property windows, the mode comes from the caller instead of being fixed at
     * 0.
     */
    public WinPropertiesList(String title, Integer mode, Map<String, Object> initialValues, IMapCallback callback) {
        super(title, mode, initialValues, callback,400, 150);
    }

    @Override
    protected void doInitForm() {
        theForm.setWidth(300);
        theForm.setNumCols(2);

        theForm.setFields(new CXRadioGroupItem("type", CxfTraductClient.getString("cxsCustomScreen.listType")),
                new CXCheckboxItem("showInPopup", CxfTraductClient.getString("cxsCustomScreen.listShowInPopup")));

        theForm.getItem("type").setRequired(true);
        // The radio choices come from the translated value map stored under the same key as the
        // title.
        theForm.getItem("type").setValueMap(CxfTraductClient.getValueMap("cxsCustomScreen.listType"));
    }
}
