/*
 * Shows one screen component in the designer as a label that wraps a component info. In design
 * mode the label can be dragged and can take drops. A right click goes to the controller returned
 * by getComponentControler, which builds the context menu from getContextMenuOptions. The delete
 * item asks for confirmation and then has the enclosing row view remove this view. Subclasses
 * extend the menu list and onClick, and can override updateContent and copyToComponentInfo.
 */
package com.jalreria.framework.client.customScreen;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.menu.events.ClickHandler;
import com.smartgwt.client.widgets.menu.events.MenuItemClickEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class CScrBaseComponentView extends Label implements ICScrHasContextMenu, ClickHandler {

    /**
     * associated component info.
     */
    private CScrBaseComponentInfo componentInfo = null;

    /**
     * caching hash value.
     */
    private String hash = null;

    /**
     * menu items.
     */
    private List<MenuItem> menuItems = null;

    /**
     * menuitem to start delete action.
     */
    protected MenuItem deleteMenuItem;

    /**
     * constructor.
     * 
     * @param componentInfo
     *            componentInfo to wrap.
     */
    CScrBaseComponentView(CScrBaseComponentInfo componentInfo) {
        super();
        this.componentInfo = componentInfo;
        setHeight(24);
        setPadding(5);
        // The mode is read once, here in the constructor, so switching the builder's mode later
        // leaves existing views draggable or fixed as they were built.
        setCanDrop(!CScrDesignBuilder.INSTANCE.isModeView());
        setCanDragReposition(!CScrDesignBuilder.INSTANCE.isModeView());
        setCanDrag(!CScrDesignBuilder.INSTANCE.isModeView());
        setBorder(CScrConstants.BORDER_DOTTED);
        // The handler is registered once at construction, so a subclass override of
        // getComponentControler must not depend on its own fields, which are not yet initialised.
        addRightMouseDownHandler(getComponentControler());
    }

    /**
     * return associated component info.
     * 
     * @return component info
     */
    CScrBaseComponentInfo getComponentInfo() {
        return componentInfo;
    }

    /**
     * return hash value code.
     * 
     * @return hash value
     */
    String getCode() {
        // The code is computed once and cached, so a title change after the first call does not
        // change it.
        if (hash == null) {
            if (getComponentInfo() instanceof CScrBlankInfo) {
                // The first matching instanceof check picks a digit that is prefixed to the label
                // title; a blank info titled "A" gives "1A". If no type matches, the value stays
                // null and is recomputed on the next call.
                hash = String.valueOf(1) + getTitle();
            } else if (getComponentInfo() instanceof CScrHTMLCanvasInfo) {
                hash = String.valueOf(2) + getTitle();
            } else if (getComponentInfo() instanceof CScrURLButtonInfo) {
                hash = String.valueOf(3) + getTitle();
            } else if (getComponentInfo() instanceof CScrWidgetInfo) {
                hash = String.valueOf(4) + getTitle();
            } else if (getComponentInfo() instanceof CScrFieldInfo) {
                hash = String.valueOf(5) + getTitle();
            } else if (getComponentInfo() instanceof CScrListInfo) {
                hash = String.valueOf(6) + getTitle();
            }
        }
        return hash;
    }

    /**
     * (non-Javadoc).
     * 
     * @see com.jalreria.framework.client.customScreen.ICScrHasContextMenu#getContextMenuOptions()
     */
    @Override
    public List<MenuItem> getContextMenuOptions() {
        // The list is built lazily and the same list is returned on every call, so subclasses can
        // append their own items to it once.
        if (menuItems == null) {
            menuItems = new ArrayList<MenuItem>();
            deleteMenuItem = new MenuItem(CxfTraductClient.getString("cxsCustomScreen.componentDelete"));
            // The outer instance is registered as the handler, so a subclass override of onClick
            // receives every click on this item.
            deleteMenuItem.addClickHandler(CScrBaseComponentView.this);
            menuItems.add(deleteMenuItem);
        }
        return menuItems;
    }

    /**
     * (non-Javadoc).
     * 
     * @see com.smartgwt.client.widgets.menu.events.ClickHandler#onClick(com.smartgwt.client.widgets.menu.events.MenuItemClickEvent)
     */
    public void onClick(final MenuItemClickEvent event) {
        // Clicks are matched by identity against the delete item; any other item is ignored here.
        if (event.getSource() == deleteMenuItem) {
            CxfClientUtils.confirm(CxfTraductClient.getString("cxsCustomScreen.confirmComponentDelete"),
                new BooleanCallback() {
                    /**
                     * (non-Javadoc).
                     * 
                     * @see com.smartgwt.client.util.BooleanCallback#execute(java.lang.Boolean)
                     */
                    @Override
                    public void execute(Boolean value) {
                        // Boolean.TRUE.equals treats a null answer the same as a refusal, so
                        // nothing is deleted.
                        if (Boolean.TRUE.equals(value)) {
                            // The row view is looked up when the user confirms, not when the menu
                            // was clicked.
                            CScrBaseComponentView.this.getRowView().cxDeleteComponent(CScrBaseComponentView.this);
                        }
                    }
                });
        }
    }

    @Override
    public CScrComponentControler getComponentControler() {
        return CScrComponentControler.DEFAULT;
    }

    /**
     * return parent row view.
     * 
     * @return row view
     */
    protected CScrRowView getRowView() {
        Canvas result = this;
        // The walk starts at this view and climbs parent canvases until it finds a row view.
        while ((result != null) && !(result instanceof CScrRowView)) {
            result = result.getParentCanvas();
        }
        if (result == null) {
            // Calling this before the view has been added under a row view ends here with an
            // exception.
            throw new NullPointerException();
        }
        return (CScrRowView) result;
    }

    /**
     * (non-Javadoc).
     * 
     * @see com.smartgwt.client.widgets.BaseWidget#destroy()
     */
    @Override
    public void destroy() {
        // The controller swaps in a new context menu on each right click, and the menu is not a
        // child canvas, so the current one is destroyed here.
        if (getContextMenu() != null) {
            getContextMenu().destroy();
        }
        super.destroy();
    }

    /**
     * update this content (widget, field...).
     */
    protected void updateContent() {
        // implements if needed
    }

    /**
     * copy basic info to other component info.
     * 
     * @param toolboxComponentInfo
     *            component info to update from this
     */
    protected void copyToComponentInfo(CScrBaseComponentInfo toolboxComponentInfo) {
        // Only title, group and visual component are copied; subclasses copy their extra settings
        // after calling this.
        toolboxComponentInfo.setTitle(componentInfo.getTitle());
        toolboxComponentInfo.setGroupe(componentInfo.getGroupe());
        toolboxComponentInfo.setVisualComposant(componentInfo.getVisualComposant());
    }
}
