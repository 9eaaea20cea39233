/*
 * Keeps a tree of menu rows in the database in step with XML menu definitions and with user
 * customisations, and rebuilds that tree for display. Each row points to its parent and stores
 * hierarchyIds: the chain of database ids from the top row down to itself, each followed by a dot.
 * This lets one startsWith query fetch a whole subtree. updateFromXML writes standard menus
 * through the recursive updateStandardNode, spacing sibling orders by 100. saveCustomMenus writes
 * user-added menus through updateCustomNode, which slots them into the gaps between those orders,
 * and getMenuInfoList turns the rows back into a tree of XMLMenuDesc.
 */
package com.jalreria.framework.business;

import com.jalreria.framework.business.dao.CxsCustomMenuDAO;
import com.jalreria.framework.business.dao.utils.CxfCriteriaBuilder;
import com.jalreria.framework.server.context.CxfBusinessContext;
import com.jalreria.framework.server.menus.MenusConfig;
import com.jalreria.framework.server.menus.XMLMenus;
import com.jalreria.framework.server.utils.CxfJavaUtils;
import com.jalreria.framework.shared.CxfCriteriaInfo;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.shared.info.CxsCustomMenuInfo;
import com.jalreria.framework.shared.menus.XMLMenuDesc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;

/**
 * Uses the persistence calls inherited from CxfBaseBusiness (getFirst, getList, add, update,
 * remove, findById, getAggregateValues) and its transaction calls. It overrides the create and
 * update hooks so that hierarchyIds is rebuilt whenever a row is created or updated.
 */
public class CxsCustomMenuBusiness extends CxfBaseBusiness<CxsCustomMenuInfo> implements CxsCustomMenuDAO {

    /** action. */
    private static final String PROPERTY_ACTION = "action";
    /** rights. */
    private static final String PROPERTY_RIGHTS = "rights";
    /** filter. */
    private static final String PROPERTY_FILTER = "filter";
    /** hierarchy ids. */
    private static final String PROPERTY_HIERARCHY_IDS = "hierarchyIds";
    /** icon. */
    private static final String PROPERTY_ICON = "icon";
    /** id. */
    private static final String PROPERTY_ID = "id";
    /** menu id. */
    private static final String PROPERTY_MENU_ID = "menuId";
    /** module. */
    private static final String PROPERTY_MODULE = "module";
    /** order. */
    private static final String PROPERTY_ORDER = "order";
    /** param. */
    private static final String PROPERTY_PARAM = "param";
    /** parent. */
    private static final String PROPERTY_PARENT = "parent";
    /** title key. */
    private static final String PROPERTY_TITLE_KEY = "titleKey";

    /** incrément des ordres pour les menus standards .*/
    private static final int ORDER_STANDARD_UNIT = 100;

    /** logger. */
    protected static Logger logger = Logger.getLogger(CxsCustomMenuBusiness.class);

    /**
     * Constructeur.
     *
     * @param context contexte contextData
     */
    public CxsCustomMenuBusiness(CxfBusinessContext context) {
        super(context, CxsCustomMenuInfo.class);
    }

    /**
     * Recherche un custom menu par son menuId.
     *
     * @param menuId clé métier du menu
     * @return le custom menu
     * @throws CxfException en cas d'erreur technique
     *
     */
    public CxsCustomMenuInfo findByMenuId(String menuId) throws CxfException {
        // Returns the first row whose menuId equals the argument; the methods below treat a null
        // result from getFirst as no such menu.
        return getFirst(new CxfCriteriaBuilder(PROPERTY_MENU_ID, menuId));
    }

    /**
     * Enregistre les menus à partir d'un fichier XML.
     *
     * @param defaultMenuId root du menu
     * @param xml XML du menu
     * @throws CxfException en cas d'erreur technique
     *
     */
    public void updateFromXML(String defaultMenuId, String xml) throws CxfException {
        if (logger.isDebugEnabled()) {
            logger.debug("[updateFromXML]");
        }

        // A value that CxfJavaUtils deems empty returns before any transaction is opened, so the
        // stored menus stay as they are.
        if (CxfJavaUtils.isValeurVide(xml)) {
            return;
        }

        try {
            // Opens the transaction that the commit at the end or the rollback in the catch block
            // closes; updateStandardNode calls beginTransaction and commitTransaction again inside
            // it.
            beginTransaction();

            /* création d'un Map des info en base indexé par le menuId */
            Map<String, CxsCustomMenuInfo> dbMenus = new HashMap<String, CxsCustomMenuInfo>();
            // The root row is the anchor: its id, followed by a dot, prefixes the hierarchyIds of
            // every row beneath it.
            CxsCustomMenuInfo defaultMenuDb = getFirst(new CxfCriteriaInfo(PROPERTY_MENU_ID, defaultMenuId));

            if (defaultMenuDb != null) {
                // Fetches the root and all its descendants in one query. For a root with id 12,
                // rows with paths 12., 12.40. and 12.40.57. all match, so the root itself also
                // lands in the map under its own menuId.
                List<CxsCustomMenuInfo> dbMenusList = getList(
                        new CxfCriteriaInfo(PROPERTY_HIERARCHY_IDS, "startsWith", defaultMenuDb.getId() + "."));
                for (CxsCustomMenuInfo aMenuInfo : dbMenusList) {
                    dbMenus.put(aMenuInfo.getMenuId(), aMenuInfo);
                }
            } else {
                // With no root there is nothing to compare against, so the map stays empty and
                // every XML menu is created. The root is inserted first because it becomes the
                // parent of every top-level XML menu.
                defaultMenuDb = new CxsCustomMenuInfo();
                defaultMenuDb.setMenuId(defaultMenuId);
                add(defaultMenuDb);
            }

            XMLMenus xmlMenus = MenusConfig.loadMenusFrom(xml);
            // Positions start at 1 and updateStandardNode multiplies them by ORDER_STANDARD_UNIT,
            // so the top menus get orders 100, 200, 300.
            int order = 1;
            for (XMLMenuDesc xmlMenuDesc : xmlMenus.getMainMenus()) {
                // Each call removes the menu it processed from dbMenus. After this loop the map
                // holds only the root, custom rows, and standard rows that no longer appear in the
                // XML.
                updateStandardNode(xmlMenuDesc, order++, dbMenus, defaultMenuDb);
            }

            // recherche de menus insérez à la main dont le parent contient les menus xml
            for (CxsCustomMenuInfo menuInfo : new ArrayList<CxsCustomMenuInfo>(dbMenus.values())) {
                // Custom rows must survive the deletion loop below, even when their standard
                // parent is about to be deleted.
                if (!Objects.equals(menuInfo.getId(), defaultMenuDb.getId()) && !menuInfo.isStandardXmlMenu()) {

                    // la recherche des rattachements des menus standard ne permet pas de ré-intéger un menu custom sur le menu standard
                    if (menuInfo.getParent() != null) {
                        CxsCustomMenuInfo parent = menuInfo.getParent();
                        // Climbs past standard ancestors still left in dbMenus, which are the ones
                        // missing from the new XML and due for deletion. It stops at the root or
                        // at the first ancestor that stays. Example: custom C under standard B
                        // under standard A, with B dropped from the XML and A kept: the climb
                        // moves from B to A.
                        while (parent != null && !Objects.equals(parent.getId(), defaultMenuDb.getId()) && parent.isStandardXmlMenu() && dbMenus.containsKey(parent.getMenuId())) {
                            parent = parent.getParent();
                        }
                        // This is a reference comparison. Only when the climb moved is the row
                        // reattached; a custom row whose parent stays is left as it is.
                        if (parent != menuInfo.getParent()) {
                            menuInfo.setParent(parent);
                            // Appends this id and a dot to the surviving ancestor's path, so id 57
                            // under path 12. gets the path 12.57 followed by a dot.
                            menuInfo.setHierarchyIds(parent.getHierarchyIds() + menuInfo.getId() + ".");
                            // Stays 0 when the aggregate call throws, which gives the row order 1.
                            Number maxOrder = 0;
                            try {
                                // Takes the largest order among the new parent's children so the
                                // row goes after all of them. With siblings at 100, 200 and 201,
                                // the row gets 202.
                                maxOrder = (Number) getAggregateValues(new CxfCriteriaBuilder(PROPERTY_PARENT + "." + PROPERTY_ID, parent.getId()).get(), "max(" + PROPERTY_ORDER + ")", null).getValue(0);
                            } catch (Exception ex) {
                                // pas de résultat
                            }
                            menuInfo.setOrder(maxOrder.intValue() + 1);
                            // Only these three properties are passed as changed; the
                            // doBeforeUpdate hook below recomputes hierarchyIds from the parent
                            // found by id.
                            update(menuInfo, Arrays.asList(new String[] {PROPERTY_PARENT, PROPERTY_HIERARCHY_IDS, PROPERTY_ORDER}));
                        }
                    }

                    // Dropping the custom row from the map keeps the deletion loop below from
                    // touching it, whether or not it was moved.
                    dbMenus.remove(menuInfo.getMenuId());
                }
            }

            for (CxsCustomMenuInfo menuInfo : new ArrayList<CxsCustomMenuInfo>(dbMenus.values())) {
                // Standard rows still in the map matched no XML menu, so they are removed; the
                // root is excluded because it is never part of the XML.
                if (!Objects.equals(menuInfo.getId(), defaultMenuDb.getId()) && menuInfo.isStandardXmlMenu()) {
                    // Re-reads the row by id and deletes it only when it is still found, logging
                    // otherwise, so a row already gone does not fail the whole update.
                    if (findById(menuInfo.getId(), false) != null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("[updateFromXML] DELETE " + menuInfo.getId() + " " + menuInfo.getTitleKey());
                        }
                        remove(menuInfo);
                    } else {
                        if (logger.isDebugEnabled()) {
                            logger.debug("[updateFromXML] UNSUCCESSFULLY TRYING TO DELETE " + menuInfo.getId() + " " + menuInfo.getTitleKey());
                        }
                    }
                }
            }
            commitTransaction();

        } catch (Exception ex) {
            // Any failure, from parsing the XML to a single row write, rolls back the transaction
            // and is rethrown as a CxfException.
            logger.error("[updateFromXML] " + ex.getMessage());
            rollbackTransaction();
            throw convertToCxfException(ex);
        }

    }

    // =================================================================================================================
    // Construit l'arbre des menus à partir des menus en base situés sous le menu root
    // =================================================================================================================
    @Override
    public Collection<XMLMenuDesc> getMenuInfoList(String rootMenuId) throws CxfException {
        if (logger.isDebugEnabled()) {
            logger.debug("[getMenuDescList]");
        }

        try {
            // Unlike updateFromXML, this method does not create a missing root; the caller gets an
            // empty collection instead.
            CxsCustomMenuInfo rootMenuInfo = getFirst(new CxfCriteriaInfo(PROPERTY_MENU_ID, rootMenuId));
            if (rootMenuInfo == null) {
                logger.warn("[getMenuDescList] no root");
                commitTransaction();
                return new ArrayList<XMLMenuDesc>();
            }

            CxfCriteriaBuilder criteria = new CxfCriteriaBuilder();
            // The root row itself matches too, because its hierarchyIds is its own id followed by
            // a dot.
            criteria.add(new CxfCriteriaInfo(PROPERTY_HIERARCHY_IDS, "startsWith", rootMenuInfo.getId() + "."));
            // Sorting by order and then hierarchyIds makes the second pass append each parent's
            // children in display order. For example, siblings with orders 100, 101 and 200 end up
            // in that sequence.
            List<CxsCustomMenuInfo> infos = getList(PROPERTY_ORDER + "," + PROPERTY_HIERARCHY_IDS, criteria.get());

            // création des XXXMenuDesc
            XMLMenuDesc root = null;
            // Indexed by menuId so the second pass can resolve each node's parent.
            Map<String, XMLMenuDesc> descMap = new HashMap<String, XMLMenuDesc>();
            for (CxsCustomMenuInfo menuInfo : infos) {
                XMLMenuDesc desc = new XMLMenuDesc();
                desc.setAction(menuInfo.getAction());
                desc.setFilter(menuInfo.getFilter());
                desc.setIcon(menuInfo.getIcon());
                desc.setId(menuInfo.getMenuId());
                desc.setModule(menuInfo.getModule());
                desc.setTitleKey(menuInfo.getTitleKey());
                desc.setParam(menuInfo.getParam());

                // A placeholder that holds only the parent's menuId; the second pass swaps it for
                // the real node once every node exists.
                XMLMenuDesc parentMenu = new XMLMenuDesc();
                parentMenu.setId(menuInfo.getParent() != null ? menuInfo.getParent().getMenuId() : null);
                desc.setParentMenu(parentMenu);

                descMap.put(desc.getId(), desc);
                // The node whose menuId matches the request is the root; it is kept only so its
                // children can be returned.
                if (root == null && rootMenuId.equals(desc.getId())) {
                    root = desc;
                }
            }

            for (CxsCustomMenuInfo menuInfo : infos) {
                XMLMenuDesc menuDesc = descMap.get(menuInfo.getMenuId());
                // Rows with no parent menuId, such as the root, are skipped.
                if (CxfJavaUtils.isValeurNonVide(menuDesc.getParentMenu().getId())) {
                    XMLMenuDesc parentMenu = descMap.get(menuDesc.getParentMenu().getId());
                    // When the parent lies outside the fetched subtree, the lookup gives null, so
                    // the placeholder is dropped and the node is attached nowhere.
                    menuDesc.setParentMenu(parentMenu);
                    if (parentMenu != null) {
                        parentMenu.getSousMenus().add(menuDesc);
                    }
                }
            }
            // Returns the top-level menus; deeper levels hang off them through their own sousMenus
            // lists.
            return root.getSousMenus();

        } catch (Exception ex) {
            logger.error("[getMenuDescList] " + ex.getMessage());
            throw convertToCxfException(ex);
        }
    }

    /**
     * Enregistre le node de menu xml.
     *
     * @param menuDescXML le menu du fichier xml à récupérer
     * @param order l'ordre du menu parmi ses frères
     * @param dbMenus la liste des noeud de base de données
     * @param parent le nodes de la base parent
     * @throws CxfException en cas d'erreur technique
     */
    private void updateStandardNode(XMLMenuDesc menuDescXML, int order, Map<String, CxsCustomMenuInfo> dbMenus, CxsCustomMenuInfo parent) throws CxfException {
        if (logger.isDebugEnabled()) {
            logger.debug("[updateStandardNode] " + menuDescXML.getId());
        }
        try {
            beginTransaction();
            // Matches the XML menu to an existing row by menuId among the rows under the root;
            // with no match, a fresh row is built and inserted further down.
            CxsCustomMenuInfo result = dbMenus.containsKey(menuDescXML.getId()) ? dbMenus.get(menuDescXML.getId()) : new CxsCustomMenuInfo();
            // Collects the names of the differing properties so that update receives only those,
            // and an unchanged existing row causes no write.
            List<String> changedFields = new ArrayList<String>();

            // Each field is copied from the XML only when CxfJavaUtils.notEquals reports a
            // difference, and its property name is recorded; the seven checks below follow the
            // same pattern.
            if (CxfJavaUtils.notEquals(menuDescXML.getAction(), result.getAction())) {
                result.setAction(menuDescXML.getAction());
                changedFields.add(PROPERTY_ACTION);
            }
            if (CxfJavaUtils.notEquals(menuDescXML.getRights(), result.getRights())) {
                result.setRights(menuDescXML.getRights());
                changedFields.add(PROPERTY_RIGHTS);
            }
            if (CxfJavaUtils.notEquals(menuDescXML.getFilter(), result.getFilter())) {
                result.setFilter(menuDescXML.getFilter());
                changedFields.add(PROPERTY_FILTER);
            }
            if (CxfJavaUtils.notEquals(menuDescXML.getIcon(), result.getIcon())) {
                result.setIcon(menuDescXML.getIcon());
                changedFields.add(PROPERTY_ICON);
            }
            if (CxfJavaUtils.notEquals(menuDescXML.getId(), result.getMenuId())) {
                result.setMenuId(menuDescXML.getId());
                changedFields.add(PROPERTY_MENU_ID);
            }
            if (CxfJavaUtils.notEquals(menuDescXML.getModule(), result.getModule())) {
                result.setModule(menuDescXML.getModule());
                changedFields.add(PROPERTY_MODULE);
            }
            if (CxfJavaUtils.notEquals(menuDescXML.getParam(), result.getParam())) {
                result.setParam(menuDescXML.getParam());
                changedFields.add(PROPERTY_PARAM);
            }
            if (CxfJavaUtils.notEquals(menuDescXML.getTitleKey(), result.getTitleKey())) {
                result.setTitleKey(menuDescXML.getTitleKey());
                changedFields.add(PROPERTY_TITLE_KEY);
            }
            // The third sibling gets 3 * 100 = 300, which leaves 301 to 399 free for custom menus
            // placed after it.
            int xmlOrder = ORDER_STANDARD_UNIT * order;
            if (result.getOrder() == null || xmlOrder != result.getOrder()) {

                // cas ou le menu standard a changé de position
                if (result.getOrder() != null && result.getParent() != null) {
                    // Finds siblings whose order lies strictly between the old order and the old
                    // order plus 100; this is the gap where custom menus follow this standard
                    // menu.
                    CxfCriteriaBuilder customFilter = new CxfCriteriaBuilder(PROPERTY_PARENT + "." + PROPERTY_ID, result.getParent().getId())
                            .and().add(new CxfCriteriaInfo(PROPERTY_ORDER, "greaterThan", result.getOrder())).and().add(
                            new CxfCriteriaInfo(PROPERTY_ORDER, "lessThan", result.getOrder() + ORDER_STANDARD_UNIT));

                    List<CxsCustomMenuInfo> customMenus = getList(PROPERTY_ORDER, customFilter.get());
                    for (CxsCustomMenuInfo aMenuInfo : customMenus) {
                        // Shifts each follower by the same delta. A menu moving from 200 to 400
                        // carries followers at 201 and 205 to 401 and 405, so they stay right
                        // after it.
                        aMenuInfo.setOrder(aMenuInfo.getOrder() + (xmlOrder - result.getOrder()));
                        update(aMenuInfo, Arrays.asList(new String[] {PROPERTY_ORDER}));
                    }
                }

                result.setOrder(xmlOrder);
                changedFields.add(PROPERTY_ORDER);
            }

            // Reparents when the row has no parent yet or sits under a different parent than in
            // the XML, comparing by database id.
            if (result.getParent() == null || !Objects.equals(result.getParent().getId(), parent.getId())) {
                result.setParent(parent);
                changedFields.add(PROPERTY_PARENT);
            }

            // The row is stored before recursing so that its children can be attached to it. New
            // rows go through add; existing rows are updated only when a field changed.
            if (!dbMenus.containsKey(menuDescXML.getId())) {
                logger.debug("[updateStandardNode] create " + menuDescXML.getId());
                add(result);
            } else if (!changedFields.isEmpty()) {
                logger.debug("[updateStandardNode] update " + menuDescXML.getId());
                update(result, changedFields);
            }

            // Children start at position 1, so the first child gets order 100, then 200 and so
            // on. Top-level menus also start at 1.
            int childrenOrder = 1;
            for (XMLMenuDesc aMenu : menuDescXML.getSousMenus()) {
                // Passes this row as the parent, so children hang under it even when it was
                // created just above.
                updateStandardNode(aMenu, childrenOrder++, dbMenus, result);
            }
            // Removing the menu from dbMenus marks it as present in the XML, which keeps
            // updateFromXML from deleting it.
            dbMenus.remove(menuDescXML.getId());
            commitTransaction();

        } catch (Exception ex) {
            logger.error("[updateStandardNode] " + ex.getMessage());
            rollbackTransaction();
            throw convertToCxfException(ex);
        }
    }

    /**
     * Runs after the insert, once the row has a database id, to turn temporary menuIds into
     * permanent ones and to build hierarchyIds.
     */
    @Override
    protected void doAfterCreate(CxsCustomMenuInfo customMenuInfo) throws CxfException {
        if (logger.isDebugEnabled()) {
            logger.debug("[doAfterCreate]");
        }

        // remplacement du menuId provisoire par un menuId basé sur l'id en base
        if (customMenuInfo.getMenuId().startsWith("m.custom-")) {
            // A row created with menuId m.custom-3 and given id 57 becomes m.custom57; the
            // n.custom- prefix below gets the same treatment.
            customMenuInfo.setMenuId("m.custom" + customMenuInfo.getId());
        }
        if (customMenuInfo.getMenuId().startsWith("n.custom-")) {
            customMenuInfo.setMenuId("n.custom" + customMenuInfo.getId());
        }

        CxsCustomMenuInfo parent = null;
        // The parent is reloaded by id, so its stored hierarchyIds is used rather than whatever
        // the attached parent object carries.
        if (customMenuInfo.getParent() != null && customMenuInfo.getParent().getId() != null) {
            parent = findById(customMenuInfo.getParent().getId(), false);
        }

        if (parent != null) {
            // Appends this id and a dot to the parent's path, so parent path 12.40. and id 57 give
            // 12.40.57 followed by a dot.
            customMenuInfo.setHierarchyIds(parent.getHierarchyIds() + customMenuInfo.getId() + ".");
        } else {
            // A row without a parent, such as a root, starts its own path: id 12 gives 12 followed
            // by a dot.
            customMenuInfo.setHierarchyIds(customMenuInfo.getId().toString() + '.');
        }
    }

    /**
     * Rebuilds this row's hierarchyIds the same way as doAfterCreate before each update, so a
     * reparented row gets the path of its new parent.
     */
    @Override
    protected void doBeforeUpdate(CxsCustomMenuInfo customMenuInfo, List<String> changedFields) throws CxfException {
        if (logger.isDebugEnabled()) {
            logger.debug("[doBeforeUpdate]");
        }
        CxsCustomMenuInfo parent = null;
        if (customMenuInfo.getParent() != null && customMenuInfo.getParent().getId() != null) {
            parent = findById(customMenuInfo.getParent().getId(), false);
        }

        if (parent != null) {
            customMenuInfo.setHierarchyIds(parent.getHierarchyIds() + customMenuInfo.getId() + ".");
        } else {
            customMenuInfo.setHierarchyIds(customMenuInfo.getId().toString() + '.');
        }
    }

    /**
     * Sauvegarde les menus customs suite à la sauvegarde pendant la personnalisation.
     *
     * @param xmlMenus root des menus
     * @param xmlNavigation root du navigation
     * @throws CxfException si problème durant l'action
     */
    @Override
    public void saveCustomMenus(XMLMenuDesc xmlMenus, XMLMenuDesc xmlNavigation) throws CxfException {

        if (logger.isDebugEnabled()) {
            logger.debug("[saveCustomMenus]");
        }

        // Saves the two customised trees one after the other, each in its own transaction. A
        // failure in the second tree does not undo the first. The view sends no tree (null) for
        // an application without a menus or navigation file.
        if (xmlMenus != null) {
            // Each tree is merged under the row with the menuId given here, and updateCustomMenus
            // requires that row to exist.
            updateCustomMenus("app.menus.default", xmlMenus);
        }
        if (xmlNavigation != null) {
            updateCustomMenus("app.navigation.default", xmlNavigation);
        }
    }

    /**
     * Sauvegarde tous les menus custom.
     *
     * @param defaultMenuId menu root custom
     * @param xmlMenus objet XMLMenuDesc
     * @throws CxfException si problème durant l'action
     */
    private void updateCustomMenus(String defaultMenuId, XMLMenuDesc xmlMenus) throws CxfException {
        try {
            beginTransaction();

            /* création d'un Map des info en base */
            Map<String, CxsCustomMenuInfo> dbMenus = new HashMap<String, CxsCustomMenuInfo>();
            // A root row with this menuId is required; without it, the call ends in a rolled-back
            // CxfException.
            CxsCustomMenuInfo defaultMenuDb = getFirst(new CxfCriteriaInfo(PROPERTY_MENU_ID, defaultMenuId));
            List<CxsCustomMenuInfo> dbMenusList = getList(
                new CxfCriteriaInfo(PROPERTY_HIERARCHY_IDS, "startsWith", defaultMenuDb.getId() + "."));
            for (CxsCustomMenuInfo aMenuInfo : dbMenusList) {
                dbMenus.put(aMenuInfo.getMenuId(), aMenuInfo);
            }

            // Custom menus count up from the last standard order seen. Children sent as C1, S
            // (stored at 200), C2, C3 get orders 1, 200, 201, 202, so C1 comes before the first
            // standard slot and C2 and C3 follow S.
            int childOrder = 0;
            for (XMLMenuDesc sousMenu : xmlMenus.getSousMenus()) {
                CxsCustomMenuInfo menuInfo = dbMenus.get(sousMenu.getId());
                if (menuInfo == null || !menuInfo.isStandardXmlMenu()) {
                    childOrder++;
                } else {
                    // A standard menu keeps its stored order; this path never moves it.
                    childOrder = menuInfo.getOrder();
                }
                // The root row becomes the parent of every top-level menu in the tree.
                updateCustomNode(sousMenu, childOrder, dbMenus, defaultMenuDb);

            }

            // suppression des menus customs qui ne sont plus présents
            for (CxsCustomMenuInfo menuInfo : new ArrayList<CxsCustomMenuInfo>(dbMenus.values())) {
                // Rows still in the map were absent from the tree sent by the view. Custom ones
                // are deleted, while standard ones are left in place here.
                if (!menuInfo.isStandardXmlMenu()) {
                    if (findById(menuInfo.getId(), false) != null) {
                        remove(menuInfo);
                    }
                }
            }

            commitTransaction();

        } catch (Exception ex) {
            logger.error("[updateCustomMenus] " + ex.getMessage());
            rollbackTransaction();
            throw convertToCxfException(ex);
        }
    }

    /**
     * Enregistre le node de menu custom.
     *
     * @param menuDescXML le menu du fichier xml à récupérer
     * @param order l'ordre du menu parmi ses frères
     * @param dbMenus la liste des noeud de base de données
     * @param parent le nodes de la base parent
     * @throws CxfException en cas d'erreur technique
     */
    private void updateCustomNode(XMLMenuDesc menuDescXML, int order, Map<String, CxsCustomMenuInfo> dbMenus, CxsCustomMenuInfo parent) throws CxfException {

        try {
            beginTransaction();
            // Rows are matched by menuId within the root's subtree. A row that isStandardXmlMenu
            // reports as standard is neither changed nor moved here; only its children are
            // visited.
            CxsCustomMenuInfo result = dbMenus.containsKey(menuDescXML.getId()) ? dbMenus.get(menuDescXML.getId()) : new CxsCustomMenuInfo();

            // interception des menus standards
            if (!result.isStandardXmlMenu()) {

                // Custom title keys get a leading exclamation mark, so label.x becomes !label.x
                // and a key already starting with it is unchanged. This also alters the passed-in
                // menuDescXML.
                if (menuDescXML.getTitleKey() != null && !menuDescXML.getTitleKey().startsWith("!")) {
                    menuDescXML.setTitleKey("!" + menuDescXML.getTitleKey());
                }

                List<String> changedFields = new ArrayList<String>();

                if (CxfJavaUtils.notEquals(menuDescXML.getAction(), result.getAction())) {
                    result.setAction(menuDescXML.getAction());
                    changedFields.add(PROPERTY_ACTION);
                }
                if (CxfJavaUtils.notEquals(menuDescXML.getRights(), result.getRights())) {
                    result.setRights(menuDescXML.getRights());
                    changedFields.add(PROPERTY_RIGHTS);
                }
                if (CxfJavaUtils.notEquals(menuDescXML.getFilter(), result.getFilter())) {
                    result.setFilter(menuDescXML.getFilter());
                    changedFields.add(PROPERTY_FILTER);
                }
                if (CxfJavaUtils.notEquals(menuDescXML.getIcon(), result.getIcon())) {
                    result.setIcon(menuDescXML.getIcon());
                    changedFields.add(PROPERTY_ICON);
                }
                if (CxfJavaUtils.notEquals(menuDescXML.getId(), result.getMenuId())) {
                    result.setMenuId(menuDescXML.getId());
                    changedFields.add(PROPERTY_MENU_ID);
                }
                if (CxfJavaUtils.notEquals(menuDescXML.getModule(), result.getModule())) {
                    result.setModule(menuDescXML.getModule());
                    changedFields.add(PROPERTY_MODULE);
                }
                if (CxfJavaUtils.notEquals(menuDescXML.getParam(), result.getParam())) {
                    result.setParam(menuDescXML.getParam());
                    changedFields.add(PROPERTY_PARAM);
                }
                if (CxfJavaUtils.notEquals(menuDescXML.getTitleKey(), result.getTitleKey())) {
                    result.setTitleKey(menuDescXML.getTitleKey());
                    changedFields.add(PROPERTY_TITLE_KEY);
                }
                // Custom orders are stored as given, unscaled, because the caller has already
                // placed them inside the 100-wide gaps between standard orders.
                if (result.getOrder() == null || order != result.getOrder()) {
                    result.setOrder(order);
                    changedFields.add(PROPERTY_ORDER);
                }

                // A standard parent taken from the map is a stored row, which lets custom menus be
                // placed under standard ones.
                if (result.getParent() == null || !Objects.equals(result.getParent().getId(), parent.getId())) {
                    result.setParent(parent);
                    changedFields.add(PROPERTY_PARENT);
                }

                // New rows go through add, whose doAfterCreate hook replaces a temporary m.custom-
                // or n.custom- menuId with one built from the new id.
                if (dbMenus.get(menuDescXML.getId()) == null) {
                    logger.info("[updateCustomNode] create " + menuDescXML.getId());
                    add(result);
                } else if (!changedFields.isEmpty()) {
                    logger.info("[updateCustomNode] update " + menuDescXML.getId());
                    update(result, changedFields);
                }
            }

            // pour les enfants
            int childOrder = 0;
            // Children follow the same numbering rule as the top level in updateCustomMenus and
            // take this node, standard or custom, as their parent.
            for (XMLMenuDesc sousMenu : menuDescXML.getSousMenus()) {
                CxsCustomMenuInfo menuInfo = dbMenus.get(sousMenu.getId());
                if (menuInfo == null || !menuInfo.isStandardXmlMenu()) {
                    childOrder++;
                } else {
                    childOrder = menuInfo.getOrder();
                }
                updateCustomNode(sousMenu, childOrder, dbMenus, result);

            }
            // Leaving the map marks this node as kept by the view, so updateCustomMenus does not
            // delete it.
            dbMenus.remove(menuDescXML.getId());
            commitTransaction();
        } catch (Exception ex) {
            logger.error("[updateCustomNode] " + ex.getMessage());
            rollbackTransaction();
            throw convertToCxfException(ex);
        }
    }
}
