package com.jalreria.framework.client.widgets;

import com.jalreria.framework.client.CxfClientUtils;
import com.jalreria.framework.client.menus.CxfMenuRecord;
import com.jalreria.framework.client.toolbars.CXToolbar;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.BackgroundRepeat;
import com.smartgwt.client.widgets.menu.Menu;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.menu.MenuItemSeparator;
import com.smartgwt.client.widgets.menu.events.ClickHandler;
import com.smartgwt.client.widgets.toolbar.ToolStripMenuButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Barre des menus principaux : un bouton par menu, chaque bouton ouvrant le menu de ses
 * sous-menus. Les items portent leur action et son parametre ("menuAction", "menuParam") que lit
 * CXMenuClickHandler.
 */
public class MenusTile extends CXToolbar {

    private static final int MENUS_BAR_HEIGHT = 27;

    /**
     * Items de menu crees, pour les activer selon les droits
     */
    private List<MenuItem> allMenuItems = new ArrayList<MenuItem>();

    public MenusTile() {
        super();
        setStyleName("cx-menus");
        setHeight(MENUS_BAR_HEIGHT);

        // Build only after login: the connected user is read here without a null check.
        if (CxfClientUtils.isValeurNonVide(CxfClientUtils.getConnectedUser().getBgColorMENUS())) {
            setBackgroundColor(CxfClientUtils.getConnectedUser().getBgColorMENUS());
            setBackgroundImage("dummy.png");
            setBackgroundRepeat(BackgroundRepeat.NO_REPEAT);
        }
    }

    /**
     * Arbre de records d'un menu et de tous ses sous-menus ; un menu ayant des sous-menus est un
     * dossier.
     */
    public static CxfMenuRecord toMenuRecord(XMLMenuDesc menuDesc) {
        CxfMenuRecord result = new CxfMenuRecord(menuDesc);
        // Null and empty sub-menu lists both give a leaf.
        if (menuDesc.getSousMenus() != null && !menuDesc.getSousMenus().isEmpty()) {
            result.setChildren(toMenuRecords(menuDesc.getSousMenus()));
            result.setIsFolder(true);
        } else {
            result.setIsFolder(false);
        }
        return result;
    }

    public static CxfMenuRecord[] toMenuRecords(Collection<XMLMenuDesc> menus) {
        List<CxfMenuRecord> result = new ArrayList<CxfMenuRecord>();
        for (XMLMenuDesc menuDesc : menus) {
            result.add(toMenuRecord(menuDesc));
        }
        return result.toArray(new CxfMenuRecord[result.size()]);
    }

    /**
     * Cree un bouton par menu principal
     * 
     * @param menus
     *            menus principaux
     * @param clickHandler
     *            gestionnaire du click des items
     */
    public void setMenu(CxfMenuRecord[] menus, ClickHandler clickHandler) {
        // Each call adds buttons, and items to allMenuItems, without removing earlier ones, so
        // call it once.
        for (CxfMenuRecord menuRecord : menus) {
            ToolStripMenuButton menuButton = new ToolStripMenuButton(menuRecord.getTitle(),
                    toMenu(menuRecord, clickHandler));
            addMenuButton(menuButton);
        }
    }

    private Menu toMenu(CxfMenuRecord menuRecord, ClickHandler clickHandler) {
        Menu menu = new Menu();
        List<MenuItem> items = new ArrayList<MenuItem>();
        Record[] children = menuRecord.getChildren();
        if (children != null) {
            for (Record child : children) {
                // Children must be CxfMenuRecord, as toMenuRecord builds them; any other Record
                // type throws ClassCastException.
                CxfMenuRecord childRecord = (CxfMenuRecord) child;
                // Separators are not put in allMenuItems, so enableMenus never touches them.
                if (childRecord.isMenuSeparator()) {
                    items.add(new MenuItemSeparator());
                    continue;
                }
                MenuItem item = new MenuItem(childRecord.getTitle(), childRecord.getIcon());
                // menuID is the key that enableMenus looks up in the rights map.
                item.setAttribute("menuID", childRecord.getName());
                item.setAttribute("menuAction", childRecord.getActionID());
                item.setAttribute("menuParam", childRecord.getParam());
                // Only leaves get the click handler. Folder items open their submenu, whose items
                // are also added to allMenuItems.
                if (childRecord.hasChildren()) {
                    item.setSubmenu(toMenu(childRecord, clickHandler));
                } else {
                    item.addClickHandler(clickHandler);
                }
                allMenuItems.add(item);
                items.add(item);
            }
        }
        menu.setItems(items.toArray(new MenuItem[items.size()]));
        return menu;
    }

    /**
     * Active les items dont l'identifiant a le droit "1" et desactive les autres
     */
    public void enableMenus(Map<String, String> rights) {
        for (MenuItem item : allMenuItems) {
            // An item absent from rights, or with any value other than "1", is disabled. Folder
            // items follow the same rule.
            item.setEnabled("1".equals(rights.get(item.getAttributeAsString("menuID"))));
        }
    }
}
