/*
 * Shows a section reduced to a thin strip: its toolbar is dark gray and 3 pixels high, and right
 * mouse downs go to the LIST controller. The context menu has no items and menu clicks are
 * ignored.
 */
package com.jalreria.framework.client.customScreen;

import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.menu.events.MenuItemClickEvent;

import java.util.ArrayList;
import java.util.List;

public class CScrLinkedToolbarSectionView extends CScrSectionView {

    @Deprecated
    CScrLinkedToolbarSectionView(CScrLinkedToolbarSectionInfo listsSectionInfo) {
        super(listsSectionInfo);

        toolbar.setBackgroundColor("darkgray");
        toolbar.setHeight(3);
        addRightMouseDownHandler(getComponentControler());
    }

    @Override
    public List<MenuItem> getContextMenuOptions() {
        if (menuItems == null) {
            menuItems = new ArrayList<MenuItem>();
        }
        return menuItems;
    }

    @Override
    public CScrComponentControler getComponentControler() {
        return CScrComponentControler.LIST;
    }

    @Override
    public void onClick(MenuItemClickEvent event) {
    }

    @Override
    public void destroy() {
        // The context menu is destroyed on its own before the section itself.
        if (getContextMenu() != null) {
            getContextMenu().destroy();
        }
        super.destroy();
    }

}
