/*
 * ToolStripButton sized to the toolbar's button constant, with no separate disabled icon; its
 * tooltip and title text are looked up by translation key through CxfTraductClient.
 */
package com.jalreria.framework.client.toolbars;

import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

public class CXToolbarButton extends ToolStripButton {


    public CXToolbarButton() {
        super();

        // Disabled buttons keep their normal icon instead of switching to a disabled variant.
        setShowDisabledIcon(false);
        setIconSize(CxfLookConstants.TOOLBAR_BUTTON_HEIGHT);
    }

    public CXToolbarButton(String iconURL) {
        this();
        if (iconURL != null) {
            setIcon(iconURL);
        }
    }

    public CXToolbarButton(String iconURL, String tooltipKey) {
        this();
        if (iconURL != null) {
            setIcon(iconURL);
        }
        setTooltip(CxfTraductClient.getString(tooltipKey));
    }

    /**
     * Returns this so the call can be chained, as in new CXToolbarButton(icon).setTitleKey(key).
     */
    public CXToolbarButton setTitleKey(String titleKey) {
        setTitle(CxfTraductClient.getString(titleKey));
        return this;
    }


}
