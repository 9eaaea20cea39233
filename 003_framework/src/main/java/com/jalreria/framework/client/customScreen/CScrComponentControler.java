package com.jalreria.framework.client.customScreen;

import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.RightMouseDownEvent;
import com.smartgwt.client.widgets.events.RightMouseDownHandler;
import com.smartgwt.client.widgets.menu.Menu;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.menu.MenuItemSeparator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * add dynamic context menu on right click and adapt drag & drop behaviours depending on enum values.
 */

public enum CScrComponentControler implements RightMouseDownHandler {

    /**
     * many possibilities.
     */
    DEFAULT(CScrComponentControler.DROP_REJECT_ONLY, CScrListView.class),
    /**
     * dynamic. widget, list, field container.
     */
    LIST(CScrListView.class, CScrComponentControler.DROP_ACCEPT_ONLY, CScrListView.class);

    /**
     * behavior for accept/reject drop. this mode's drop is allowed only for specified classes.
     */
    private static final int DROP_ACCEPT_ONLY = 0;

    /**
     * behavior for reject drop. this mode's does not allow drop specified classes.
     */
    private static final int DROP_REJECT_ONLY = 1;

    /**
     * name to use dynamic context menu of parent container.
     */
    private final Class<?> contextMenuClass;

    /**
     * identify accept only mode or reject only mode.
     * 
     * @see CScrComponentControler#DROP_ACCEPT_ONLY
     * @see CScrComponentControler#DROP_REJECT_ONLY
     */
    private final int dropRegulatorType;

    /**
     * classes to match with re actions.
     */
    private final Set<Class<?>> dropAcceptedClasses;

    /**
     * constructor with drop only for specified classes.
     * 
     * @param accepted
     *            class accepted
     */
    CScrComponentControler(int dropRegulatorType, Class<?>... accepted) {
        this(null, dropRegulatorType, accepted);
    }

    /**
     * constructor with drop only for specified classes.
     * 
     * @param contextMenuClass
     *            name to use dynamic context menu of parent container.
     * @param accepted
     *            class accepted
     */
    CScrComponentControler(Class<?> contextMenuClass, int dropRegulatorType, Class<?>... accepted) {
        this.contextMenuClass = contextMenuClass;
        this.dropRegulatorType = dropRegulatorType;
        this.dropAcceptedClasses = new HashSet<Class<?>>(Arrays.asList(accepted));
    }

    /**
     * In accept mode only the exact listed classes are allowed; in reject mode everything except
     * them. The check uses getClass equality, so subclasses do not match.
     */
    public boolean isDropAccepted(Object draggedComponent) {
        if (dropRegulatorType == DROP_ACCEPT_ONLY) {
            return dropAcceptedClasses.contains(draggedComponent.getClass());
        } else {
            return !dropAcceptedClasses.contains(draggedComponent.getClass());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.smartgwt.client.widgets.events.RightMouseDownHandler#onRightMouseDown(com.smartgwt.client.widgets.events.
     * RightMouseDownEvent)
     */
    public void onRightMouseDown(RightMouseDownEvent event) {
        // In view mode no menu is built, and any menu the component already has is left unchanged.
        if (CScrDesignBuilder.INSTANCE.isModeView()) {
            return;
        }
        if (!(event.getSource() instanceof ICScrHasContextMenu)) {
            return;
        }
        if (!(event.getSource() instanceof Canvas)) {
            return;
        }

        Canvas source = (Canvas) event.getSource();
        // The old menu is destroyed only after the new one is set, so the component never points
        // to a destroyed menu.
        Menu oldContextMenu = source.getContextMenu();
        source.setContextMenu(buildDynamicMenu(source.getParentCanvas(), source.getClass(), (ICScrHasContextMenu) source));
        if (oldContextMenu != null) {
            oldContextMenu.destroy();
        }
    }

    /**
     * create context menu for element.
     * 
     * @param parentCanvas
     *            parent object. to provide context menu and check if new context menu is allowed
     * @param controllerClass
     *            controller class name to met rules. if class name is not same as expected, method return null.
     * @param element
     *            element to support menu
     * @return context menu with only element options. null if does not filled rules
     */
    public Menu buildDynamicMenu(Canvas parentCanvas, Class<?> controllerClass, ICScrHasContextMenu element) {
        // Components shown in the tools view get no context menu.
        if (parentCanvas instanceof CxfToolsView) {
            return null;
        }
        // In LIST mode only sources of exactly the list view class get a menu; every other class
        // returns null.
        if ((contextMenuClass != null) && !controllerClass.equals(contextMenuClass)) {
            return null;
        }
        Menu contextMenu = null;

        // In DEFAULT mode the menu is built recursively from the nearest ancestor's menu, so a
        // field's menu also holds its row and form items.
        if (contextMenuClass == null) {
            // look up the nearest ancestor that provides its own context menu
            Canvas parentElement = ((Canvas) element).getParentCanvas();
            while ((parentElement != null) && !(parentElement instanceof ICScrHasContextMenu)) {
                parentElement = parentElement instanceof Canvas ? parentElement.getParentCanvas() : null;
            }
            if (parentElement instanceof ICScrHasContextMenu) {
                contextMenu = buildDynamicMenu(parentElement.getParentCanvas(), parentElement.getClass(),
                    (ICScrHasContextMenu) parentElement);
            }
            if ((element.getContextMenuOptions() != null) && !element.getContextMenuOptions().isEmpty() && (contextMenu != null)
                    && (contextMenu.getItems() != null) && (contextMenu.getItems().length > 0)) {
                // The separator is added at the top and the element's own items are then inserted
                // above it, so they are split from the ancestor items.
                contextMenu.addItem(new MenuItemSeparator(), 0);
            }
        }
        // The options list is fetched again on each pass. Inserting at index i keeps the element's
        // items in order, ahead of the inherited ones.
        for (int i = 0; (element.getContextMenuOptions() != null) && (i < element.getContextMenuOptions().size()); i++) {
            if (contextMenu == null) {
                contextMenu = new Menu();
            }
            contextMenu.addItem(element.getContextMenuOptions().get(i), i);
        }
        return contextMenu;
    }
}
