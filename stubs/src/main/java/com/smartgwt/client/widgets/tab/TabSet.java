// Stand-in for the SmartGWT class TabSet.
package com.smartgwt.client.widgets.tab;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.shared.HandlerRegistration;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.Side;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.BrowserEvent;
import com.smartgwt.client.widgets.tab.events.TabSelectedEvent;
import com.smartgwt.client.widgets.tab.events.TabSelectedHandler;

public class TabSet extends Canvas {
    private final List<Tab> tabs = new ArrayList<>();
    private int selected;

    /**
     * Ignored here; in SmartGWT the given properties become defaults for TabSets created
     * afterwards.
     */
    public static void setDefaultProperties(TabSet properties) {
        // defaults are not kept: nothing is drawn
    }

    public void addTab(Tab tab) {
        tabs.add(tab);
    }

    public void addTab(Tab tab, int position) {
        tabs.add(Math.min(position, tabs.size()), tab);
    }

    public void removeTab(Tab tab) {
        tabs.remove(tab);
    }

    public void removeTab(int tabIndex) {
        tabs.remove(tabIndex);
    }

    public void removeTabs(int[] tabIndexes) {
        List<Tab> removed = new ArrayList<>();
        for (int i : tabIndexes) {
            removed.add(tabs.get(i));
        }
        tabs.removeAll(removed);
    }

    public Tab[] getTabs() {
        return tabs.toArray(new Tab[0]);
    }

    public Tab getTab(int index) {
        return tabs.get(index);
    }

    public int getNumTabs() {
        return tabs.size();
    }

    public int getTabNumber(String id) {
        for (int i = 0; i < tabs.size(); i++) {
            if (id.equals(tabs.get(i).getID())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only records the index, with no range check and no TabSelectedEvent; SmartGWT selects the
     * tab and fires tabSelected handlers.
     */
    public void selectTab(int index) {
        selected = index;
    }

    public void selectTab(String id) {
        selected = getTabNumber(id);
    }

    public void selectTab(Tab tab) {
        selected = tabs.indexOf(tab);
    }

    public Tab getSelectedTab() {
        return selected >= 0 && selected < tabs.size() ? tabs.get(selected) : null;
    }

    public int getSelectedTabNumber() {
        return selected;
    }

    public void setTabTitle(Tab tab, String title) {
        tab.setTitle(title);
    }

    public void updateTab(Tab tab, Canvas pane) {
        tab.setPane(pane);
    }

    public void setTabBarControls(Object... controls) {
        set("tabBarControls", controls);
    }

    public void setTabBarThickness(int value) {
        set("tabBarThickness", value);
    }

    public int getTabBarThickness() {
        Object v = get("tabBarThickness");
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public void setDestroyPanes(boolean value) {
        set("destroyPanes", value);
    }

    public void setPaneContainerOverflow(Overflow value) {
        set("paneContainerOverflow", value);
    }

    public void setPaneContainerProperties(Canvas value) {
        set("paneContainerProperties", value);
    }

    public void setPaneMargin(int value) {
        set("paneMargin", value);
    }

    public void setShowMoreTab(boolean value) {
        set("showMoreTab", value);
    }

    public void setTabBarPosition(Side value) {
        set("tabBarPosition", value);
    }

    public HandlerRegistration addTabSelectedHandler(TabSelectedHandler handler) {
        return doAddHandler(handler, BrowserEvent.typeOf(TabSelectedEvent.class));
    }
}
