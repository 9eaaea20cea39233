/*
 * Builds a context menu for a grid or button in which each item carries an identifier under the
 * attribute named by CX_MENU_ID. Items added through the instance methods register the menu itself
 * as their click handler, so a click reaches onClick, which reads that identifier and the item
 * title and passes them to the callback. Titles are either given directly or looked up as
 * translation keys, and choice menus expand a translated value map into one item per entry. The
 * removal helpers pick items by identifier prefix, take all of them, or take a trailing separator.
 */
package com.jalreria.framework.client.menus;

import com.jalreria.framework.client.CxfLookConstants;
import com.jalreria.framework.client.traduct.CxfTraductClient;
import com.smartgwt.client.widgets.menu.Menu;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.menu.MenuItemIfFunction;
import com.smartgwt.client.widgets.menu.MenuItemSeparator;
import com.smartgwt.client.widgets.menu.events.ClickHandler;
import com.smartgwt.client.widgets.menu.events.MenuItemClickEvent;

import java.util.LinkedHashMap;

/**
 * Menu contextuel d'un grid ou d'un bouton. Celui-ci appel une
 * {@link IContextMenuCallback} pour connaitre l'action demandée.
 * 
 */
public class CXContextMenu extends Menu implements ClickHandler {

	/**
	 * Attribute name under which each item's identifier is stored; onClick and removeItemsByPrefix
	 * read it back.
	 */
	public static final String CX_MENU_ID = "cxMenuID";
	/**
	 * Set once by the constructor; onClick dereferences it on every click without a null check, so
	 * it must be non-null for clicks to work.
	 */
	IContextMenuCallback menuCallback;

	/**
	 * Constructeur de base
	 * 
	 * @param menuCallback le callback associé aux menus pour la sélection et
	 *                          l'accès aux opérations possibles.
	 */
	public CXContextMenu(IContextMenuCallback menuCallback) {
		super();
		this.menuCallback = menuCallback;
		setWidth(150);

		// Menu icons are square and use the toolbar button height, the same size applied per item
		// in the full addMenuItem overload.
		setIconWidth(CxfLookConstants.TOOLBAR_BUTTON_HEIGHT);
		setIconHeight(CxfLookConstants.TOOLBAR_BUTTON_HEIGHT);
	}

	public MenuItem addMenuItem(String titleKey) {
		// The key serves both as the item identifier and as the translation key for its title.
		return addMenuItem(titleKey, CxfTraductClient.getString(titleKey), null);
	}

	public void addChoiceMenus(String choiceKey) {

		// Each key of the translated map becomes an item identifier and its value the title; the
		// LinkedHashMap keeps insertion order, so menu order follows the map.
		LinkedHashMap<String, String> valueMap = CxfTraductClient.getValueMap(choiceKey);
		for (String menuID : valueMap.keySet()) {
			addMenuItem(-1, menuID, valueMap.get(menuID), null);
		}
	}

	public void addChoiceMenus(String prefixID, String choiceKey) {

		LinkedHashMap<String, String> valueMap = CxfTraductClient.getValueMap(choiceKey);
		for (String menuID : valueMap.keySet()) {
			// With prefix "sort." and key "1" the identifier is "sort.1", so
			// removeItemsByPrefix("sort.") can later drop the whole group.
			addMenuItem(-1, prefixID + menuID, valueMap.get(menuID), null);
		}
	}

	public MenuItem addChoiceMenu(int choiceValue, String choiceKey) {
		// The int is turned into the identifier text, so choice 3 gives the identifier "3" and its
		// translated value as the title.
		return addMenuItem(-1, choiceValue + "", CxfTraductClient.getValueMapValue(choiceValue, choiceKey), null);
	}

	/**
	 * Ajoute un menu avec un id menuID.
	 * 
	 * @param menuID menu identifiant
	 * 
	 * @param title  menu title
	 */
	public MenuItem addMenuItem(String menuID, String title) {
		return addMenuItem(-1, menuID, title, null);
	}

	public MenuItem addGotoObjectMenuItem(String title, String objectName, String pkAttribute) {
		// With a null title the text is the translated "all.goto" followed by the translated
		// object name; otherwise the given title and " - " come first.
		StringBuilder sbTitle = new StringBuilder();
		if (title != null) {
			sbTitle.append(title).append(" - ");
		}
		sbTitle.append(CxfTraductClient.getString("all.goto")).append(" ");
		sbTitle.append(CxfTraductClient.getString(objectName));
		MenuItem result = addMenuItem("goto." + objectName, sbTitle.toString());
		// Stores the primary key attribute name on the item, which the callback receives through
		// the item passed by onClick.
		result.setAttribute("menuPKAttr", pkAttribute);
		return result;
	}

	public MenuItem addViewObjectMenuItem(String title, String objectName, String pkAttribute) {
		StringBuilder sbTitle = new StringBuilder();
		if (title != null) {
			sbTitle.append(title).append(" - ");
		}
		sbTitle.append(CxfTraductClient.getString("all.view")).append(" ");
		sbTitle.append(CxfTraductClient.getString(objectName));
		// Same title layout as the goto item, but with the "view." identifier prefix and the
		// "all.view" label.
		MenuItem result = addMenuItem("view." + objectName, sbTitle.toString());
		result.setAttribute("menuPKAttr", pkAttribute);
		return result;
	}

	/**
	 * Ajoute un menu avec un id menuID.
	 * 
	 * @param menuID menu identifiant
	 * @param title  menu title
	 * @param icon   menu icon
	 */
	public MenuItem addMenuItem(String menuID, String title, String icon) {
		return addMenuItem(-1, menuID, title, icon);
	}

	/**
	 * Ajoute un menu avec un id menuID à la position pos
	 * 
	 * @param pos    menu position
	 * 
	 * @param menuID menu identifiant
	 * 
	 * @param title  menu title
	 */
	public MenuItem addMenuItem(int pos, String menuID, String title, String icon) {
		return addMenuItem(pos, menuID, title, icon, null);
	}

	public MenuItem addMenuItem(int pos, String menuID, String title, String icon, MenuItemIfFunction checkIf) {
		MenuItem menuItem = new MenuItem(title);
		menuItem.setAttribute(CX_MENU_ID, menuID);
		if (icon != null) {
			menuItem.setIcon(icon);
			menuItem.setIconWidth(CxfLookConstants.TOOLBAR_BUTTON_HEIGHT);
			menuItem.setIconHeight(CxfLookConstants.TOOLBAR_BUTTON_HEIGHT);
		}
		if (checkIf != null) {
			menuItem.setCheckIfCondition(checkIf);
		}
		// Registering this menu is what routes the item's clicks to onClick and then to the
		// callback.
		menuItem.addClickHandler(this);

		// -1 is the append value used by every shorter overload; any other value inserts at that
		// index.
		if (pos == -1) {
			addItem(menuItem);
		} else {
			addItem(menuItem, pos);
		}
		return menuItem;

	}

	public void addSeparator() {
		addItem(new MenuItemSeparator());
	}

	public MenuItem addSubMenu(String subMenuTitleKey, CXContextMenu subMenu) {
		return addSubMenu(subMenuTitleKey, CxfTraductClient.getString(subMenuTitleKey), subMenu, null);
	}

	public MenuItem addSubMenu(String menuId, String menuTitle, CXContextMenu subMenu) {
		return addSubMenu(menuId, menuTitle, subMenu, null);
	}

	public MenuItem addSubMenu(String menuId, String menuTitle, CXContextMenu subMenu, Integer index) {
		// No click handler is added here, so clicks on entries of the submenu go to the submenu's
		// own callback.
		MenuItem subMenuItem = new MenuItem(menuTitle);
		subMenuItem.setAttribute(CX_MENU_ID, menuId);
		subMenuItem.setSubmenu(subMenu);
		if (index != null) {
			addItem(subMenuItem, index);
		} else {
			addItem(subMenuItem);

		}
		return subMenuItem;
	}

	@Override
	public void onClick(MenuItemClickEvent event) {
		String menuID = event.getItem().getAttribute(CX_MENU_ID);
		String menuTitle = event.getItem().getTitle();

		// The disabled state is checked at each click, so the callback can switch it without
		// rebuilding the menu.
		if (!menuCallback.isMenuDisabled()) {
			menuCallback.doContextMenuSelected(menuID, menuTitle, event.getItem());
		}

	}

	public void removeItemsByPrefix(String prefixMenuID) {
		MenuItem[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			// Checking the raw attribute first skips items without an identifier, such as
			// separators, before the string prefix test.
			if (items[i].getAttribute(CX_MENU_ID) != null
					&& items[i].getAttributeAsString(CX_MENU_ID).startsWith(prefixMenuID)) {
				removeItem(items[i]);
			}
		}

	}

	public void removeAllItems() {
		MenuItem[] items = getItems();
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			removeItem(items[i]);
		}

	}

	public void removeLastSeparator() {
		MenuItem[] items = getItems();
		if (items == null || items.length == 0) {
			return;
		}
		// Only the last item is checked, so if two separators end the menu, one of them remains.
		if (items[items.length - 1] instanceof MenuItemSeparator) {
			removeItem(items[items.length - 1]);
		}

	}

	/**
	 * Retourne le callback assigné.
	 */
	public IContextMenuCallback getMenuCallback() {
		return menuCallback;
	}

	public static MenuItem createMenuItem(String titleKey) {
		return createMenuItem(titleKey, CxfTraductClient.getString(titleKey), null);
	}

	public static MenuItem createMenuItem(String menuID, String title) {
		return createMenuItem(menuID, title, null);
	}

	/**
	 * Unlike addMenuItem, this leaves icon size unset, adds no click handler and attaches the item
	 * to no menu.
	 */
	public static MenuItem createMenuItem(String menuID, String title, String icon) {
		MenuItem menuItem = new MenuItem(title);
		menuItem.setAttribute(CX_MENU_ID, menuID);
		if (icon != null) {
			menuItem.setIcon(icon);
		}
		return menuItem;
	}

}
