/*
 * Design view for a blank info: a label showing the translated empty text on the components
 * background, with the base view's delete menu and drag behaviour.
 */
package com.jalreria.framework.client.customScreen;

import com.jalreria.framework.client.traduct.CxfTraductClient;

public class CScrBlankView extends CScrBaseComponentView {

    /**
     * constructor.
     * 
     * @param blankInfo
     *            field infos
     */
    @Deprecated
    CScrBlankView(CScrBlankInfo blankInfo) {
        super(blankInfo);
        setContents(CxfTraductClient.getString("all.vide"));
        setBackgroundColor(CScrConstants.BG_COLOR_COMPONENTS);
    }
}
