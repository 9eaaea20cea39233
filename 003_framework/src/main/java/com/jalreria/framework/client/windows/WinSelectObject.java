/*
 * Window that shows any GWT widget sized to fill it. It hands both the decision to select and the
 * action taken on selecting to an IWinSelect callback.
 */
package com.jalreria.framework.client.windows;

import com.google.gwt.user.client.ui.Widget;
import com.smartgwt.client.widgets.events.ClickHandler;

/**
 * Select an object in a window
 */
public class WinSelectObject extends WinSelect implements ClickHandler {

    private IWinSelect callback;

    public WinSelectObject(Widget objectToShow, String titre, int width, int height, IWinSelect callback) {
        super(null, width, height);

        this.callback = callback;

        setPadding(10);
        setWidth(width);
        setHeight(height);

        if (titre != null) {
            setTitle(titre);
        }

        if (objectToShow != null) {
            objectToShow.setHeight("100%");
            objectToShow.setWidth("100%");
            addItem(objectToShow);
        }
    }

    @Override
    protected boolean canSelect() {
        // The callback is required, because both canSelect and doSelect call it without a null
        // check.
        return callback.canSelect();
    }

    @Override
    protected void doSelect() {
        callback.execute();
        super.doSelect();
    }
}
