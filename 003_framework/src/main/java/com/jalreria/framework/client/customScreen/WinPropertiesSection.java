/*
 * Builds the form of the section properties window. It holds a title, a non-resizable flag, a
 * choice of members layout, whether the section starts closed in view or edit mode, and whether it
 * shows only in search or is hidden there.
 */
package com.jalreria.framework.client.customScreen;

import com.jalreria.framework.client.forms.CXCheckboxItem;
import com.jalreria.framework.client.forms.CXSelectItem;
import com.jalreria.framework.client.forms.CXTextItem;
import com.jalreria.framework.client.gwtrpc.IMapCallback;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.jalreria.framework.client.windows.WinSelectProperties;

import java.util.Map;

/**
 * Window used to edit section properties.
 */
public class WinPropertiesSection extends WinSelectProperties {

    public WinPropertiesSection(String title, Map<String, Object> initialValues, IMapCallback callback) {
        super(title, 0, initialValues, callback, 400, 200);
    }

    @Override
    protected void doInitForm() {
        theForm.setWidth(300);
        theForm.setNumCols(2);
        // The layout choice uses the translated value map named like its title key; every other
        // item is a plain text or checkbox entry.
        theForm.setFields(new CXTextItem("title", CxfTraductClient.getString("cxsCustomScreen.title")),
                new CXCheckboxItem("notResizable", CxfTraductClient.getString("cxsCustomScreen.section.notResizable")),
                new CXSelectItem("useVLayout", CxfTraductClient.getString("cxsCustomScreen.section.membersLayout")).cxSetValueMapKey("cxsCustomScreen.section.membersLayout"),
                new CXCheckboxItem("closedInView", CxfTraductClient.getString("cxsCustomScreen.section.closedInView")),
                new CXCheckboxItem("closedInEdit", CxfTraductClient.getString("cxsCustomScreen.section.closedInEdit")),
                new CXCheckboxItem("onlyShowInSearch", CxfTraductClient.getString("cxsCustomScreen.section.onlyShowInSearch")),
                new CXCheckboxItem("hideInSearch", CxfTraductClient.getString("cxsCustomScreen.section.hideInSearch")));
    }
}
