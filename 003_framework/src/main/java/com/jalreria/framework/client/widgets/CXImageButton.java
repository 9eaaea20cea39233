package com.jalreria.framework.client.widgets;

import com.jalreria.framework.client.CxfLookConstants;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.events.ClickHandler;

public class CXImageButton extends ImgButton {
    /**
     * Constructor with one required argument - the icon.
     *
     * @param icon
     * A link to the icon source.
     */
    public CXImageButton(String icon) {
        // Square icon button with the rollover and pressed images turned off.
        setSrc(icon);
        setIconSize(CxfLookConstants.ICONS_WIDTH);
        // The size matches the icon so the image is not scaled.
        setSize(CxfLookConstants.ICONS_WIDTH);
        setShowRollOver(false);
        setShowDown(false);

    }

    /**
     * Constructor - icon AND clickHandler.
     *
     * @param icon
     * A link to the icon source.
     *
     * @param aClickHandler
     * The handler that will be called on click.
     */
    public CXImageButton(String icon, ClickHandler aClickHandler) {

        this(icon);
        addClickHandler(aClickHandler);
    }
}
