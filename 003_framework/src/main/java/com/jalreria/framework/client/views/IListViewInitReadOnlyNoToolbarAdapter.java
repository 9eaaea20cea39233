package com.jalreria.framework.client.views;

/**
 * allow to see grid with no toolbar options; only list
 */
public class IListViewInitReadOnlyNoToolbarAdapter extends IListViewInitReadOnlyAdapter {
    @Override
    public boolean getListShowMainToolbar() {
        // On top of read-only, the toolbar and ABC status are also hidden, leaving only the grid.
        return false;
    }

    @Override
    public boolean getListShowStatusABC() {
        return false;
    }
}
