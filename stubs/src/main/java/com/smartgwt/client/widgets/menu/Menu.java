// Stand-in for the SmartGWT class Menu.
package com.smartgwt.client.widgets.menu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.smartgwt.client.widgets.Canvas;

public class Menu extends Canvas {
    private final List<MenuItem> items = new ArrayList<>();

    public void addItem(MenuItem item) {
        items.add(item);
    }

    public void addItem(MenuItem item, int index) {
        items.add(Math.min(index, items.size()), item);
    }

    public void removeItem(MenuItem item) {
        items.remove(item);
    }

    public void setItems(MenuItem... items) {
        this.items.clear();
        this.items.addAll(Arrays.asList(items));
    }

    public MenuItem[] getItems() {
        return items.toArray(new MenuItem[0]);
    }

    /**
     * Does nothing here, unlike SmartGWT, where the menu is shown as a context menu.
     */
    public void showContextMenu() {
        // nothing is drawn
    }

    public void invalidateCache() {
        // nothing is cached
    }

    public void setIconHeight(int value) {
        set("iconHeight", value);
    }

    public void setIconWidth(int value) {
        set("iconWidth", value);
    }
}
