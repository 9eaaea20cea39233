package com.jalreria.framework.client.customScreen;

import com.smartgwt.client.widgets.menu.MenuItem;

import java.util.List;

/**
 * Interface to allow a component to have a context menu
 */
public interface ICScrHasContextMenu {

    /**
     * Menu entries shown when the component is right-clicked.
     */
    public List<MenuItem> getContextMenuOptions();

    /**
     * Controller the menu actions act on.
     */
    public CScrComponentControler getComponentControler();
}
