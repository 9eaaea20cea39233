package com.jalreria.framework.client.widgets;

import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.jalreria.framework.client.menus.CxfMenuRecord;
import com.jalreria.framework.shared.menus.XMLMenuDesc;
import com.google.gwt.event.shared.HandlerRegistration;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.types.TreeModelType;
import com.smartgwt.client.widgets.events.RightMouseDownHandler;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;
import com.smartgwt.client.widgets.grid.events.SelectionChangedHandler;
import com.smartgwt.client.widgets.grid.events.SelectionEvent;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.menu.Menu;
import com.smartgwt.client.widgets.tree.Tree;
import com.smartgwt.client.widgets.tree.TreeGrid;
import com.smartgwt.client.widgets.tree.TreeGridField;
import com.smartgwt.client.widgets.tree.TreeNode;
import com.smartgwt.client.widgets.tree.events.FolderDropHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Section de la NavigationTile : l'arbre d'un menu (ses sous-menus, dossiers et actions) affiche
 * dans un TreeGrid. Le noeud root est le menu de la section, il n'est pas affiche.
 */
public class NavigationStackSection extends SectionStackSection {

    /**
     * Arbre des menus de la section, de racine le menu de la section
     */
    private final Tree tree;

    /**
     * Grille affichant l'arbre (seul item de la section)
     */
    private final TreeGrid treeGrid;

    /**
     * @param sectionName
     *            Titre de la section
     * @param rootNode
     *            Noeud root de la navigation
     * @param clickHandler
     *            gestionnaire des clicks sur les records (peut etre null)
     * @param selectionMultiple
     *            selection multiple par cases a cocher (choix des droits d'un role)
     * @param isReadOnly
     *            Lecture seule
     */
    public NavigationStackSection(String sectionName, CxfMenuRecord rootNode, RecordClickHandler clickHandler,
            boolean selectionMultiple, boolean isReadOnly) {
        super(sectionName);

        tree = new Tree();
        tree.setModelType(TreeModelType.CHILDREN);
        // getName() reads this property, and enableRecords and disabledRecords use it as the menu
        // identifier to look up in their maps.
        tree.setNameProperty("name");
        tree.setChildrenProperty("children");
        // The root is typed as CxfMenuRecord here, which is what lets toXMLMenuDesc() cast
        // tree.getRoot() without a check.
        tree.setRoot(rootNode);

        treeGrid = new CXTreeGrid();
        treeGrid.setWidth100();
        treeGrid.setHeight100();
        treeGrid.setShowHeader(false);
        treeGrid.setFields(new TreeGridField("title"));
        // Read-only turns editing off; selection and click handling still work.
        treeGrid.setCanEdit(!isReadOnly);
        if (selectionMultiple) {
            // Ticking a folder ticks its sub-menus; a folder with only some sub-menus ticked shows
            // as partially selected.
            treeGrid.setSelectionType(SelectionStyle.SIMPLE);
            treeGrid.setSelectionAppearance(SelectionAppearance.CHECKBOX);
            treeGrid.setCascadeSelection(true);
            treeGrid.setShowPartialSelection(true);
        } else {
            treeGrid.setSelectionType(SelectionStyle.SINGLE);
        }
        treeGrid.setData(tree);
        if (clickHandler != null) {
            treeGrid.addRecordClickHandler(clickHandler);
        }

        addItem(treeGrid);
    }

    /**
     * Le click droit sur l'arbre (source de l'event : le TreeGrid)
     */
    public HandlerRegistration addRightMouseDownHandler(RightMouseDownHandler handler) {
        return treeGrid.addRightMouseDownHandler(handler);
    }

    /**
     * Menu contextuel de l'entete de la section
     */
    public void addHeaderContextMenu(Menu contextMenu) {
        getSectionHeader().setContextMenu(contextMenu);
    }

    /**
     * Permet de deplacer les menus d'un dossier a l'autre ; le handler peut annuler un depot.
     */
    public void setCanReparentNodes(FolderDropHandler folderDropHandler) {
        // All three are needed for drag-and-drop into another folder. Reorder makes records
        // draggable, accept lets the grid take the drop, and reparent allows a move into a
        // different folder.
        treeGrid.setCanReorderRecords(true);
        treeGrid.setCanAcceptDroppedRecords(true);
        treeGrid.setCanReparentNodes(true);
        treeGrid.addFolderDropHandler(folderDropHandler);
    }

    /**
     * Appele a chaque changement de la selection
     */
    public void setSelectionChangedCallback(final IVoidCallback callback) {
        treeGrid.addSelectionChangedHandler(new SelectionChangedHandler() {
            public void onSelectionChanged(SelectionEvent event) {
                callback.execute();
            }
        });
    }

    public Tree getTree() {
        return tree;
    }

    /**
     * Tous les noeuds de l'arbre, le root excepte
     */
    public TreeNode[] getAllNodes() {
        return tree.getAllNodes();
    }

    public void selectRecord(TreeNode node) {
        treeGrid.selectRecord(node);
    }

    public void deselectAll() {
        treeGrid.deselectAllRecords();
    }

    /**
     * Les records selectionnes, y compris les dossiers dont seule une partie des sous-menus est
     * selectionnee : un dossier donnant acces a un sous-menu autorise fait partie des droits.
     */
    public List<ListGridRecord> getSelection() {
        // Passing false keeps partially selected folders in the result, as the method comment
        // requires.
        ListGridRecord[] selection = treeGrid.getSelectedRecords(false);
        if (selection == null) {
            return new ArrayList<ListGridRecord>();
        }
        // A fresh mutable list is returned, so callers may add or remove records without touching
        // the grid.
        return new ArrayList<ListGridRecord>(Arrays.asList(selection));
    }

    /**
     * Ouvre le premier menu de la section s'il s'agit d'un dossier
     */
    public void openFirst() {
        TreeNode[] children = tree.getChildren(tree.getRoot());
        // Only the first child is opened, and only if it is a folder. An empty section or a
        // leading leaf leaves everything closed.
        if (children != null && children.length > 0 && tree.isFolder(children[0])) {
            tree.openFolder(children[0]);
        }
    }

    /**
     * Active les menus dont l'identifiant a le droit "1" et desactive les autres. Les noeuds qui
     * ne sont pas des menus (noeuds de navigation charges a la demande) ne sont pas touches.
     */
    public void enableRecords(Map<String, String> selIDs) {
        for (TreeNode node : getAllNodes()) {
            if (node instanceof CxfMenuRecord) {
                // A missing identifier and any value other than "1" both disable the menu. The map
                // must not be null.
                node.setEnabled("1".equals(selIDs.get(node.getName())));
            }
        }
        // Changing the enabled flag of a node does not repaint the grid by itself.
        treeGrid.markForRedraw();
    }

    public void enableAllRecords() {
        for (TreeNode node : getAllNodes()) {
            if (node instanceof CxfMenuRecord) {
                node.setEnabled(true);
            }
        }
        treeGrid.markForRedraw();
    }

    /**
     * Desactive les menus de la liste ; les autres restent en l'etat.
     */
    public void disabledRecords(Map<String, String> selIDs) {
        for (TreeNode node : getAllNodes()) {
            // Only the key is checked; its value is ignored.
            if (node instanceof CxfMenuRecord && selIDs.containsKey(node.getName())) {
                node.setEnabled(false);
            }
        }
        treeGrid.markForRedraw();
    }

    /**
     * Ajoute un menu par rapport au menu selectionne : "addBefore", "addAfter" ou "addAsChild".
     * Sans menu selectionne, le menu est ajoute a la fin de la section.
     */
    public void addMenuEntry(CxfMenuRecord newRecord, CxfMenuRecord selectedMenu, String addAfter) {
        if (selectedMenu == null) {
            tree.add(newRecord, tree.getRoot());
        } else if ("addAsChild".equals(addAfter)) {
            tree.add(newRecord, selectedMenu);
            tree.openFolder(selectedMenu);
        } else {
            TreeNode parent = tree.getParent(selectedMenu);
            // Example: selected menu at index 2. "addAfter" inserts at 3, and "addBefore" inserts
            // at 2, pushing the selected menu to 3. Any other value acts as "addBefore".
            int position = Arrays.asList(tree.getChildren(parent)).indexOf(selectedMenu);
            tree.add(newRecord, parent, "addAfter".equals(addAfter) ? position + 1 : position);
        }
    }

    public void remove(CxfMenuRecord menuRecord) {
        tree.remove(menuRecord);
    }

    /**
     * Le menu de la section et ses sous-menus, dans l'ordre de l'arbre
     */
    public XMLMenuDesc toXMLMenuDesc() {
        return toXMLMenuDesc((CxfMenuRecord) tree.getRoot());
    }

    private XMLMenuDesc toXMLMenuDesc(CxfMenuRecord node) {
        XMLMenuDesc menuDesc = CxfMenuRecord.toXMLMenuDesc(node);
        TreeNode[] children = tree.getChildren(node);
        if (children != null) {
            // A leaf has no children array, hence the null check. A child that is not a
            // CxfMenuRecord is skipped together with its whole subtree.
            for (TreeNode child : children) {
                if (child instanceof CxfMenuRecord) {
                    menuDesc.getSousMenus().add(toXMLMenuDesc((CxfMenuRecord) child));
                }
            }
        }
        return menuDesc;
    }
}
